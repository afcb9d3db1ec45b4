/*
 * Static helpers that compare two longs by a ComparisonOperator and parse strings into primitives;
 * the OrDefault methods fall back to a typed default on null or unparsable input, and the
 * WithFallback methods parse a fallback string instead.
 */
package app.util2;

import app.query.filter.ComparisonOperator;

public class ParseUtil
{
	/**
	 * Any operator not matched by a case throws UnsupportedOperationException.
	 */
	public static boolean applyOperator(long value1, ComparisonOperator operator, long value2)
	{
		switch(operator) {
			case EQUALS:
				return value1 == value2;

			case NOT_EQUALS:
				return value1 != value2;

			case GREATER_THAN:
				return value1 > value2;

			case GREATER_THAN_OR_EQUAL:
				return value1 >= value2;

			case LESS_THAN:
				return value1 < value2;

			case LESS_THAN_OR_EQUAL:
				return value1 <= value2;

			default:
				throw new UnsupportedOperationException("Unknown operator " + operator);
		}
	}
	
	/**
	 * Boolean.parseBoolean reads only "true", in any letter case, as true; any other non-null
	 * string gives false, not the fallback.
	 */
	public static boolean parseBooleanWithFallback(String val, String defaultVal)
	{
		if(val == null) {
			return Boolean.parseBoolean(defaultVal);
		}
		try
		{
			return Boolean.parseBoolean(val);
		}
		catch (NumberFormatException e)
		{
			return Boolean.parseBoolean(defaultVal);
		}
	}

	/**
	 * The same Boolean.parseBoolean rule applies, so defaultVal is returned only when val is null.
	 */
	public static boolean parseBooleanOrDefault(String val, boolean defaultVal)
	{
		if(val == null) {
			return defaultVal;
		}
		try
		{
			return Boolean.parseBoolean(val);
		}
		catch (NumberFormatException e)
		{
			return defaultVal;
		}
	}

	/**
	 * Double.parseDouble trims whitespace and accepts forms such as "1e3" and "NaN".
	 */
	public static double parseDoubleOrDefault(String val, double defaultVal)
	{
		if(val == null) {
			return defaultVal;
		}
		try
		{
			return Double.parseDouble(val);
		}
		catch (NumberFormatException e)
		{
			return defaultVal;
		}
	}

	/**
	 * The fallback string is parsed outside the try block, so an unparsable defaultVal throws
	 * NumberFormatException to the caller.
	 */
	public static double parseDoubleWithFallback(String val, String defaultVal)
	{
		if(val == null) {
			return Double.parseDouble(defaultVal);
		}
		try
		{
			return Double.parseDouble(val);
		}
		catch (NumberFormatException e)
		{
			return Double.parseDouble(defaultVal);
		}
	}

	public static float parseFloatOrDefault(String val, float defaultVal)
	{
		if(val == null) {
			return defaultVal;
		}
		try
		{
			return Float.parseFloat(val);
		}
		catch (NumberFormatException e)
		{
			return defaultVal;
		}
	}

	public static float parseFloatWithFallback(String val, String defaultVal)
	{
		if(val == null) {
			return Float.parseFloat(defaultVal);
		}
		try
		{
			return Float.parseFloat(val);
		}
		catch (NumberFormatException e)
		{
			return Float.parseFloat(defaultVal);
		}
	}

	/**
	 * Integer.parseInt rejects decimals and surrounding spaces, so "3.0" or " 3" returns
	 * defaultVal.
	 */
	public static int parseIntOrDefault(String val, int defaultVal)
	{
		if(val == null) {
			return defaultVal;
		}
		try
		{
			return Integer.parseInt(val);
		}
		catch (NumberFormatException e)
		{
			return defaultVal;
		}
	}

	public static int parseIntWithFallback(String val, String defaultVal)
	{
		if(val == null) {
			return Integer.parseInt(defaultVal);
		}
		try
		{
			return Integer.parseInt(val);
		}
		catch (NumberFormatException e)
		{
			return Integer.parseInt(defaultVal);
		}
	}
	
	/**
	 * Digits beyond the long range also throw inside parseLong, so they return defaultVal.
	 */
	public static long parseLongOrDefault(String val, long defaultVal)
	{
		if(val == null) {
			return defaultVal;
		}
		try
		{
			return Long.parseLong(val);
		}
		catch (NumberFormatException e)
		{
			return defaultVal;
		}
	}

	public static long parseLongWithFallback(String val, String defaultVal)
	{
		if(val == null) {
			return Long.parseLong(defaultVal);
		}
		try
		{
			return Long.parseLong(val);
		}
		catch (NumberFormatException e)
		{
			return Long.parseLong(defaultVal);
		}
	}
}

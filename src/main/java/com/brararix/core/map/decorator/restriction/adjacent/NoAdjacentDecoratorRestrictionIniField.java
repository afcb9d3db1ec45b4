/*
 * An enum of the ini keys read by NoAdjacentDecoratorRestriction.load, which walks values() and
 * fetches each getKey string. A constant added here is fetched automatically but has an effect
 * only if loadRestrictionFlags reads it. Every direction entry defaults to "false", and the name
 * entry borrows its key and default from the shared name field.
 */
package com.brararix.core.map.decorator.restriction.adjacent;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum NoAdjacentDecoratorRestrictionIniField implements ConfigKey
{
	RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
	ABOVE_Y		("checkAbove", "false", "Specific", AttributeType.BOOLEAN),
	BELOW_Y		("checkBelow", "false", "Specific", AttributeType.BOOLEAN),
	LEFT_X			("checkLeft", "false", "Specific", AttributeType.BOOLEAN),
	RIGHT_X		("checkRight", "false", "Specific", AttributeType.BOOLEAN),
	ABOVE_LEFT_XY	("checkAboveLeft", "false", "Specific", AttributeType.BOOLEAN),
	ABOVE_RIGHT_XY	("checkAboveRight", "false", "Specific", AttributeType.BOOLEAN),
	BELOW_LEFT_XY	("checkBelowLeft", "false", "Specific", AttributeType.BOOLEAN),
	BELOW_RIGHT_XY	("checkBelowRight", "false", "Specific", AttributeType.BOOLEAN),
	;

	private final String iniKey;
	private final String defaultValue;
	
	/**
	 * Forwards key, default, category and value type from the shared constant to the four-argument
	 * constructor.
	 */
	private NoAdjacentDecoratorRestrictionIniField(StandardDecoratorRestrictionIniField source)
	{
		this(source.getKey(), source.getDefault(), source.getCategory(), source.getValueType());
	}
	
	/**
	 * Stores the key and default that the two overrides below return.
	 */
	private NoAdjacentDecoratorRestrictionIniField (String iniKey, String defaultValue, String category, AttributeType valueType)
	{
		this.iniKey = iniKey;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey()
	{
		return iniKey;
	}

	@Override
	public String getDefault()
	{
		return defaultValue;
	}
}

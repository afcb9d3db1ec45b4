/*
 * An enum of configuration keys for an adjacent-tile restriction, in which each constant pairs a
 * key string, looked up in an ini-style map, with its default text. RESTRICTION_NAME goes through
 * the delegating constructor and takes its key and default from the shared name field, so editing
 * that shared field changes it here as well. The remaining constants fall into "Check", "Require",
 * "Operator" and "Specific" categories. Callers read an entry through getKey and getDefault.
 */
package com.brararix.core.map.decorator.restriction.adjacent;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum AdjacentTileRestrictionIniField implements ConfigKey
{
	/**
	 * This name entry ends up with the key "decoratorRestrictionName" and an empty default, both
	 * copied from StandardDecoratorRestrictionIniField.RESTRICTION_NAME.
	 */
	RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
	IS_CHECK_DECORATORS			("isCheckDecorators", "true", "Check", AttributeType.BOOLEAN),
	IS_CHECK_NPCS					("isCheckNpcs", "false", "Check", AttributeType.BOOLEAN),
	REQUIRE_WALKABLE				("isRequireWalkable", "false", "Require", AttributeType.BOOLEAN),
	REQUIRE_NOT_WALKABLE			("isRequireNOTWalkable", "false", "Require", AttributeType.BOOLEAN),
	/**
	 * Unlike the boolean entries around it, this count is typed INTEGER and its default is the
	 * text "0".
	 */
	NUMBER_OF_MATCHES				("NumberOfMatches", "0", "Require", AttributeType.INTEGER),
	/**
	 * Each comparison operator has its own boolean key, and all four default to "false".
	 */
	IS_GREATER_THAN				("IsGreaterThanCountRequired", "false", "Operator", AttributeType.BOOLEAN),
	IS_LESS_THAN					("IsLessThanCountRequired", "false", "Operator", AttributeType.BOOLEAN),
	IS_GREATER_THAN_OR_EQUAL		("IsGreaterOrEqualThanCountRequired", "false", "Operator", AttributeType.BOOLEAN),
	IS_LESS_THAN_OR_EQUAL			("IsLessThanOrEqualCountRequired", "false", "Operator", AttributeType.BOOLEAN),
	/**
	 * These eight direction keys use the same strings as NoAdjacentDecoratorRestrictionIniField,
	 * so one ini map supplies the same direction values to either enum.
	 */
	ABOVE_Y						("checkAbove", "false", "Specific", AttributeType.BOOLEAN),
	BELOW_Y						("checkBelow", "false", "Specific", AttributeType.BOOLEAN),
	LEFT_X							("checkLeft", "false", "Specific", AttributeType.BOOLEAN),
	RIGHT_X						("checkRight", "false", "Specific", AttributeType.BOOLEAN),
	ABOVE_LEFT_XY					("checkAboveLeft", "false", "Specific", AttributeType.BOOLEAN),
	ABOVE_RIGHT_XY					("checkAboveRight", "false", "Specific", AttributeType.BOOLEAN),
	BELOW_LEFT_XY					("checkBelowLeft", "false", "Specific", AttributeType.BOOLEAN),
	BELOW_RIGHT_XY					("checkBelowRight", "false", "Specific", AttributeType.BOOLEAN),
	;

    private final String iniKey;
    private final String defaultValue;

	/**
	 * Forwards key, default, category and value type from the shared constant to the four-argument
	 * constructor below.
	 */
	private AdjacentTileRestrictionIniField(StandardDecoratorRestrictionIniField source)
	{
		this(source.getKey(), source.getDefault(), source.getCategory(), source.getValueType());
	}

    /**
     * Stores the key and default that getKey and getDefault return.
     */
    private AdjacentTileRestrictionIniField(String iniKey, String defaultValue, String category, AttributeType valueType)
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

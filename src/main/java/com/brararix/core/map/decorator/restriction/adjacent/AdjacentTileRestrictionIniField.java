package com.brararix.core.map.decorator.restriction.adjacent;

import engine.common.core.ini.value.IniValueType;
import engine.common.core.ini.field.IniField;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

/**
 * INI fields for the adjacent-tile restriction. Each constant keeps only its key and default text,
 * which getKey and getDefault return.
 */
public enum AdjacentTileRestrictionIniField implements IniField
{
	/**
	 * Copies the shared restriction-name key and default, so every restriction type reads its name
	 * from the same INI entry.
	 */
	RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
	IS_CHECK_DECORATORS			("isCheckDecorators", "true", "Check", IniValueType.BOOLEAN),
	IS_CHECK_NPCS					("isCheckNpcs", "false", "Check", IniValueType.BOOLEAN),
	REQUIRE_WALKABLE				("isRequireWalkable", "false", "Require", IniValueType.BOOLEAN),
	REQUIRE_NOT_WALKABLE			("isRequireNOTWalkable", "false", "Require", IniValueType.BOOLEAN),
	/**
	 * Kept as text like every default here and typed as INTEGER. The Operator flags below all
	 * default to false.
	 */
	NUMBER_OF_MATCHES				("NumberOfMatches", "0", "Require", IniValueType.INTEGER),
	IS_GREATER_THAN				("IsGreaterThanCountRequired", "false", "Operator", IniValueType.BOOLEAN),
	IS_LESS_THAN					("IsLessThanCountRequired", "false", "Operator", IniValueType.BOOLEAN),
	IS_GREATER_THAN_OR_EQUAL		("IsGreaterOrEqualThanCountRequired", "false", "Operator", IniValueType.BOOLEAN),
	IS_LESS_THAN_OR_EQUAL			("IsLessThanOrEqualCountRequired", "false", "Operator", IniValueType.BOOLEAN),
	ABOVE_Y						("checkAbove", "false", "Specific", IniValueType.BOOLEAN),
	BELOW_Y						("checkBelow", "false", "Specific", IniValueType.BOOLEAN),
	LEFT_X							("checkLeft", "false", "Specific", IniValueType.BOOLEAN),
	RIGHT_X						("checkRight", "false", "Specific", IniValueType.BOOLEAN),
	ABOVE_LEFT_XY					("checkAboveLeft", "false", "Specific", IniValueType.BOOLEAN),
	ABOVE_RIGHT_XY					("checkAboveRight", "false", "Specific", IniValueType.BOOLEAN),
	BELOW_LEFT_XY					("checkBelowLeft", "false", "Specific", IniValueType.BOOLEAN),
	BELOW_RIGHT_XY					("checkBelowRight", "false", "Specific", IniValueType.BOOLEAN),
	;

    private final String iniKey;
    private final String defaultValue;

	private AdjacentTileRestrictionIniField(StandardDecoratorRestrictionIniField source)
	{
		this(source.getKey(), source.getDefault(), source.getCategory(), source.getValueType());
	}

    /**
     * category and valueType are accepted here but not stored, so only the key and default are
     * kept.
     */
    private AdjacentTileRestrictionIniField(String iniKey, String defaultValue, String category, IniValueType valueType)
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

package com.brararix.core.map.decorator.restriction.adjacent;

import engine.common.core.ini.value.IniValueType;
import engine.common.core.ini.field.IniField;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

/**
 * Direction keys here match the same-named constants in AdjacentTileRestrictionIniField. Identical
 * INI direction entries therefore configure both restriction types.
 */
public enum NoAdjacentDecoratorRestrictionIniField implements IniField
{
	/**
	 * Takes its key from the shared name field. loadRestrictionFlags passes that value to
	 * setDisplayName.
	 */
	RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
	ABOVE_Y		("checkAbove", "false", "Specific", IniValueType.BOOLEAN),
	BELOW_Y		("checkBelow", "false", "Specific", IniValueType.BOOLEAN),
	LEFT_X			("checkLeft", "false", "Specific", IniValueType.BOOLEAN),
	RIGHT_X		("checkRight", "false", "Specific", IniValueType.BOOLEAN),
	ABOVE_LEFT_XY	("checkAboveLeft", "false", "Specific", IniValueType.BOOLEAN),
	ABOVE_RIGHT_XY	("checkAboveRight", "false", "Specific", IniValueType.BOOLEAN),
	BELOW_LEFT_XY	("checkBelowLeft", "false", "Specific", IniValueType.BOOLEAN),
	BELOW_RIGHT_XY	("checkBelowRight", "false", "Specific", IniValueType.BOOLEAN),
	;

	private final String iniKey;
	private final String defaultValue;
	
	private NoAdjacentDecoratorRestrictionIniField(StandardDecoratorRestrictionIniField source)
	{
		this(source.getKey(), source.getDefault(), source.getCategory(), source.getValueType());
	}
	
	private NoAdjacentDecoratorRestrictionIniField (String iniKey, String defaultValue, String category, IniValueType valueType)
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

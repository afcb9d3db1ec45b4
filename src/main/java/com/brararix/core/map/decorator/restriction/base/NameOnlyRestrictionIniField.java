package com.brararix.core.map.decorator.restriction.base;

import engine.common.core.ini.value.IniValueType;
import engine.common.core.ini.field.IniField;

/**
 * Field set for restrictions configured only by name. Its single constant copies the shared name
 * key and default.
 */
public enum NameOnlyRestrictionIniField implements IniField
{
	RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
	;

	private final String iniKey;
	private final String defaultValue;
	
	private NameOnlyRestrictionIniField(StandardDecoratorRestrictionIniField source)
	{
		this(source.getKey(), source.getDefault(), source.getCategory(), source.getValueType());
	}
	
	private NameOnlyRestrictionIniField (String iniKey, String defaultValue, String category, IniValueType valueType)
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

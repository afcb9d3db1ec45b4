package com.brararix.core.map.decorator.restriction.base;

import engine.common.core.ini.value.IniValueType;
import engine.common.core.ini.field.IniField;

/**
 * Identity keys common to all restriction types. Other field enums copy RESTRICTION_NAME's key,
 * default, category and value type through their source constructors.
 */
public enum StandardDecoratorRestrictionIniField implements IniField
{
	RESTRICTION_NAME("decoratorRestrictionName", "", "ID", IniValueType.STRING),
	TYPE_NAME("decoratorRestrictionTypeName", "", "ID", IniValueType.STRING),
	TYPE_GUID("decoratorRestrictionTypeGuid", "", "ID", IniValueType.GUID),
	;

	private final String iniKey;
	private final String category;
	private final String defaultValue;
	private final IniValueType valueType;

	private StandardDecoratorRestrictionIniField(String key, String defaultValue, String category, IniValueType valueType)
	{
		this.iniKey = key;
		this.category = category;
		this.defaultValue = defaultValue;
		this.valueType = valueType;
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

	public IniValueType getValueType()
	{
		return valueType;
	}

	public String getCategory()
	{
		return category;
	}
}

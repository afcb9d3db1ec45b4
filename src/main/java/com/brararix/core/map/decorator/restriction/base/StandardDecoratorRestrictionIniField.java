/*
 * Identity keys shared by restriction configurations, each with a key string, an empty default,
 * the "ID" category and a value type. Other key enums build their RESTRICTION_NAME from the first
 * constant through its four getters, so a change here reaches them as well.
 */
package com.brararix.core.map.decorator.restriction.base;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum StandardDecoratorRestrictionIniField implements ConfigKey
{
	RESTRICTION_NAME("decoratorRestrictionName", "", "ID", AttributeType.STRING),
	TYPE_NAME("decoratorRestrictionTypeName", "", "ID", AttributeType.STRING),
	TYPE_GUID("decoratorRestrictionTypeGuid", "", "ID", AttributeType.GUID),
	;

	private final String iniKey;
	private final String category;
	private final String defaultValue;
	private final AttributeType valueType;

	/**
	 * The parameters run with the default before the category, the same order the other key enums
	 * pass when they delegate here.
	 */
	private StandardDecoratorRestrictionIniField(String key, String defaultValue, String category, AttributeType valueType)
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

	public AttributeType getValueType()
	{
		return valueType;
	}

	public String getCategory()
	{
		return category;
	}
}

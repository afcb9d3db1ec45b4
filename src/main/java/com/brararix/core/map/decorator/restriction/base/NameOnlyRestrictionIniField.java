/*
 * A key enum for restrictions configured only by a name: its one constant copies key and default
 * from StandardDecoratorRestrictionIniField.RESTRICTION_NAME, so values() yields a single entry.
 */
package com.brararix.core.map.decorator.restriction.base;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum NameOnlyRestrictionIniField implements ConfigKey
{
	RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
	;

	private final String iniKey;
	private final String defaultValue;
	
	/**
	 * Forwards all four attributes of the shared constant to the constructor below.
	 */
	private NameOnlyRestrictionIniField(StandardDecoratorRestrictionIniField source)
	{
		this(source.getKey(), source.getDefault(), source.getCategory(), source.getValueType());
	}
	
	private NameOnlyRestrictionIniField (String iniKey, String defaultValue, String category, AttributeType valueType)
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

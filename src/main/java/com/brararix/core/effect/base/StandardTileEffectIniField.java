/*
 * Lists the three standard tile effect keys, each in the "ID" section with an empty default and a
 * string value type, and exposes key, default, section and value type through getters.
 */
package com.brararix.core.effect.base;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

/** A list of the parameters to be read by any TileEffect generic type. */
public enum StandardTileEffectIniField
	implements ConfigKey
{
	TILE_EFFECT_NAME(
		"tileEffectName",
		"",
		"ID",
		AttributeType.STRING),
	
	TILE_EFFECT_GUID(
		"tileEffectGuid",
		"",
		"ID",
		AttributeType.STRING),
	
	TYPE_GUID(
		"tileEffectTypeGuid",
		"",
		"ID",
		AttributeType.STRING);
	
	/**
	 * Section and value type are kept here so other key enums can copy them through their
	 * one-argument constructors, as NameOnlyTileEffectIniField and CharacterCancelActionIniField
	 * do for TILE_EFFECT_NAME.
	 */
	private final String iniKey;
	private final String section;
	private final String defaultValue;
	private final AttributeType valueType;
	
	private StandardTileEffectIniField(
		final String iniKey,
		final String defaultValue,
		final String sectionKey,
		final AttributeType valueType)
	{
		
		this.iniKey = iniKey;
		this.section = sectionKey;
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
	
	public String getSection()
	{
		return section;
	}
}

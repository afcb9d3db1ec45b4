package com.brararix.core.effect.base;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

/** A list of the parameters to be read by any TileEffect generic type that does not have separate parameters. */
public enum NameOnlyTileEffectIniField
	implements ConfigKey
{
	/**
	 * Reuses the standard name field, so the ini key and default stay in step with
	 * StandardTileEffectIniField.
	 */
	TILE_EFFECT_NAME(
		StandardTileEffectIniField.TILE_EFFECT_NAME);
	
	private final String iniKey;
	private final String defaultValue;
	
	/**
	 * Copies the key and default from the standard field. Only the key and the default are kept by
	 * this enum.
	 */
	private NameOnlyTileEffectIniField(final StandardTileEffectIniField standardParam)
	{
		this(standardParam.getKey(), standardParam.getDefault(), standardParam.getSection(), standardParam.getValueType());
	}
	
	private NameOnlyTileEffectIniField(
		final String iniKey,
		final String defaultValue,
		final String sectionKey,
		final AttributeType valueType)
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

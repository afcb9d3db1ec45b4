/*
 * Config keys for the altar sacrifice effect. TILE_EFFECT_NAME copies the key and default of the
 * shared standard field, and ALTAR_DEFINITION names the altar route under altar_definition with an
 * empty default. Each entry keeps the key and default that getKey and getDefault return.
 */
package com.brararix.core.effect.altar;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum AltarSacrificeEffectIniField implements ConfigKey
{
	// ------------------------------------
	// fields
	// ------------------------------------
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	
	ALTAR_DEFINITION("altar_definition", "", "config", AttributeType.ALTAR_DEFINITION),
	;
	
	// ------------------------------
	// variables
	// ------------------------------
	// data
	private final String key;
	private final String defaultValue;
	
	// ------------------------------
	// constructors
	// ------------------------------
	AltarSacrificeEffectIniField(StandardTileEffectIniField delegate)
	{
		// Reads the standard field's key, default, section and value type and passes them to the
		// main constructor.
		this(delegate.getKey(), delegate.getDefault(), delegate.getSection(), delegate.getValueType());
	}
	
	AltarSacrificeEffectIniField(String key, String defaultValue, String section, AttributeType attType)
	{
		this.key = key;
		this.defaultValue = defaultValue;
	}
	
	// ------------------------------
	// interface functions
	// ------------------------------
	@Override
	public String getKey()
	{
		return key;
	}
	
	@Override
	public String getDefault()
	{
		return defaultValue;
	}
}

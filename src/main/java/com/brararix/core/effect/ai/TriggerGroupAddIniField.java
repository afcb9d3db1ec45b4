/*
 * Config keys for the trigger-group effect, each holding an ini key and a default value string.
 * TILE_EFFECT_NAME copies the shared standard field, trigger_group defaults to empty and
 * is_reversed to "false".
 */
package com.brararix.core.effect.ai;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum TriggerGroupAddIniField implements ConfigKey
{
	// ------------------------------------
	// fields
	// ------------------------------------
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	
	TRIGGER_GROUP("trigger_group", "", "config", AttributeType.TRIGGER_GROUP),
	IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN),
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
	TriggerGroupAddIniField(StandardTileEffectIniField delegate)
	{
		// Passes the standard field's key, default, section and value type on to the main
		// constructor.
		this(delegate.getKey(), delegate.getDefault(), delegate.getSection(), delegate.getValueType());
	}
	
	TriggerGroupAddIniField(String key, String defaultValue, String section, AttributeType attType)
	{
		// Keeps the key and default that getKey and getDefault return.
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

/*
 * Config keys for the analytics event effect. TILE_EFFECT_NAME copies the shared standard field's
 * key and default, ANALYTICS_EVENT holds the event key and OPTIONAL_STRING the extra text, both
 * with empty defaults.
 */
package com.brararix.core.effect.analytics;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum AnalyticsFireEventIniField implements ConfigKey
{
	// ------------------------------------
	// fields
	// ------------------------------------
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	
	ANALYTICS_EVENT("analytics_event", "", "config", AttributeType.ANALYTICS_EVENT),
	OPTIONAL_STRING("optional_string", "", "config", AttributeType.STRING),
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
	AnalyticsFireEventIniField(StandardTileEffectIniField delegate)
	{
		// Copies the key, default, section and value type from the standard field into the main
		// constructor.
		this(delegate.getKey(), delegate.getDefault(), delegate.getSection(), delegate.getValueType());
	}
	
	AnalyticsFireEventIniField(String key, String defaultValue, String section, AttributeType attType)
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

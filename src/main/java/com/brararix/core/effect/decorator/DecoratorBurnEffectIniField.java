/*
 * Lists the configuration keys of the decorator burn effect; its only entry reuses the shared
 * effect-name key and default, which the ConfigKey getters return.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorBurnEffectIniField implements ConfigKey {

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME);

	private final String key;
	private final String defaultValue;

	/**
	 * Copies the shared field's key, default, section and value type into the four-argument
	 * constructor.
	 */
	DecoratorBurnEffectIniField(StandardTileEffectIniField iniField) {
		this(iniField.getKey(), iniField.getDefault(), iniField.getSection(), iniField.getValueType());
	}

	DecoratorBurnEffectIniField(String key, String defaultValue, String section, AttributeType type) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getDefault() {
		return defaultValue;
	}
}

/*
 * Enumerates the configuration keys of a decorator add-or-remove effect, each carrying the key
 * string and default value that its ConfigKey getters return.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorAddOrRemoveEffectIniField implements ConfigKey {

	/**
	 * Reuses the shared effect-name entry, copying its key and default through the delegating
	 * constructor.
	 */
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	DECORATOR_GUID("decorator_name", "", "config", AttributeType.DECORATOR_DEFINITION),
	IS_ADD("is_add_decorator", "true", "config", AttributeType.BOOLEAN);

	private final String key;
	private final String defaultValue;

	/**
	 * Delegates to the four-argument constructor with the shared field's key, default, section and
	 * value type.
	 */
	DecoratorAddOrRemoveEffectIniField(StandardTileEffectIniField iniField) {
		this(iniField.getKey(), iniField.getDefault(), iniField.getSection(), iniField.getValueType());
	}

	DecoratorAddOrRemoveEffectIniField(String key, String defaultValue, String section, AttributeType type) {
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

/*
 * Holds the config keys and default text for the two chunk-wide replace effects, which read the
 * names of the decorator to replace and the one to set through getKey.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorReplaceEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	DECORATOR_TO_REPLACE("decorator_to_replace", "", "config", AttributeType.DECORATOR_DEFINITION),
	DECORATOR_TO_SET("decorator_to_set", "", "config", AttributeType.DECORATOR_DEFINITION);
	private final String key;
	private final String defaultValue;

	/**
	 * TILE_EFFECT_NAME copies its key and default from the standard tile effect field.
	 */
	DecoratorReplaceEffectIniField(final StandardTileEffectIniField shortCut) {
		this(shortCut.getKey(), shortCut.getDefault(), shortCut.getSection(), shortCut.getValueType());
	}

	/**
	 * Only the key and the default are stored from the four arguments.
	 */
	DecoratorReplaceEffectIniField(final String key, final String defaultValue, final String area,
								   AttributeType type) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public String getDefault() {
		return this.defaultValue;
	}
}

/*
 * Lists the configuration keys of the clear-all effect, each with its key string and default. The
 * first entry reuses the standard tile-effect name key, and is_forget_items defaults to "false".
 */
package com.brararix.core.effect.discovered;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DiscoveredClearAllEffectIniField implements ConfigKey {

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	IS_FORGET_ITEMS("is_forget_items", "false", "config", AttributeType.BOOLEAN);

	private final String key, defaultValue;
	/**
	 * Copies the key and default from the shared standard field and forwards its section and value
	 * type to the main constructor.
	 */
	DiscoveredClearAllEffectIniField(final StandardTileEffectIniField standardTileEffectIniField) {
		this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(),
			standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
	}

	DiscoveredClearAllEffectIniField(final String key, final String defaultValue,
											  final String section, final AttributeType type) {
		// Only the key and default are stored; section and type are not kept.
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() { return key; }
	@Override
	public String getDefault() { return defaultValue; }
}

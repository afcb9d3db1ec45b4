/*
 * Lists the configuration keys of the radius discovered effect with their key strings and
 * defaults. They are the shared tile-effect name, is_set_discovered "true", tile_radius "1", and
 * is_set_forced_discovered "false". The tile_radius default is held as a string and parsed as an
 * integer by the effect.
 */
package com.brararix.core.effect.discovered;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DiscoveredSetTileRadiusEffectIniField implements ConfigKey {

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	IS_DISCOVERED("is_set_discovered", "true", "config", AttributeType.BOOLEAN),
	TILE_RADIUS("tile_radius", "1", "config", AttributeType.INTEGER),
	IS_SET_FORCED_DISCOVERED("is_set_forced_discovered", "false", "config", AttributeType.BOOLEAN);

	private final String key, defaultValue;
	/**
	 * Takes the key and default from the standard field, so the name key matches other tile
	 * effects.
	 */
	DiscoveredSetTileRadiusEffectIniField(final StandardTileEffectIniField standardTileEffectIniField) {
		this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(),
			standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
	}

	DiscoveredSetTileRadiusEffectIniField(final String key, final String defaultValue,
													  final String section, final AttributeType type) {
		// Only the key and default are kept, and getKey and getDefault return them.
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() { return key; }
	@Override
	public String getDefault() { return defaultValue; }
}

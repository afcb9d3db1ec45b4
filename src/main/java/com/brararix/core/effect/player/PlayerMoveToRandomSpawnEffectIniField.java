/*
 * Config keys for PlayerMoveToRandomSpawnEffect: the shared effect name plus chunk offsets on x, y
 * and z. Each offset is a LONG defaulting to "0", so unset entries target the player's own chunk.
 */
package com.brararix.core.effect.player;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PlayerMoveToRandomSpawnEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	DELTA_X("delta_chunk_x", "0", "config", AttributeType.LONG),
	DELTA_Y("delta_chunk_y", "0", "config", AttributeType.LONG),
	DELTA_Z("delta_chunk_z", "0", "config", AttributeType.LONG),;
	
	private final String key, defaultValue;
	
	/**
	 * Takes the key and default from the standard name field, keeping the name entry the same
	 * across effects.
	 */
	PlayerMoveToRandomSpawnEffectIniField(StandardTileEffectIniField from) {
		this(from.getKey(), from.getDefault(), from.getSection(), from.getValueType());
	}
	
	PlayerMoveToRandomSpawnEffectIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

/*
 * Config keys for PlayerMoveToSpecificSpawnEffect: the shared effect name plus absolute chunk x, y
 * and z. Each coordinate is a LONG defaulting to "0", and each constant exposes its key and
 * default through ConfigKey.
 */
package com.brararix.core.effect.player;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PlayerMoveToSpecificSpawnIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	CHUNK_X("chunk_x", "0", "config", AttributeType.LONG),
	CHUNK_Y("chunk_y", "0", "config", AttributeType.LONG),
	CHUNK_Z("chunk_z", "0", "config", AttributeType.LONG),;
	
	private final String key, defaultValue;
	
	/**
	 * Copies the key and default from the standard name field, so the name entry is shared across
	 * effects.
	 */
	PlayerMoveToSpecificSpawnIniField(StandardTileEffectIniField from) {
		this(from.getKey(), from.getDefault(), from.getSection(), from.getValueType());
	}
	
	PlayerMoveToSpecificSpawnIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

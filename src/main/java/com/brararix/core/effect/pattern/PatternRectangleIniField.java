/*
 * Names the config keys, text defaults, sections and value types that PatternRectangleEffect
 * reads, and exposes each key and default through ConfigKey. Both half sizes default to "1" and
 * both flags to "false", so unset entries yield a 3 by 3 box centred on the source tile. The
 * effect list defaults to an empty string.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternRectangleIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	HALF_WIDTH_TILES("width_half_tiles", "1", "Config", AttributeType.INTEGER),
	HALF_HEIGHT_TILES("height_half_tiles", "1", "Config", AttributeType.INTEGER),
	IS_USE_TARGET("is_center_at_target", "false", "Config", AttributeType.BOOLEAN),
	IS_REVERSE("is_reverse", "false", "Config", AttributeType.BOOLEAN),
	EFFECT_LIST("effect_list", "", "Effects", AttributeType.EFFECT_LIST_ORDERABLE);
	
	private final String key, defaultValue;
	
	/**
	 * Takes the key and default from the shared standard field, so the effect name entry matches
	 * across effect types.
	 */
	PatternRectangleIniField(StandardTileEffectIniField fromStandard) {
		this(fromStandard.getKey(), fromStandard.getDefault(), fromStandard.getSection(), fromStandard.getValueType());
	}
	
	PatternRectangleIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

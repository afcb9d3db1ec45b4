/*
 * Lists the config keys a version menu is read with, each paired with the default text used when
 * it is absent. Each constant also names a category and a value type. The constructor keeps only
 * the key and the default, so getKey, getDefault and toString are all the interface offers.
 * VersionMenuDefinition looks up its text color through TEXT_COLOR's key.
 */
package com.brararix.core.menu.configured.version;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum VersionMenuIniField implements ConfigKey {

	DEFINITION_NAME("def_name", "", "config", AttributeType.STRING),
	ENGINE_MODE("game_play_mode", "game_play", "config", AttributeType.ENGINE_MODE),
	IS_ALWAYS_VISIBLE("is_always_visible", "true", "config", AttributeType.BOOLEAN),
    EVENT_ON_CLICK("event_on_click", "", "config", AttributeType.EVENT_GUID),

	/**
	 * Bounds defaults span -1 to 1 on each axis, so an unset menu covers the full range in both
	 * orientations.
	 */
	PORTRAIT_MIN_X("portrait_min_x", "-1", "Portrait Min", AttributeType.FLOAT),
	PORTRAIT_LOCK_X("portrait_maintain_aspect_keep_x", "false", "Portrait Aspect", AttributeType.BOOLEAN),
	PORTRAIT_LOCK_Y("portrait_maintain_aspect_keep_y", "false", "Portrait Aspect", AttributeType.BOOLEAN),
	LANDSCAPE_LOCK_X("landscape_maintain_x_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),
	LANDSCAPE_LOCK_Y("landscape_maintain_y_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),
	PORTRAIT_MAX_X("portrait_max_x", "1", "Portrait Max", AttributeType.FLOAT),
	PORTRAIT_MIN_Y("portrait_min_y", "-1", "Portrait Min", AttributeType.FLOAT),
	PORTRAIT_MAX_Y("portrait_max_y", "1", "Portrait Max", AttributeType.FLOAT),
	LANDSCAPE_MIN_X("landscape_min_x", "-1", "Landscape Min", AttributeType.FLOAT),
	LANDSCAPE_MAX_X("landscape_max_x", "1", "Landscape Max", AttributeType.FLOAT),
	LANDSCAPE_MIN_Y("landscape_min_y", "-1", "Landscape Min", AttributeType.FLOAT),
	LANDSCAPE_MAX_Y("landscape_max_y", "1", "Landscape Max", AttributeType.FLOAT),
    Z_ORDER("z_order", "0", "Z Order", AttributeType.INTEGER),

	TEXT_COLOR("text_color", "0xffffffff", "text", AttributeType.COLOR);

	/**
	 * Returned by both getKey and toString, so printing a constant yields its config key, not the
	 * enum name.
	 */
	private final String key;
	private final String defaultValue;

	/**
	 * The category and type arguments are accepted but not stored in any field.
	 */
	private VersionMenuIniField(String key, String defaultValue, String category, AttributeType type) {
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

	@Override
	public String toString() {
		return key;
	}
}

/*
 * Lists the config keys a log-write effect reads, each with a key string and a default string.
 * loadParams in the effect passes that default to the parser as the fallback value.
 */
package com.brararix.core.effect.log;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum LogWriteEffectIniField implements ConfigKey {
	/**
	 * Reuses the key and default of the shared standard field instead of declaring its own.
	 */
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	LOG_TEXT("log_text", "", "config", AttributeType.STRING_CLEAN),
	IS_ECHO("is_echo_to_system", "false", "config", AttributeType.BOOLEAN),
	IS_ONLY_LOG_IF_VISIBLE("is_only_log_if_visible", "false", "config", AttributeType.BOOLEAN),
	IS_ONLY_LOG_IF_NEARBY("is_only_log_if_nearby", "false","config", AttributeType.BOOLEAN),
	;

	private final String key;
	private final String defaultValue;

	LogWriteEffectIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	LogWriteEffectIniField(String key, String defaultValue, String section, AttributeType attributeType) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override public String getKey() {
		return key;
	}

	@Override public String getDefault() {
		return defaultValue;
	}
}

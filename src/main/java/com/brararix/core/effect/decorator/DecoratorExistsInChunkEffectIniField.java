package com.brararix.core.effect.decorator;

import engine.core.app.ini.type.IniValueType;
import engine.core.app.ini.field.IniField;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Config keys for the decorator check across a chunk. The not-found keys contain an upper-case NOT
 * and are looked up exactly as written, so config files must use that same spelling.
 */
public enum DecoratorExistsInChunkEffectIniField implements IniField {

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	DECORATOR_TO_FIND("decorator_to_find", "", "config", IniValueType.DECORATOR_DEFINITION),
	EFFECT_IF_FOUND("effect_if_found", "", "effect", IniValueType.EFFECT_GUID),
	EVENT_IF_FOUND("event_if_found", "", "event", IniValueType.EVENT_GUID),
	EFFECT_IF_NOT_FOUND("effect_if_NOT_found", "", "effect", IniValueType.EFFECT_GUID),
	EVENT_IF_NOT_FOUND("event_if_NOT_found", "", "event", IniValueType.EVENT_GUID);

	private final String key;
	private final String defaultValue;

	DecoratorExistsInChunkEffectIniField(StandardTileEffectIniField iniField) {
		this(iniField.getKey(), iniField.getDefault(), iniField.getSection(), iniField.getValueType());
	}

	DecoratorExistsInChunkEffectIniField(String key, String defaultValue, String section, IniValueType type) {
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

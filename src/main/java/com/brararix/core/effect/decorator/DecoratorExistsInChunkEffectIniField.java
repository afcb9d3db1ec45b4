/*
 * Declares the configuration keys of the chunk-wide decorator existence effect: the decorator name
 * to resolve and an effect and event guid for each outcome. All default to an empty string, and
 * the getters return only each entry's key and default.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorExistsInChunkEffectIniField implements ConfigKey {

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	DECORATOR_TO_FIND("decorator_to_find", "", "config", AttributeType.DECORATOR_DEFINITION),
	EFFECT_IF_FOUND("effect_if_found", "", "effect", AttributeType.EFFECT_GUID),
	EVENT_IF_FOUND("event_if_found", "", "event", AttributeType.EVENT_GUID),
	/**
	 * The uppercase part of these keys belongs to the exact string used to look values up in the
	 * parameter map.
	 */
	EFFECT_IF_NOT_FOUND("effect_if_NOT_found", "", "effect", AttributeType.EFFECT_GUID),
	EVENT_IF_NOT_FOUND("event_if_NOT_found", "", "event", AttributeType.EVENT_GUID);

	private final String key;
	private final String defaultValue;

	DecoratorExistsInChunkEffectIniField(StandardTileEffectIniField iniField) {
		this(iniField.getKey(), iniField.getDefault(), iniField.getSection(), iniField.getValueType());
	}

	DecoratorExistsInChunkEffectIniField(String key, String defaultValue, String section, AttributeType type) {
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

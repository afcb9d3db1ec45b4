/*
 * Declares the configuration keys of the decorator exists-check effect: a decorator guid, a tag
 * list, and effect and event guids for the found and not-found cases. Each defaults to an empty
 * string, which the ConfigKey getters return alongside the key.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorExistsCheckEffectIniField implements ConfigKey {

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	/**
	 * An empty value here lets the tag list, or any decorator at all, decide the match.
	 */
	TARGET_DECORATOR("check_for_this", "", "config", AttributeType.DECORATOR_DEFINITION),
	TARGET_DECORATOR_TAGS("check_for_one_of_tags", "", "config", AttributeType.DECORATOR_TAGS),
	DECORATOR_FOUND_EFFECT("found_effect", "", "effect", AttributeType.EFFECT_GUID),
	DECORATOR_NOT_FOUND_EFFECT("not_found_effect", "", "effect", AttributeType.EFFECT_GUID),
	DECORATOR_FOUND_EVENT("found_event", "", "event", AttributeType.EVENT_GUID),
	DECORATOR_NOT_FOUND_EVENT("not_found_event", "", "event", AttributeType.EVENT_GUID),
	;

	private final String key;
	private final String defaultValue;

	/**
	 * Takes the key and default of the shared effect-name field.
	 */
	DecoratorExistsCheckEffectIniField(StandardTileEffectIniField iniField) {
		this(iniField.getKey(), iniField.getDefault(), iniField.getSection(), iniField.getValueType());
	}

	DecoratorExistsCheckEffectIniField(String key, String defaultValue, String section, AttributeType type) {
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

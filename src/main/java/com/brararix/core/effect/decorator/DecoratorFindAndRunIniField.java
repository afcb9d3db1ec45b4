/*
 * Declares the configuration keys of the find-and-run effect: the decorator type to search for,
 * selection flags, the effect and event lists, and direction flags. Each holds a key and the
 * string default returned by the ConfigKey getters.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorFindAndRunIniField implements ConfigKey {

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	DECORATOR_GUID("find_decorator", "", "decorator", AttributeType.DECORATOR_DEFINITION),
	/**
	 * Defaults to single mode, so is_random_iteration matters only after this is set to false.
	 */
	IS_RUN_ON_SINGLE("is_run_on_single", "true", "decorator", AttributeType.BOOLEAN),
	IS_RANDOM("is_random_iteration", "false", "decorator", AttributeType.BOOLEAN),
	EFFECTS("effects", "", "effects and events", AttributeType.EFFECT_LIST_ORDERABLE),
	EVENTS("events", "", "effects and events", AttributeType.EVENT_LIST),

	IS_REVERSED("is_reversed", "false", "direction", AttributeType.BOOLEAN),
	/**
	 * With both defaults, the source tile picks the chunk and stays the source of each effect.
	 */
	IS_USE_CALLING_SOURCE("is_use_calling_source", "true", "direction", AttributeType.BOOLEAN)
	;

	private final String key;
	private final String defaultValue;

	DecoratorFindAndRunIniField(StandardTileEffectIniField iniField) {
		this(iniField.getKey(), iniField.getDefault(), iniField.getSection(), iniField.getValueType());
	}

	DecoratorFindAndRunIniField(String key, String defaultValue, String section, AttributeType type) {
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

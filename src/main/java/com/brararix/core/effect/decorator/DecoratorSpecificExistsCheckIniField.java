/*
 * Config keys and defaults for the decorator existence check: the decorator to look for, plus an
 * effect and an event for each outcome, all with empty defaults.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorSpecificExistsCheckIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	LOOK_FOR_DECORATOR("decorator_to_check_for", "", "check", AttributeType.DECORATOR_DEFINITION),
	DECORATOR_FOUND_EFFECT("found_effect", "", "effect", AttributeType.EFFECT_GUID),
	DECORATOR_NOT_FOUND_EFFECT("not_found_effect", "", "effect", AttributeType.EFFECT_GUID),
	DECORATOR_FOUND_EVENT("found_event", "", "event", AttributeType.EVENT_GUID),
	DECORATOR_NOT_FOUND_EVENT("not_found_event", "", "event", AttributeType.EVENT_GUID);
	private final String key;
	private final String defaultValue;

	/**
	 * TILE_EFFECT_NAME reuses the standard field's key, default, section and value type.
	 */
	DecoratorSpecificExistsCheckIniField(final StandardTileEffectIniField shortcut) {
		this(shortcut.getKey(), shortcut.getDefault(), shortcut.getSection(), shortcut.getValueType());
	}

	/**
	 * Only the key and the default are stored; getKey and getDefault return them.
	 */
	DecoratorSpecificExistsCheckIniField(final String key, final String defaultValue,
										 final String area, AttributeType type) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public String getDefault() {
		return this.defaultValue;
	}
}

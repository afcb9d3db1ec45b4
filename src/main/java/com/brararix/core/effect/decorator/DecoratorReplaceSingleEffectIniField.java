/*
 * Config keys and defaults for the single-tile replace effect: the names to replace and to set,
 * the tag lists used when those names don't resolve, and the flag that lets a tag search take
 * every match.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorReplaceSingleEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	DECORATOR_TO_REPLACE("decorator_to_replace", "", "config", AttributeType.DECORATOR_DEFINITION),
	DECORATOR_TO_SET("decorator_to_set", "", "config", AttributeType.DECORATOR_DEFINITION),
	TAGS_TO_REPLACE("decorator_tags_to_replace", "", "tags", AttributeType.DECORATOR_TAGS),
	TAGS_TO_SET("decorator_tags_to_set", "", "tags", AttributeType.DECORATOR_TAGS),
	/**
	 * DecoratorReplaceEffect passes this default as the fallback when parsing the flag, so by
	 * default only the first tag match is replaced.
	 */
	IS_REMOVE_ALL_MATCHES("is_remove_all_tag_matches", "false", "tags", AttributeType.BOOLEAN);
	private final String key;
	private final String defaultValue;

	/**
	 * TILE_EFFECT_NAME reuses the standard field's key, default, section and value type.
	 */
	DecoratorReplaceSingleEffectIniField(final StandardTileEffectIniField shortCut) {
		this(shortCut.getKey(), shortCut.getDefault(), shortCut.getSection(), shortCut.getValueType());
	}

	/**
	 * Only the key and the default are stored; getKey and getDefault return them.
	 */
	DecoratorReplaceSingleEffectIniField(final String key, final String defaultValue,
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

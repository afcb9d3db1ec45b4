/*
 * Maps each setting of the tag-removal effect to its config key and its default text, which
 * loadParams reads through getKey and getDefault.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorRemoveByTagsIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	IS_RUN_IN_TARGET("is_run_in_target_tile", "false", "config", AttributeType.BOOLEAN),
	IS_REMOVE_ALL("is_remove_all_matches", "false", "config", AttributeType.BOOLEAN),
	DECORATOR_TAGS("decorator_tags", "", "search", AttributeType.DECORATOR_TAGS),
	IS_USE_FIND_DECORATOR("use_find_decorator", "false", "search", AttributeType.BOOLEAN);
	private final String key;
	private final String defaultValue;

	/**
	 * TILE_EFFECT_NAME takes its key and default from the standard tile effect field, so this enum
	 * uses the same key as that field.
	 */
	DecoratorRemoveByTagsIniField(final StandardTileEffectIniField shortCut) {
		this(shortCut.getKey(), shortCut.getDefault(), shortCut.getSection(), shortCut.getValueType());
	}

	/**
	 * Only the key and the default are stored; getKey and getDefault return them.
	 */
	DecoratorRemoveByTagsIniField(final String key, final String defaultValue, final String area,
								  AttributeType type) {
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

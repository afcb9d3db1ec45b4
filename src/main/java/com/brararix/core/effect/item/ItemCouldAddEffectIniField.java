/*
 * Declares the configuration keys, each with the default text returned through ConfigKey, for an
 * item effect that checks a required item, then runs events and effects for the could-add and
 * could-not-add outcomes. The first constant reuses the shared tile-effect name entry, so its key
 * and default always match StandardTileEffectIniField.
 */
package com.brararix.core.effect.item;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemCouldAddEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	ITEM_REQUIRED( "item_required", "", "cost", AttributeType.ITEM_DEFINITION_GUID),
	EVENT_COULD_ADD( "event_could_add", "", "event", AttributeType.EVENT_GUID),
	EVENT_COULD_NOT_ADD( "event_could_NOT_add", "", "event", AttributeType.EVENT_GUID),
	EFFECT_COULD_ADD( "effect_could_add", "", "effect", AttributeType.EVENT_GUID),
	EFFECT_COULD_NOT_ADD( "effect_could_NOT_add", "", "effect", AttributeType.EVENT_GUID),
	/**
	 * This is the only entry here with a non-empty literal default; when unset it falls back to
	 * the text false.
	 */
	IS_ONLY_RUN_FOR_PLAYER( "is_only_run_for_player", "false", "config", AttributeType.BOOLEAN),
	;

	private final String key;
	private final String defaultValue;

	/**
	 * Copies key, default, section and value type from the shared entry by delegating to the
	 * four-argument constructor.
	 */
	ItemCouldAddEffectIniField(StandardTileEffectIniField field) {
		this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
	}

	ItemCouldAddEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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

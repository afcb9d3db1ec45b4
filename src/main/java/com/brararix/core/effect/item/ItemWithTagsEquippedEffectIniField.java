/*
 * Lists the configuration keys of an item-tag equipment effect, each pairing a key string with a
 * default value, a section and a value type. The first constant copies the shared effect-name key,
 * so this effect reads its name the same way as the standard fields. The other constants cover the
 * required tags, whether only one tag is required, events and effects for the held and not-held
 * cases, and a player-only flag.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemWithTagsEquippedEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	ITEM_TAGS_REQUIRED("item_tags_required", "", "cost", AttributeType.ITEM_TAGS),
	IS_REQUIRE_ONLY_ONE("is_require_only_one_tag", Boolean.FALSE.toString(), "cost", AttributeType.BOOLEAN),
	EVENT_HELD("event_held", "", "event", AttributeType.EVENT_GUID),
	EVENT_NOT_HELD("event_NOT_held", "", "event", AttributeType.EVENT_GUID),
	EFFECT_HELD("effect_held", "", "effect", AttributeType.EVENT_GUID),
	EFFECT_NOT_HELD("effect_NOT_held", "", "effect", AttributeType.EVENT_GUID),
	IS_ONLY_RUN_FOR_PLAYER("is_only_run_for_player", Boolean.FALSE.toString(), "config", AttributeType.BOOLEAN),
	;
	
	private final String iniKey;
	private final String defaultValue;

	//WRAPPER TO STANDARD
	ItemWithTagsEquippedEffectIniField(StandardTileEffectIniField standardTileEffectIniField) {
		// Passes the shared key's name, default, section and value type to the four-argument
		// constructor, so this constant returns the same key and default as the standard one.
		this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
	}

	/**
	 * Stores the key and default; getKey and getDefault return these values unchanged.
	 */
	ItemWithTagsEquippedEffectIniField(final String iniKey, final String defaultValue, final String section, final AttributeType valueType) {
		this.iniKey = iniKey;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() {
		return this.iniKey;
	}

	@Override
	public String getDefault() {
		return this.defaultValue;
	}
}

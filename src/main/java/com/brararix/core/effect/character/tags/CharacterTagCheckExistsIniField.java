/*
 * Configuration keys for the tag check effect: which tile to test, the tags or definition ids to
 * match, and the effect and event lists to run on a match or a miss. The target flag defaults to
 * false, and the matching and branch lists default to empty text.
 */
package com.brararix.core.effect.character.tags;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterTagCheckExistsIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * is_check_target selects the target tile; the effect reads it with false as its own fallback.
     */
    IS_CHECK_TARGET("is_check_target", "false", "config", AttributeType.BOOLEAN),
    SPECIFIC_CHARACTERS("type_specific","","config", AttributeType.CHARACTER_DEFINITION_GUID_LIST),
    TAGS("tags","","config", AttributeType.CHARACTER_TAGS),

    EVENTS_TAG_FOUND("event_tag_found","","tag found",AttributeType.EVENT_LIST),
    EVENTS_TAG_NOT_FOUND("event_tag_NOT_found","","tag missing",AttributeType.EVENT_LIST),
    EFFECTS_TAG_FOUND("effect_tag_found","","tag found",AttributeType.EFFECT_LIST_ORDERABLE),
    EFFECTS_TAG_NOT_FOUND("effect_tag_NOT_found","","tag missing",AttributeType.EFFECT_LIST_ORDERABLE),
    ;

    private final String key;
    private final String defaultValue;

    CharacterTagCheckExistsIniField(StandardTileEffectIniField base) {
        this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType());
    }

    /**
     * Only the key and default are kept; the note text, such as tag found, and the value type are
     * not stored.
     */
    CharacterTagCheckExistsIniField(String key, String defaultValue, String note, AttributeType valueType) {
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

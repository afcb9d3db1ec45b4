/*
 * Declares the config keys and string defaults for NpcChangeHateListEffect. That effect parses the
 * five boolean entries using these defaults as the fallback.
 */
package com.brararix.core.effect.npc;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Adjust an npc's hate list
 */
public enum NpcChangeHateListIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * Taken together, the defaults add IDs to the blocked list of the NPC on the source tile,
     * without clearing the list first.
     */
    IS_ADD("is_adding", "true", "config", AttributeType.BOOLEAN),
    IS_CLEAR("is_clear_first", "false", "config", AttributeType.BOOLEAN),
    IS_FRIENDLY("is_apply_to_friend_list", "false", "config", AttributeType.BOOLEAN),
    IS_SOURCE("is_apply_to_source_tile", "true", "config", AttributeType.BOOLEAN),
    IS_ALL("is_all_npcs", "false", "config", AttributeType.BOOLEAN),
    /**
     * Decoded by ListCodec into the character IDs used when is_all_npcs is false.
     */
    NPC_LIST("npc_list", "", "config", AttributeType.CHARACTER_DEFINITION_GUID_LIST),
    ;

    private final String key;
    private final String defaultValue;

    NpcChangeHateListIniField(final StandardTileEffectIniField base) {
        this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType());
    }

    NpcChangeHateListIniField(final String key, final String defaultValue, final String category, final AttributeType valueType) {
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

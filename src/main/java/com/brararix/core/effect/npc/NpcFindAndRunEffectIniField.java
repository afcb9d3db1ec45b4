/*
 * Declares the config keys and default strings for NpcFindAndRunEffect. Each carries a category,
 * Config or Run, which the constructor takes but does not keep.
 */
package com.brararix.core.effect.npc;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum NpcFindAndRunEffectIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The effect reads this key and is_use_npc_tile_as_source with a literal false fallback, not
     * with these defaults.
     */
    IS_RUN_SINGLE("is_only_run_on_first", "false", "Config", AttributeType.BOOLEAN),
    NPC_TO_FIND("npc_to_find", "", "Config", AttributeType.CHARACTER_DEFINITION_GUID),
    /**
     * Effects run in list order, once for each matching NPC tile.
     */
    EFFECTS_TO_RUN("effects_to_run", "", "Run", AttributeType.EFFECT_LIST_ORDERABLE),
    EVENTS_TO_RUN("events_to_run", "", "Run", AttributeType.EVENT_LIST),
    IS_NPC_TILE_SOURCE("is_use_npc_tile_as_source", "false", "Run", AttributeType.BOOLEAN),
    /**
     * Defaults to true, so unless this is set, only active NPCs are searched and the
     * adjacent-chunk option has no effect.
     */
    IS_ONLY_RUN_ON_ACTIVE("is_only_run_on_active_npcs", "true", "Run", AttributeType.BOOLEAN),
    IS_INCLUDE_ADJACENT_CHUNKS("is_include_adjacent_chunks", "false", "Run", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    NpcFindAndRunEffectIniField(final StandardTileEffectIniField base) {
        this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType());
    }

    NpcFindAndRunEffectIniField(final String key, final String defaultValue, final String category, final AttributeType valueType) {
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

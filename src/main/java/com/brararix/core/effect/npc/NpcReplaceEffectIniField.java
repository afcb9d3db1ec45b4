package com.brararix.core.effect.npc;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

import static b.b.a.t.types.AttributeType.*;

/**
 * Config keys for NpcReplaceEffect. Only the key and default are stored; the section and value
 * type are accepted but dropped.
 */
public enum NpcReplaceEffectIniField implements ConfigKey {

    // STANDARD TILE EFFECT ATTRIBUTES,
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    // if the old npc's definition matches this, then we replace it.
    NPC_TO_REMOVE("npc_to_remove", "", "config", CHARACTER_DEFINITION_GUID),
    // If the old npc has at least one of these tags, then we replace it. This overrides the
    // specific guid in npc_to_remove.
    NPC_TO_REMOVE_TAGS("npc_to_remove_tags", "", "config", CHARACTER_TAGS),
    // the specified npc to replace the old npc instance with
    NPC_TO_SPAWN("npc_to_spawn", "", "config", CHARACTER_DEFINITION_GUID),
    // if set, this is a list of tags that overrides npc_to_spawn. The new npc is picked at random
    // from the npc definitions that have at least one of these tags.
    NPC_TO_SPAWN_TAGS("npc_to_spawn_tags", "", "config", CHARACTER_TAGS),

    // indicates where the effect will take place. True means on the targeted tile, default is on
    // the source tile.
    IS_RUN_IN_TARGET("is_run_in_target", "false", "options", BOOLEAN),
    // if true, uses the old npcdef's on_death event to fire from its location
    IS_RUN_ON_DEATH("is_run_on_death_events", "false", "options", BOOLEAN),
    // If true, set the new character's health to be at the same ratio of its maximum as
    // the old npc's.
    IS_KEEP_RATIO("is_keep_health_ratio", "true", "options", BOOLEAN),

    // These options are passed on when the new npc is added.
    IS_RUNT("is_new_npc_a_runt", "false", "options", BOOLEAN),
    /**
     * The runt, elite and monstrous flags, plus specific_elite, are passed unchanged to the
     * registry's addCharacter call.
     */
    IS_ELITE("is_new_npc_an_elite", "false", "options", BOOLEAN),
    IS_MONSTROUS("is_new_npc_monstrous", "false", "options", BOOLEAN),
    /**
     * loadParams reads specific_elite without a fallback, so a missing key yields null rather than
     * this default.
     */
    SPECIFIC_ELITE("specific_elite", "", "options", ELITE_DEFINITION_GUID);

    private final String key;
    private final String defaultValue;

    /**
     * Reuses the shared tile-effect field's key and default for the name entry.
     */
    NpcReplaceEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    NpcReplaceEffectIniField(String key, String defaultValue, String configType, AttributeType valueType) {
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

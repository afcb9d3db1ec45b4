package com.brararix.core.effect.npc;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

import static b.b.a.t.types.AttributeType.*;

/**
 * Config keys for NpcRemoveEffect. Only the key and default are stored; the section and value type
 * passed to the constructor are dropped.
 */
public enum NpcRemoveIniField implements ConfigKey {

    // STANDARD TILE EFFECT ATTRIBUTES,
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    // If the definition guid of the occupant of the tile matches this string, then it
	// gets removed.
    NPC_TO_REMOVE("npc_to_remove", "", "config", CHARACTER_DEFINITION_GUID),
    // indicates where the effect will take place, true means on the targeted tile, default is on the source tile.
    IS_RUN_IN_TARGET("is_run_in_target", "false", "config", BOOLEAN),
    // This is the text that's added to the log when the npc is removed.
	TEXT_FOR_LOG("text_for_log", "", "config", STRING_CLEAN);

    private final String key;
    private final String defaultValue;

    /**
     * Reuses the shared tile-effect field's key and default, so the name entry reads the same in
     * every effect.
     */
    NpcRemoveIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    NpcRemoveIniField(String key, String defaultValue, String configType, AttributeType valueType) {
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

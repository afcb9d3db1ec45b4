package com.brararix.core.effect.npc;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

import static b.b.a.t.types.AttributeType.*;

/**
 * Config keys for NpcResetCooldownEffect. These keys are camelCase, unlike the other npc effects,
 * so ini entries must use this exact spelling.
 */
public enum NpcResetCooldownIniField implements ConfigKey {

    // STANDARD TILE EFFECT ATTRIBUTES,
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    // indicates that all activity timers get cleared, making the activities available right away
    IS_MAKE_AVAILABLE("isMakeAvailable", "false", "Config", BOOLEAN),
    // indicates whether or not this affects the source or the target
    IS_RUN_IN_TARGET("isRunInTarget", "false", "Config", BOOLEAN);

    private final String key;
    private final String defaultValue;

    /**
     * Reuses the shared tile-effect field's key and default for the name entry.
     */
    NpcResetCooldownIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    NpcResetCooldownIniField(String key, String defaultValue, String configType, AttributeType valueType) {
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

/*
 * Lists the configuration keys that PlayerTeleportToBossEffect.loadParams reads. TILE_EFFECT_NAME
 * takes its key and default from the shared standard field, while the other two declare their own.
 * getKey and getDefault expose only the key and the default.
 */
package com.brararix.core.effect.character.teleport;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PlayerTeleportToBossEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The default "true" matches the loadParams fallback, so the BOSSES_LEVEL index is used unless
     * config sets this to false.
     */
    IS_GO_TO_NEXT_BOSS("is_go_to_next_boss", "true", "config", AttributeType.BOOLEAN),
    /**
     * The empty default is turned into null by loadParams, which means no specific boss.
     */
    SPECIFIC_BOSS("specific_boss", "", "config", AttributeType.BOSS_GUID);

    private final String key;
    private final String defaultValue;

    PlayerTeleportToBossEffectIniField(StandardTileEffectIniField inherited) {
        this(inherited.getKey(), inherited.getDefault(), inherited.getSection(), inherited.getValueType());
    }

    PlayerTeleportToBossEffectIniField(String key, String defaultValue, String section,
                                          AttributeType valueType) {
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

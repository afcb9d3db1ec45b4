/*
 * Lists the configuration keys that CharacterTeleportRelativeEffect.loadParams reads, each pairing
 * a raw parameter key with a default string. TILE_EFFECT_NAME takes its key and default from the
 * shared standard field through the delegating constructor, while the other constants declare
 * their own. getKey and getDefault expose only the key and the default.
 */
package com.brararix.core.effect.character.teleport;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterTeleportRelativeEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * These defaults, "false" and "0", match the fallbacks that loadParams passes to ParseUtil.
     */
    IS_PLAYER_ONLY("is_only_run_on_player", "false", "config", AttributeType.BOOLEAN),
    RELATIVE_X("x_relative", "0", "config", AttributeType.LONG),
    RELATIVE_Y("y_relative", "0", "config", AttributeType.LONG),
    RELATIVE_Z("z_relative", "0", "config", AttributeType.LONG);

    private final String key;
    private final String defaultValue;

    /**
     * Copies the key, default, section and value type from the shared field, so the name key stays
     * identical across effects.
     */
    CharacterTeleportRelativeEffectIniField(StandardTileEffectIniField inherited) {
        this(inherited.getKey(), inherited.getDefault(), inherited.getSection(), inherited.getValueType());
    }

    CharacterTeleportRelativeEffectIniField(String key, String defaultValue, String section,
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

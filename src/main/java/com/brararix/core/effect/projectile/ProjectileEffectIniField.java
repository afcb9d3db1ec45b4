/*
 * Enumerates the keys the projectile effect reads, each declared with key string, default text,
 * section and value type. The first constant borrows the shared tile effect name entry through the
 * delegating constructor. Each constant keeps only the key and default, and ProjectileEffect
 * passes getDefault as the parse fallback. That fallback gives a range of 20, false flags, a beam
 * lifetime of 500 ms and a birth offset of 0.
 */
package com.brararix.core.effect.projectile;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ProjectileEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    PROJECTILE_TYPE_GUID("projectile_guid", "", "config", AttributeType.PROJECTILE_TYPE_GUID),
    IS_USE_RANGED_ATTACK_STAT("is_use_ranged_attack_distance", "false", "config", AttributeType.BOOLEAN),
    MAX_PROJECTILE_WORLD_RANGE("max_shoot_range", "20", "config", AttributeType.DOUBLE),
    IS_STOP_AT_TARGET_TILE("is_stop_at_target_tile", "false", "config", AttributeType.BOOLEAN),

    IS_BEAM("is_beam_projectile", "false", "beam", AttributeType.BOOLEAN),
    BEAM_LIFETIME_MS("beam_lifetime_ms", "500", "beam", AttributeType.LONG),
    BIRTH_TIME_OFFSET_MS("birth_time_offset_ms","0", "config", AttributeType.LONG)
    ;


    private final String key;
    private final String defaultValue;

    ProjectileEffectIniField(StandardTileEffectIniField key)
    {
        this(key.getKey(), key.getDefault(), key.getSection(), key.getValueType());
    }

    ProjectileEffectIniField(String key, String defaultValue, String section, AttributeType valueType)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() { return key; }

    @Override
    public String getDefault() { return defaultValue; }
}

/*
 * Holds the config keys and string defaults for the plain explosion effect; loadParams substitutes
 * these defaults when a value is missing or empty. TILE_EFFECT_NAME borrows the key and default of
 * the shared standard field.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternExplosionEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    TARGET_EFFECT_GUID("target_effect_guid", "", "Config", AttributeType.EFFECT_GUID),
    EXPLOSION_SIZE_TILES("explosion_tile_size", "1", "Config", AttributeType.DOUBLE),
    /**
     * Defaults to true, so the center tile is hit unless this is turned off.
     */
    RUN_AT_ORIGIN("run_at_origin", "true", "Config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String def;

    PatternExplosionEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    PatternExplosionEffectIniField(String key, String def, String set, AttributeType type) {
        this.key = key;
        this.def = def;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return def;
    }
}

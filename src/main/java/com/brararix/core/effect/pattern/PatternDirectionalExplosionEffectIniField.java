/*
 * Names the config keys this explosion effect reads, each with a string default that loadParams
 * parses when the value is missing or cannot be read. TILE_EFFECT_NAME takes its key and default
 * from the shared standard field, so it matches the other effects.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternDirectionalExplosionEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    TARGET_EFFECT_GUID("target_effect_guid", "", "Config", AttributeType.EFFECT_GUID),
    /**
     * The default radius of 1 reaches only the four orthogonal neighbours, because the center is
     * skipped.
     */
    EXPLOSION_SIZE_TILES("explosion_tile_size", "1", "Config", AttributeType.DOUBLE),
    IS_SOURCE_TO_DEST("is_source_to_dest", "true", "Config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String def;

    PatternDirectionalExplosionEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    PatternDirectionalExplosionEffectIniField(String key, String def, String set, AttributeType type) {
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

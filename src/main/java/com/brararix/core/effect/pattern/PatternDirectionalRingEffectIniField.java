/*
 * Lists the config keys read by the ring effect, with string defaults that loadParams falls back
 * to when a value is missing or cannot be parsed. TILE_EFFECT_NAME reuses the key and default of
 * the shared standard field.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternDirectionalRingEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    TARGET_EFFECT_GUID("target_effect_guid", "", "Config", AttributeType.EFFECT_GUID),
    /**
     * A size of 1 with the default thickness of 1 gives a Manhattan band of 0 to 2, which takes in
     * the center tile.
     */
    RING_SIZE_TILES("ring_tile_size", "1", "Config", AttributeType.INTEGER),
    RING_THICKNESS_TILES("ring_thickness_tiles", "1", "Config", AttributeType.INTEGER),
    IS_SOURCE_TO_DEST("is_source_to_dest", "true", "Config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String def;

    PatternDirectionalRingEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    PatternDirectionalRingEffectIniField(String key, String def, String set, AttributeType type) {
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

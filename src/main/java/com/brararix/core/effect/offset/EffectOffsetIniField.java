/*
 * Lists the config keys of the offset effect, each with the string default used when the parameter
 * map lacks that key. getKey gives the map key and getDefault gives the fallback text. The first
 * constant borrows its key and default from the shared standard tile-effect field, so every effect
 * stores its name under the same key.
 */
package com.brararix.core.effect.offset;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EffectOffsetIniField implements ConfigKey
{
    /**
     * Delegates to the shared standard field so that this key and its default stay identical to
     * the common tile effect name entry.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    // ################## Config ##################
    TARGET_EFFECT_NAME("target_effect_name", "", "config", AttributeType.EFFECT_GUID),
    /**
     * EffectOffset parses these with a literal 0L fallback, so changing the "0" default here does
     * not change its behaviour.
     */
    SOURCE_OFFSET_TILE_X("src_offset_tile_x", "0", "config", AttributeType.LONG),
    SOURCE_OFFSET_TILE_Y("src_offset_tile_y", "0", "config", AttributeType.LONG),
    DESTINATION_OFFSET_TILE_X("dest_offset_tile_x", "0", "config", AttributeType.LONG),
    DESTINATION_OFFSET_TILE_Y("dest_offset_tile_y", "0", "config", AttributeType.LONG),
    // ################## Options ##################
    IS_ONLY_USE_SOURCE("is_only_use_source", "false", "options", AttributeType.BOOLEAN),
    IS_ONLY_USE_TARGET("is_only_use_target", "false", "options", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Copies all four values from the standard field into the main constructor.
     */
    EffectOffsetIniField(StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    EffectOffsetIniField(String key, String defaultValue, String section, AttributeType valueType) {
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

/*
 * Supplies the keys and default strings that CameraSetXyzEffect parses as longs. Chunk defaults
 * are "0" and local defaults are "32". An empty configuration therefore aims at tile (32, 32) of
 * chunk (0, 0) at depth 0.
 */
package com.brararix.core.effect.view;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** .ini field names for CameraSetXyzEffect.
 */
public enum CameraSetXyzIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    CHUNK_X("chunk_x", "0", "config", AttributeType.LONG),
    CHUNK_Y("chunk_y", "0", "config", AttributeType.LONG),
    CHUNK_Z("chunk_z", "0", "config", AttributeType.LONG),
    /**
     * String.valueOf(32) yields "32", the middle of the 0..63 range that loadParams clamps to.
     */
    LOCAL_X("local_x", String.valueOf(32), "config", AttributeType.LONG),
    LOCAL_Y("local_y", String.valueOf(32), "config", AttributeType.LONG),
    ;

    private final String headerString;
    private final String defaultString;

    CameraSetXyzIniField(final StandardTileEffectIniField standardField) {
        this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
    }

    CameraSetXyzIniField(final String header, final String defaultString, final String section, final AttributeType attributeType) {
        this.headerString = header;
        this.defaultString = defaultString;
    }

    @Override
    public String getKey() {
        return headerString;
    }

    @Override
    public String getDefault() {
        return defaultString;
    }
}

/*
 * Lists the ini keys that CameraCenterEffect reads, each with the default string its loadParams
 * falls back on. Both offsets default to "0", so without them the camera centers exactly on the
 * tile.
 */
package com.brararix.core.effect.view;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** .ini field names for CameraCenterEffect.
 */
public enum CameraCenterEffectIniField implements ConfigKey {
    /**
     * Takes the shared name key and its default from StandardTileEffectIniField through the
     * delegating constructor.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    WORLD_OFFSET_X("world_offset_x", "0", "config", AttributeType.FLOAT),
    WORLD_OFFSET_Y("world_offset_y", "0", "config", AttributeType.FLOAT),
    ;

    private final String headerString;
    private final String defaultString;

    CameraCenterEffectIniField(final StandardTileEffectIniField standardField) {
        this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
    }

    CameraCenterEffectIniField(final String header, final String defaultString, final String section, final AttributeType attributeType) {
        this.headerString = header;
        this.defaultString = defaultString;
    }

    /**
     * loadParams looks up values in its map by this header string, for example "world_offset_x".
     */
    @Override
    public String getKey() {
        return headerString;
    }

    @Override
    public String getDefault() {
        return defaultString;
    }
}

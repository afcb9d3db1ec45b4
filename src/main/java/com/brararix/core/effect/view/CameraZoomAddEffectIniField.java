/*
 * Gives the key and default string for CameraZoomAddEffect's zoom delta, plus the shared name key.
 */
package com.brararix.core.effect.view;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** .ini field names for CameraZoomAddEffect.
 */
public enum CameraZoomAddEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The header is "camera_delta_z", in a different word order from the constant name, so config
     * files need that spelling.
     */
    DELTA_CAMERA_Z("camera_delta_z", "5", "config", AttributeType.FLOAT),
    ;

    private final String headerString;
    private final String defaultString;

    CameraZoomAddEffectIniField(final StandardTileEffectIniField standardField) {
        this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
    }

    CameraZoomAddEffectIniField(final String header, final String defaultString, final String section, final AttributeType attributeType) {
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

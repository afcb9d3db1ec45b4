/*
 * Defines the keys and default strings for CameraLerpToZoomEffect. Values are matched in the
 * parameter map by header string, such as "zoom" and "duration".
 */
package com.brararix.core.effect.view;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** .ini field names for CameraLerpToZoomEffect.
 */
public enum CameraLerpToZoomIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * "5" is the zoom fallback passed to parseDoubleWithFallback in loadParams.
     */
    ZOOM("zoom", "5", "config", AttributeType.DOUBLE),
    DURATION("duration", "100", "config", AttributeType.LONG),
    ;

    private final String headerString;
    private final String defaultString;

    CameraLerpToZoomIniField(final StandardTileEffectIniField standardField) {
        this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
    }

    CameraLerpToZoomIniField(final String header, final String defaultString, final String section, final AttributeType attributeType) {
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

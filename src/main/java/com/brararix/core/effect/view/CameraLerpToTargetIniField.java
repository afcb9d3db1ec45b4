/*
 * Holds the keys and default strings that CameraLerpToTargetEffect parses. TILE_EFFECT_NAME is
 * taken from the shared standard field; the other two keys belong to this effect only.
 */
package com.brararix.core.effect.view;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** .ini field names for CameraLerpToTargetEffect.
 */
public enum CameraLerpToTargetIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The default string is "false", so without this key the pan goes to the target tile.
     */
    IS_GO_TO_SOURCE("is_go_to_source", "false", "config", AttributeType.BOOLEAN),
    /**
     * "100" is the fallback passed to parseLongWithFallback in loadParams.
     */
    DURATION("duration", "100", "config", AttributeType.LONG),
    ;

    private final String headerString;
    private final String defaultString;

    CameraLerpToTargetIniField(final StandardTileEffectIniField standardField) {
        this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
    }

    CameraLerpToTargetIniField(final String header, final String defaultString, final String section, final AttributeType attributeType) {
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

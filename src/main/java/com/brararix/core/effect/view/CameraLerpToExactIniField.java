/*
 * Names the ini keys that CameraLerpToExactEffect reads. The coordinate keys are "world_x" and
 * "world_y", not the constant names, so config files must use those header strings.
 */
package com.brararix.core.effect.view;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** .ini field names for CameraLerpToExactEffect.
 */
public enum CameraLerpToExactIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    WORLD_EXACT_X("world_x", "0", "config", AttributeType.FLOAT),
    WORLD_EXACT_Y("world_y", "0", "config", AttributeType.FLOAT),
    /**
     * Only this default is passed as a fallback by the effect. Editing the coordinate defaults
     * here does not change parsing, because loadParams uses a literal 0 for them.
     */
    DURATION("duration", "100", "config", AttributeType.LONG),
    ;

    private final String headerString;
    private final String defaultString;

    CameraLerpToExactIniField(final StandardTileEffectIniField standardField) {
        this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
    }

    CameraLerpToExactIniField(final String header, final String defaultString, final String section, final AttributeType attributeType) {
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

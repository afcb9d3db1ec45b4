/*
 * Declares the keys and default strings that CameraShakeEffect looks up in its parameter map. The
 * shake length uses the key "shake_duration_ms"; the name key comes from the shared standard
 * field.
 */
package com.brararix.core.effect.view;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** .ini field names for CameraShakeEffect.
 */
public enum CameraShakeEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * With a default of "100", a missing key still produces a shake, because the effect skips only
     * durations of 0 or less.
     */
    SHAKE_DURATION_MS("shake_duration_ms", "100", "config", AttributeType.LONG),
    ;

    private final String headerString;
    private final String defaultString;

    CameraShakeEffectIniField(final StandardTileEffectIniField standardField) {
        this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
    }

    CameraShakeEffectIniField(final String header, final String defaultString, final String section, final AttributeType attributeType) {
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

/*
 * Lists the config keys FireSpreadAdjacentEffect reads: the shared tile effect name from
 * StandardTileEffectIniField, the on-fire requirement flag defaulting to true, and the guid of the
 * event to schedule, defaulting to empty.
 */
package com.brararix.core.effect.fire;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum FireSpreadAdjacentEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    IS_REQURE_NOT_ON_FIRE("is_require_not_on_fire", "true", "config", AttributeType.BOOLEAN),
    EVENT_TO_RUN("event_to_run", "", "config", AttributeType.EVENT_GUID)
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Passes on the shared field's four values, of which only the key and the default are stored.
     */
    FireSpreadAdjacentEffectIniField(StandardTileEffectIniField manual) {
        this(manual.getKey(), manual.getDefault(), manual.getSection(), manual.getValueType());
    }

    FireSpreadAdjacentEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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

/*
 * Lists the config keys EventRunEffect reads, each with its default: the shared tile effect name
 * taken from StandardTileEffectIniField, and the event guid, which defaults to empty.
 */
package com.brararix.core.effect.event;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EventRunEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    EVENT_GUID("event_guid", "", "config", AttributeType.EVENT_GUID)
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Passes on the shared field's key, default, section and type, although only the key and the
     * default are stored.
     */
    EventRunEffectIniField(StandardTileEffectIniField manual) {
        this(manual.getKey(), manual.getDefault(), manual.getSection(), manual.getValueType());
    }

    EventRunEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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

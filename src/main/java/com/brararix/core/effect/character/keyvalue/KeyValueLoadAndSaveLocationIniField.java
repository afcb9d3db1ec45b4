/*
 * Lists the configuration keys and default values for the location save/load effect, and reuses
 * the standard effect-name entry for the first constant.
 */
package com.brararix.core.effect.character.keyvalue;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum KeyValueLoadAndSaveLocationIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The defaults name the teleport_x, teleport_y and teleport_z stats. is_save_location defaults
     * to "true", matching the fallback in the effect's loadParams.
     */
    X_KEY("x_key", "teleport_x", "config", AttributeType.KEY_VALUE_KEY_WITH_CUSTOM),
    Y_KEY("y_key", "teleport_y", "config", AttributeType.KEY_VALUE_KEY_WITH_CUSTOM),
    Z_KEY("z_key", "teleport_z", "config", AttributeType.KEY_VALUE_KEY_WITH_CUSTOM),
    IS_SAVE_LOCATION("is_save_location", "true", "config", AttributeType.BOOLEAN),
    ON_FAIL_EFFECT("on_fail_effect", "", "config", AttributeType.EFFECT_GUID),
    ON_FAIL_EVENT("on_fail_event", "", "config", AttributeType.EVENT_GUID);

    private final String key;
    private final String defaultValue;

    /**
     * Copies the key and default from the shared standard field, so the name entry matches that of
     * other effects.
     */
    KeyValueLoadAndSaveLocationIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Only the key and the default are kept; getKey and getDefault return them.
     */
    KeyValueLoadAndSaveLocationIniField(String key, String defaultValue, String section, AttributeType valueType) {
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

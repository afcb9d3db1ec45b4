/*
 * Configuration keys and defaults for EphemeraSpawnKeyValueText. Its float and long settings are
 * parsed by ParseUtil with these defaults as fallbacks, while KEY_VALUE, TEXT_COLOR,
 * EPHEMERA_LAYER and the two trigger fields are read raw from the map.
 */
package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EphemeraSpawnKeyValueTextIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    KEY_VALUE(
            "key_value", "character_name", "config", AttributeType.KEY_VALUE_KEY_WITH_CUSTOM
    ),
    /**
     * When Color.parse returns null, the effect draws in Color.WHITE rather than falling back to
     * this string.
     */
    TEXT_COLOR(
            "text_color", "0xffffffff", "config", AttributeType.COLOR
    ),
    CHARACTER_WIDTH(
            "char_tile_width", "0.1", "config", AttributeType.FLOAT
    ),
    CHARACTER_HEIGHT(
            "char_tile_height", "0.1", "config", AttributeType.FLOAT
    ),
    /**
     * Must be zero or more, because applySingle refuses a negative lifetime with a logged error.
     */
    LIFE_TIME_MS(
            "life_time_ms", "1000", "config", AttributeType.LONG
    ),
    EPHEMERA_LAYER(
            "ephemera_layer", "Foreground Effect", "config", AttributeType.EPHEMERA_LAYER_NAME
    ),
    /**
     * Added to every character's x position after the text has been centred.
     */
    PIXEL_OFF_X(
            "tile_off_x", "0", "config", AttributeType.FLOAT
    ),
    PIXEL_OFF_Y(
            "tile_off_y", "0", "config", AttributeType.FLOAT
    ),
    TRIGGER_TYPE(
            "trigger_type", "onClick", "config", AttributeType.TRIGGER_TYPE
    ),
    TRIGGER_EVENT(
            "trigger_event", "", "config", AttributeType.EVENT_GUID
    )
    ;

    private final String key;
    private final String defaultValue;

    EphemeraSpawnKeyValueTextIniField(final String keyName, final String defaultValue, final String categoryName, final AttributeType attributeType) {
        this.key = keyName;
        this.defaultValue = defaultValue;
    }

    EphemeraSpawnKeyValueTextIniField(final StandardTileEffectIniField standardField) {
        this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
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

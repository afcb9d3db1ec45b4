/*
 * Lists the configuration keys and default strings that the character text effect reads in
 * loadParams.
 */
package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EphemeraSpawnCharacterTextEffectIniField implements ConfigKey {

    /** The name of the tile effect */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * The default is empty, and an empty text makes applySingle log an error and spawn nothing.
     */
    TEXT("text", "", "config", AttributeType.STRING),

    TEXT_COLOR("text_color", "0xffffffff", "config", AttributeType.COLOR),

    /**
     * The width sets each letter's size and also the spacing between letters, so with the default
     * 0.1 a five-letter text spans 0.5.
     */
    CHARACTER_WIDTH("char_tile_width", "0.1", "config", AttributeType.FLOAT),

    CHARACTER_HEIGHT("char_tile_height", "0.1", "config", AttributeType.FLOAT),

    /**
     * The default is 1000; a negative value is refused when the text is spawned.
     */
    LIFE_TIME_MS("life_time_ms", "1000", "config", AttributeType.LONG),

    EPHEMERA_LAYER("ephemera_layer", "Foreground Effect", "config", AttributeType.EPHEMERA_LAYER_NAME),

    /**
     * The constant PIXEL_OFF_X reads the key tile_off_x, and its value is added to every letter's
     * centred horizontal position.
     */
    PIXEL_OFF_X("tile_off_x", "0", "config", AttributeType.FLOAT),

    /**
     * The value is passed unchanged to every letter as its vertical offset.
     */
    PIXEL_OFF_Y("tile_off_y", "0", "config", AttributeType.FLOAT),

    TRIGGER_TYPE("trigger_type", "onClick", "config", AttributeType.TRIGGER_TYPE),

    TRIGGER_EVENT("trigger_event", "", "config", AttributeType.EVENT_GUID),

    ;

    private final String key;
    private final String defaultValue;

    EphemeraSpawnCharacterTextEffectIniField(final StandardTileEffectIniField fromStd) {
        this(fromStd.getKey(), fromStd.getDefault(), fromStd.getSection(), fromStd.getValueType());
    }

    /**
     * Only the key and default are kept in fields; getKey and getDefault return them to the
     * loader.
     */
    EphemeraSpawnCharacterTextEffectIniField(final String key, final String defaultValue, final String section, final AttributeType type) {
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

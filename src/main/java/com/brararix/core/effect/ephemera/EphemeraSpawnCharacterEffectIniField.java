package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Config keys for the spawn effect. Only key and default are stored; the section and attribute
 * type are accepted and dropped. With both alive limits left at -1, the effect refuses to spawn.
 * The default dynamic radius of 1 is raised to 2 on load. With is_allow_multiple false, duplicates
 * are found per character within the layer by the effect's guid.
 */
public enum EphemeraSpawnCharacterEffectIniField implements ConfigKey {

    /** The name of the tile effect */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /** The ephemera definition to spawn */
    EPHEMERA_DEFINITION_NAME("ephemera_name", "", "config", AttributeType.EPHEMERA_NAME),

    /** The layer to add the ephemera effect to */
    EPHEMERA_LAYER("ephemera_layer", "Foreground Effect", "config", AttributeType.EPHEMERA_LAYER_NAME),

    /** Is this ephemera a light sink */
    IS_LIGHT_SINK("is_light_sink", "true", "config", AttributeType.BOOLEAN),

    /** Is this ephemera a light source; enables the light settings below */
    IS_LIGHT_SOURCE("is_light_source", "false", "config", AttributeType.BOOLEAN),

    /** The desired brightness for the source light */
    SOURCE_BRIGHTNESS("source_brightness", "1", "light", AttributeType.DOUBLE),

    /** The desired radius for the source light */
    SOURCE_RADIUS_TILES("source_distance_tiles", "3", "light", AttributeType.LIGHT_RADIUS_TILES),

    /** The color for the source light */
    SOURCE_LIGHT_SOURCE_COLOR("source_light_color", "0xffffffff", "light", AttributeType.COLOR),

    /** The desired brightness if dynamic */
    DYNAMIC_BRIGHTNESS("dynamic_brightness", "4", "light", AttributeType.DOUBLE),

    /** The desired radius for the dynamic light */
    DYNAMIC_RADIUS_TILES("dynamic_distance_tiles", "1", "light", AttributeType.LIGHT_RADIUS_TILES),

    /** The color for the dynamic light */
    DYNAMIC_LIGHT_SOURCE_COLOR("dynamic_light_color", "0xffffffff", "light", AttributeType.COLOR),

    /** The transition for the source light to the dynamic */
    LIGHT_TRANSITION("light_transition", "smooth", "light", AttributeType.TRANSITION),

    /**
     * Transition time in ms, read only when is_light_source is true; otherwise the effect uses 0.
     */
    LIGHT_TRANISITION_MS("light_transition_time_ms", "200", "light", AttributeType.LONG),

    /** How long the ephemera stays alive in ms, negative for no time limit */
    ALIVE_FOR_TIME_MS("alive_for_time_ms", "-1", "config", AttributeType.LONG),

    /** How many turns the ephemera stays alive, negative for no turn limit */
    ALIVE_FOR_TURNS("alive_for_turns", "-1", "config", AttributeType.LONG),

    /** The trigger the effect, it default to on click */
    TRIGGER_TYPE("trigger_type", "onClick", "config", AttributeType.TRIGGER_TYPE),

    /** Event to fire when triggered, may be blank */
    TRIGGER_EVENT("trigger_event", "", "config", AttributeType.EVENT_GUID),

    /** Event to fire on each turn update */
    PER_TURN_EVENT("per_turn_event", "", "config", AttributeType.EVENT_GUID),

    /** Is it okay to allow multiple instances of this ephemera on a character? */
    IS_ALLOW_DUPLICATES("is_allow_multiple", "false", "config", AttributeType.BOOLEAN),

    /** Is this ephemera always visible */
    IS_ALWAYS_VISIBLE("is_always_visible", "false", "config", AttributeType.BOOLEAN),

    /** Is this an ephemera that lives forever? */
    IS_FOREVER("is_forever", "false", "config", AttributeType.BOOLEAN),

    ;

    private final String key;
    private final String defaultValue;

    EphemeraSpawnCharacterEffectIniField(final StandardTileEffectIniField fromStd) {
        this(fromStd.getKey(), fromStd.getDefault(), fromStd.getSection(), fromStd.getValueType());
    }

    EphemeraSpawnCharacterEffectIniField(final String key, final String defaultValue, final String section, final AttributeType type) {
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

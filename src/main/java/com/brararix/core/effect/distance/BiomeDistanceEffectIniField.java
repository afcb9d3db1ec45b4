/*
 * Declares the configuration keys that BiomeDistanceEffect reads: a shared name key, four boolean
 * flags, and an effect list and an event list for each of rings zero to six. Each constant holds a
 * key string and a default string, and BiomeDistanceEffect passes getKey to its params map and
 * getDefault to its boolean parser. Section labels and value types are passed to the constructor
 * with each constant but are not kept.
 */
package com.brararix.core.effect.distance;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum BiomeDistanceEffectIniField implements ConfigKey {
    /**
     * Reuses the standard name field's key and default, so this key matches the one other effects
     * use.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    IS_USE_PLAYER(
            "is_use_player_for_distance",
            "true",
            "config",
            AttributeType.BOOLEAN
    ),
    /**
     * With both this and IS_USE_PLAYER defaulting to "true", the target is only used for distance
     * when the player flag is set to false.
     */
    IS_USE_TARGET(
            "is_use_target_for_distance",
            "true",
            "config",
            AttributeType.BOOLEAN
    ),
    IS_RUN_REVERSED(
            "is_run_reversed",
            "false",
            "config",
            AttributeType.BOOLEAN
    ),
    /**
     * The default "true" means a freshly loaded effect stays inactive at non-negative origin
     * depths.
     */
    IS_ONLY_RUN_AT_NEGATIVE_DEPTHS(
            "is_only_run_at_negative_depths",
            "true",
            "config",
            AttributeType.BOOLEAN
    ),
    /**
     * Each ring pairs an orderable effect list with an event list; ring six also receives every
     * rounded distance above five.
     */
    RING_ZERO_EFFECTS(
            "ring_zero_effects",
            "",
            "ring 0",
            AttributeType.EFFECT_LIST_ORDERABLE
    ),
    RING_ZERO_EVENTS(
            "ring_zero_events",
            "",
            "ring 0",
            AttributeType.EVENT_LIST
    ),
    RING_ONE_EFFECTS(
            "ring_one_effects",
            "",
            "ring 1",
            AttributeType.EFFECT_LIST_ORDERABLE
    ),
    RING_ONE_EVENTS(
            "ring_one_events",
            "",
            "ring 1",
            AttributeType.EVENT_LIST
    ),
    RING_TWO_EFFECTS(
            "ring_two_effects",
            "",
            "ring 2",
            AttributeType.EFFECT_LIST_ORDERABLE
    ),
    RING_TWO_EVENTS(
            "ring_two_events",
            "",
            "ring 2",
            AttributeType.EVENT_LIST
    ),
    RING_THREE_EFFECTS(
            "ring_three_effects",
            "",
            "ring 3",
            AttributeType.EFFECT_LIST_ORDERABLE
    ),
    RING_THREE_EVENTS(
            "ring_three_events",
            "",
            "ring 3",
            AttributeType.EVENT_LIST
    ),
    RING_FOUR_EFFECTS(
            "ring_four_effects",
            "",
            "ring 4",
            AttributeType.EFFECT_LIST_ORDERABLE
    ),
    RING_FOUR_EVENTS(
            "ring_four_events",
            "",
            "ring 4",
            AttributeType.EVENT_LIST
    ),
    RING_FIVE_EFFECTS(
            "ring_five_effects",
            "",
            "ring 5",
            AttributeType.EFFECT_LIST_ORDERABLE
    ),
    RING_FIVE_EVENTS(
            "ring_five_events",
            "",
            "ring 5",
            AttributeType.EVENT_LIST
    ),
    RING_SIX_EFFECTS(
            "ring_six_effects",
            "",
            "ring 6",
            AttributeType.EFFECT_LIST_ORDERABLE
    ),
    RING_SIX_EVENTS(
            "ring_six_events",
            "",
            "ring 6",
            AttributeType.EVENT_LIST
    ),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Copies all four values from the standard field, so the two enums stay in step for the name
     * key.
     */
    BiomeDistanceEffectIniField(final StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Section and value type are accepted but dropped; only the key and default are readable
     * through this enum.
     */
    BiomeDistanceEffectIniField(final String key, final String defaultValue, final String section, final AttributeType valueType) {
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

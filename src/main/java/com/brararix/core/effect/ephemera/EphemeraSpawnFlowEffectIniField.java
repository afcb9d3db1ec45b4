/*
 * Lists the configuration keys that EphemeraSpawnFlowEffect reads, each paired with the default
 * string it passes as the fallback to ParseUtil. TILE_EFFECT_NAME takes its key and default from
 * the shared standard field.
 */
package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EphemeraSpawnFlowEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * loadParams reads this key and EPHEMERA_LAYER straight from the map, so it never applies the
     * defaults given here.
     */
    EPHEMERA_DEFINITION_NAME(
            "ephemera_name", "", "config", AttributeType.EPHEMERA_NAME
    ),
    EPHEMERA_LAYER(
            "ephemera_layer", "Foreground Effect", "config", AttributeType.EPHEMERA_LAYER_NAME
    ),
    IS_FILL_CENTER(
            "is_fill_center", "true", "Config", AttributeType.BOOLEAN
    ),
    RADIUS_TILE_SIZE(
            "radius_tile_size", "2", "Config", AttributeType.DOUBLE
    ),
    ON_DEATH_PER_TILE_EFFECTS(
            "on_death_per_tile_effects", "", "config", AttributeType.EFFECT_LIST_ORDERABLE
    ),
    ON_BIRTH_PER_TILE_EFFECTS(
            "on_birth_per_tile_effects", "", "config", AttributeType.EFFECT_LIST_ORDERABLE
    ),
    ALIVE_FOR_TIME_MS(
            "alive_for_time_ms", "200", "config", AttributeType.LONG
    ),
    /**
     * The stored key is delay_birth_ms. The value is multiplied by each tile's whole-number
     * distance rank, so the default of 100 spaces the rings 100 ms apart.
     */
    DELAY_LIFE_BY_DISTANCE_MS(
            "delay_birth_ms", "100", "config", AttributeType.LONG
    ),
    IS_ALWAYS_VISIBLE(
            "is_always_visible", "false", "config", AttributeType.BOOLEAN
    ),
    ;

    private final String key;
    private final String defaultValue;

    EphemeraSpawnFlowEffectIniField(final String keyName, final String defaultValue, final String categoryName, final AttributeType attributeType) {
        this.key = keyName;
        this.defaultValue = defaultValue;
    }

    EphemeraSpawnFlowEffectIniField(final StandardTileEffectIniField standardField) {
        // Forwards the standard field's key, default, section and value type to the main
        // constructor.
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

/*
 * Names the configuration keys of EphemeraSpawnFlowVisibleEffect together with the default strings
 * it passes to ParseUtil as fallbacks. TILE_EFFECT_NAME takes both its key and its default from
 * the standard field.
 */
package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EphemeraSpawnFlowVisibleIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * Both this key and EPHEMERA_LAYER are read raw by loadParams, so their defaults here are
     * never applied there.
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
     * Stored under delay_birth_ms and multiplied by each tile's distance rank; the default 100
     * puts neighbouring rings 100 ms apart.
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

    EphemeraSpawnFlowVisibleIniField(final String keyName, final String defaultValue, final String categoryName, final AttributeType attributeType) {
        this.key = keyName;
        this.defaultValue = defaultValue;
    }

    EphemeraSpawnFlowVisibleIniField(final StandardTileEffectIniField standardField) {
        // Delegates to the four-argument constructor using the standard field's key, default,
        // section and value type.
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

/*
 * Lists the configuration keys, with their default strings, that the ephemera kill effect reads in
 * loadParams.
 */
package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EphemeraKillCharacterEphemeraEffectIniField implements ConfigKey {


    /** The name of the tile effect */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /** The spawn ephemera effect whose ephemera is removed */
    EPHEMERA_DEFINITION_NAME("ephemera_effect_name", "", "config", AttributeType.EPHEMERA_SPAWN_EFFECT),

    ;

    private final String key;
    private final String defaultValue;

    /**
     * Takes the key and default from the shared standard tile effect field, so the effect name
     * entry uses the same key as other effects.
     */
    EphemeraKillCharacterEphemeraEffectIniField(final StandardTileEffectIniField fromStd) {
        this(fromStd.getKey(), fromStd.getDefault(), fromStd.getSection(), fromStd.getValueType());
    }

    /**
     * Only the key and default are kept in fields; getKey and getDefault hand them to the
     * parameter loading code.
     */
    EphemeraKillCharacterEphemeraEffectIniField(final String key, final String defaultValue, final String section, final AttributeType type) {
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

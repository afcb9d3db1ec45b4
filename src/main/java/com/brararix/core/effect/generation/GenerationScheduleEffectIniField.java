/*
 * Lists the configuration keys for the generation scheduling effect: the shared effect name and
 * three chunk deltas. Each delta defaults to "0" and is typed as LONG. Only the key and default
 * are kept in fields and returned through ConfigKey.
 */
package com.brararix.core.effect.generation;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum GenerationScheduleEffectIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The default string "0" matches the 0L fallback GenerationScheduleEffect uses when a delta
     * parameter cannot be read.
     */
    DELTA_X("delta_chunk_x",
            "0",
            "config",
            AttributeType.LONG),
    DELTA_Y("delta_chunk_y",
            "0",
            "config",
            AttributeType.LONG),
    DELTA_Z("delta_chunk_z",
            "0",
            "config",
            AttributeType.LONG),
    ;

    private final String key;
    private final String defaultValue;

    GenerationScheduleEffectIniField(final StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    GenerationScheduleEffectIniField(final String key,
                          final String defaultValue,
                          final String section,
                          final AttributeType clazz)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getDefault()
    {
        return defaultValue;
    }
}

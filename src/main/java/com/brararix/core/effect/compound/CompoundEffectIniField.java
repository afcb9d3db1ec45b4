/*
 * Lists the configuration keys of the compound effect: the shared effect name, an orderable effect
 * list defaulting to an empty string, and a boolean reversal flag defaulting to "false". Only the
 * key string and default are kept from each constructor call.
 */
package com.brararix.core.effect.compound;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Effect Fields:
 * <ul>
 *     <li>
 *         {@link CompoundEffectIniField#TILE_EFFECT_NAME}
 *     </li>
 *     <li>
 *         {@link CompoundEffectIniField#EFFECTS}
 *     </li>
 *     <li>
 *         {@link CompoundEffectIniField#IS_REVERSED}
 *     </li>
 * </ul>
 */
public enum CompoundEffectIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * Decoded by ListCodec in CompoundEffect.loadParams; the decoded order is the order in which
     * the child effects run.
     */
    EFFECTS("effect_list", "", "config", AttributeType.EFFECT_LIST_ORDERABLE),

    /**
     * When true, CompoundEffect swaps origin and setup before running its children.
     */
    IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN)
    ;

    private final String key;

    private final String defaultValue;

    CompoundEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    CompoundEffectIniField(String key, String defaultValue,
                           String section, AttributeType type)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey(){
        return key;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }
}

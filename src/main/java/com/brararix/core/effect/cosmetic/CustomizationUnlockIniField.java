/*
 * Lists the configuration keys of the customization unlock effect: the shared effect name, the
 * customization identifier (default empty) and a boolean log flag defaulting to "true". Only each
 * key string and default are stored; the section and value type given to the constructor are
 * dropped.
 */
package com.brararix.core.effect.cosmetic;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Effect Fields:
 * <ul>
 *     <li>
 *         {@link CustomizationUnlockIniField#TILE_EFFECT_NAME}
 *     </li>
 *     <li>
 *         {@link CustomizationUnlockIniField#CUSTOMIZATION}
 *     </li>
 *     <li>
 *         {@link CustomizationUnlockIniField#IS_LOG}
 *     </li>
 * </ul>
 */
public enum CustomizationUnlockIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * Read as-is by CustomizationUnlockEffect and looked up as a slot item when the effect is
     * applied.
     */
    CUSTOMIZATION("customization","", "config", AttributeType.CUSTOMIZATION_DEFINITION),

    /**
     * Its default string also serves as the parse fallback in
     * CustomizationUnlockEffect.loadParams.
     */
    IS_LOG("is_log","true", "config", AttributeType.BOOLEAN)
    ;

    private final String key;

    private final String defaultValue;

    CustomizationUnlockIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    CustomizationUnlockIniField(String key, String defaultValue,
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

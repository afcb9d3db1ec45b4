/*
 * Lists the configuration keys of the cosmetic unlock effect: the shared effect name, the cosmetic
 * identifier (default empty) and a boolean log flag defaulting to "true". The section and value
 * type passed to the constructor are not kept.
 */
package com.brararix.core.effect.cosmetic;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Effect Fields:
 * <ul>
 *     <li>
 *         {@link CosmeticUnlockIniField#TILE_EFFECT_NAME}
 *     </li>
 *     <li>
 *         {@link CosmeticUnlockIniField#COSMETIC}
 *     </li>
 *     <li>
 *         {@link CosmeticUnlockIniField#IS_LOG}
 *     </li>
 * </ul>
 */
public enum CosmeticUnlockIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * Read as-is by CosmeticUnlockEffect and looked up as a layered item when the effect is
     * applied.
     */
    COSMETIC("cosmetic","", "config", AttributeType.COSMETIC_DEFINITION),

    /**
     * Its default string also serves as the parse fallback in CosmeticUnlockEffect.loadParams.
     */
    IS_LOG("is_log","true", "config", AttributeType.BOOLEAN)
    ;

    private final String key;

    private final String defaultValue;

    CosmeticUnlockIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    CosmeticUnlockIniField(String key, String defaultValue,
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

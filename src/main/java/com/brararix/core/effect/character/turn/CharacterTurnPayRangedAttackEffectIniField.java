/*
 * Lists the configuration keys of the ranged-attack turn payment effect, which has just the shared
 * effect-name key. Its key string and default are copied from the matching
 * StandardTileEffectIniField constant. The section and value type passed to the four-argument
 * constructor are accepted but not kept, so only getKey and getDefault expose data.
 */
package com.brararix.core.effect.character.turn;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Effect Fields:
 * <ul>
 *     <li>
 *         {@link CharacterTurnPayRangedAttackEffectIniField#TILE_EFFECT_NAME}
 *     </li>
 * </ul>
 */
public enum CharacterTurnPayRangedAttackEffectIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME);

    private final String key;

    private final String defaultValue;

    /**
     * Delegates to the full constructor with the shared field's key, default, section and type, so
     * the name key stays identical across effects.
     */
    CharacterTurnPayRangedAttackEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    CharacterTurnPayRangedAttackEffectIniField(String key, String defaultValue,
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

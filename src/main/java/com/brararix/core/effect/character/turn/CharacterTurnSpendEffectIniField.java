/*
 * Lists the configuration keys of the turn-spend effect: the shared effect name, a double turn
 * cost defaulting to "0", and a boolean delay flag defaulting to "false". Only the key string and
 * default are stored; the section and value type given to the constructor are dropped.
 */
package com.brararix.core.effect.character.turn;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Effect Fields:
 * <ul>
 *     <li>
 *         {@link CharacterTurnSpendEffectIniField#TILE_EFFECT_NAME}
 *     </li>
 *     <li>
 *         {@link CharacterTurnSpendEffectIniField#TURN_COST}
 *     </li>
 *     <li>
 *         {@link CharacterTurnSpendEffectIniField#IS_DELAY_TURN_IF_PLAYER}
 *     </li>
 * </ul>
 */
public enum CharacterTurnSpendEffectIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * The default "0" matches the zero check in CharacterTurnSpendEffect.applySingle, so an unset
     * cost makes the effect do nothing.
     */
    TURN_COST("turn_cost","0", "config", AttributeType.DOUBLE),

    /**
     * The key string is is_delay_if_player, not the constant's name, so configuration files must
     * use that spelling.
     */
    IS_DELAY_TURN_IF_PLAYER("is_delay_if_player","false", "config", AttributeType.BOOLEAN);

    private final String key;

    private final String defaultValue;

    CharacterTurnSpendEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    CharacterTurnSpendEffectIniField(String key, String defaultValue,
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

/*
 * Adds a configured amount, which may be negative, to the speed modifier of the character found at
 * a tile, and can end the turn when that character is the player. loadParams parses the amount and
 * the delay flag into fields that applySingle reads, so loadParams must run before applying. Until
 * then the amount is 0 and the effect does nothing.
 */
package com.brararix.core.effect.character.turn;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Increments the character's spentTurns by a configured amount (positive or negative)
 */
public class CharacterTurnSpendEffect extends TileEffectBase<CharacterTurnSpendEffectIniField> implements SingleTileEffectDefinition<CharacterTurnSpendEffectIniField>
{
    /**
     * Amount added on each apply, parsed with the fallback string "0"; zero disables the effect.
     */
    private double turnCost;
    private boolean isDelayTurnIfPlayer;

    public CharacterTurnSpendEffect()
    {
        super(CharacterTurnSpendEffect.class.getSimpleName(), "2b8a11a5-3b09-4dd1-8788-e25b16da21e7", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> attributes)
    {
        super.loadParams(attributes);

        String cost = attributes.get(CharacterTurnSpendEffectIniField.TURN_COST.getKey());
        this.turnCost = ParseUtil.parseDoubleWithFallback(cost, "0");

        this.isDelayTurnIfPlayer = ParseUtil.parseBooleanOrDefault(attributes.get(CharacterTurnSpendEffectIniField.IS_DELAY_TURN_IF_PLAYER.getKey()), false);
    }

    /**
     * The copy is a bare instance without the loaded amount or flag, so it needs its own
     * loadParams call before use.
     */
    @Override
    public TileEffectDefinition<CharacterTurnSpendEffectIniField> copy()
    {
        return new CharacterTurnSpendEffect();
    }

    @Override
    public void applySingle(GameSession2<?> gameSession, Tile origin, long depth)
    {
        // A zero cost returns before the character lookup, so neither the modifier nor the turn
        // end is touched.
        if(turnCost == 0) return;

        CharacterBase character = TileEffectBase.findCharacterAt(gameSession, origin, depth);
        if(character == null) return;

        character.setSpeedModifier(character.getSpeedModifier() + turnCost);

        // Needs both the flag and a player character; for example turn_cost 1.5 with the flag on
        // adds 1.5 to the player's modifier and then schedules the turn end.
        if(isDelayTurnIfPlayer && character.isPlayer()){
            gameSession.getUpdateCycle().scheduleTurnEnd();
        }
    }
}

package com.brararix.core.effect.character.turn;

import app.geometry.Tile;
import app.game.session.GameSession2;
import app.metrics.entry.CombatStat;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Directly increments the spentTurns by the character's RANGED_ATTACK_TURN_COST value
 */
public class CharacterTurnPayRangedAttackEffect extends TileEffectBase<CharacterTurnPayRangedAttackEffectIniField> implements SingleTileEffectDefinition<CharacterTurnPayRangedAttackEffectIniField>
{
    public CharacterTurnPayRangedAttackEffect()
    {
        super(CharacterTurnPayRangedAttackEffect.class.getSimpleName(), "96ab1956-291f-4ac3-a854-6359d214c1e1", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public TileEffectDefinition<CharacterTurnPayRangedAttackEffectIniField> copy()
    {
        // This class loads no parameters, so a new instance is a full copy.
        return new CharacterTurnPayRangedAttackEffect();
    }

    @Override
    public void applySingle(GameSession2<?> gameSession, Tile origin, long depth)
    {
        CharacterBase character = TileEffectBase.findCharacterAt(gameSession, origin, depth);
        // If no character is found at the resolved tile, there is nothing to charge and the effect
        // does nothing.
        if(character == null) return;

        // The cost is read from the stat calculator at apply time using the session's game
        // settings, and it is added to the existing spentTurns rather than replacing it.
        character.setSpeedModifier(
            character.getSpeedModifier() + character.getStatCalculator().windowDoubleByKey(gameSession.getWorldRandom(), CombatStat.RANGED_ATTACK_TURN_COST)
        );

    }
}

/*
 * Chooses between two branches with a single random draw; each branch names an optional effect
 * GUID and an optional event GUID. loadParams reads the four GUIDs raw and parses chance_of_one
 * with its enum default as fallback. applyDirectional runs the chosen effect immediately, then
 * schedules the chosen event with the same source tile, target tile and depth.
 */
package com.brararix.core.effect.random;

import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Picks one of two effect/event pairs at random
 */
public class RandomTwoEffect extends TileEffectBase<RandomTwoEffectIniField> implements DirectionalTileEffectDefinition<RandomTwoEffectIniField> {
    private String effectOne, effectTwo, eventOne, eventTwo;

    /**
     * Threshold for the first branch: a draw below it picks branch one, e.g. with 0.3 a draw of
     * 0.25 picks one and a draw of 0.6 picks two.
     */
    private float chanceOfOne;

    public RandomTwoEffect()
    {
        super(RandomTwoEffect.class.getSimpleName(), "bb94a020-2089-40f5-af3a-af14dd94eef9", EffectPerformType.DIRECTIONAL_TILE);

    }

    @Override
    public void loadParams(Map<String, String> keyValues)
    {
        super.loadParams(keyValues);

        // Missing keys leave these fields null, which applyDirectional treats as nothing to run
        // for that slot.
        this.effectOne = keyValues.get(RandomTwoEffectIniField.EFFECT_ONE.getKey());
        this.effectTwo = keyValues.get(RandomTwoEffectIniField.EFFECT_TWO.getKey());

        this.eventOne = keyValues.get(RandomTwoEffectIniField.EVENT_ONE.getKey());
        this.eventTwo = keyValues.get(RandomTwoEffectIniField.EVENT_TWO.getKey());

        this.chanceOfOne = ParseUtil.parseFloatWithFallback(keyValues.get(RandomTwoEffectIniField.CHANCE_OF_ONE.getKey()), RandomTwoEffectIniField.CHANCE_OF_ONE.getDefault());
    }

    @Override
    public TileEffectDefinition<RandomTwoEffectIniField> copy()
    {
        RandomTwoEffect copy = new RandomTwoEffect();
        return copy;
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile sourceTile, Tile targetTile, long depth)
    {
        String finalEffectGuid, finalEventGuid;
        // One draw decides both the effect and the event, so they always come from the same
        // branch.
        if(session.getWorldRandom().getGameRandom().nextFloat() < chanceOfOne) {
            finalEffectGuid = this.effectOne;
            finalEventGuid = this.eventOne;
        }
        else {
            finalEffectGuid = this.effectTwo;
            finalEventGuid = this.eventTwo;
        }

        // The effect runs before the event is scheduled; either may be null, so a branch with both
        // null does nothing.
        if(finalEffectGuid != null) {
            session.getEffectState().runTileEffect(session, finalEffectGuid, sourceTile, targetTile, depth);
        }

        if(finalEventGuid != null) {
            session.getEffectState().scheduleEvent(session, finalEventGuid, sourceTile, targetTile, depth);
        }
    }
}

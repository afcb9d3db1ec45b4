/*
 * Runs one tile effect chosen at random from a configured list of effect GUIDs. loadParams clears
 * the list and refills it by decoding the effect_list value with ListCodec, so a reload replaces
 * the entries rather than appending to them. applyDirectional draws an index from the session's
 * game random bounded by the list size. It passes the chosen GUID to the effect state with the
 * same tiles and depth.
 */
package com.brararix.core.effect.random;

import app.util2.ListCodec;
import app.game.session.GameSession2;
import app.geometry.Tile;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks amongst the effects defined in the INI file randomly
 */
public class RandomListEffect extends TileEffectBase<RandomListEffectIniField> implements DirectionalTileEffectDefinition<RandomListEffectIniField> {
    /**
     * The same list object is reused across loads; while it is empty, applyDirectional does
     * nothing.
     */
    private final List<String> effectList;

    public RandomListEffect()
    {
        super(RandomListEffect.class.getSimpleName(), "8370ef56-4c77-47bc-93ce-a14590692364", EffectPerformType.DIRECTIONAL_TILE);
        effectList = new ArrayList<>();
    }

    @Override
    public void loadParams(Map<String, String> keyValues)
    {
        super.loadParams(keyValues);
        effectList.clear();

        String effectStringList = keyValues.get(RandomListEffectIniField.EFFECT_LIST.getKey());
        // A missing key leaves the list empty after the clear above.
        if(effectStringList != null) effectList.addAll(ListCodec.decode(effectStringList));
    }

    @Override
    public TileEffectDefinition<RandomListEffectIniField> copy()
    {
        RandomListEffect copy = new RandomListEffect();
        return copy;
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile sourceTile, Tile targetTile, long depth)
    {
        if(effectList.isEmpty()) return;

        int randIndex = session.getWorldRandom().getGameRandom().nextInt(effectList.size());
        String effGuid = effectList.get(randIndex);
        // A null entry in the decoded list, if one occurs, skips the run for this call.
        if(effGuid == null) return;

        session.getEffectState().runTileEffect(session, effGuid, sourceTile, targetTile, depth);
    }
}

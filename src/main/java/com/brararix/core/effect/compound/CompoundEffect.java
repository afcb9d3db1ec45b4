/*
 * Runs a configured, ordered list of other effects, each looked up by name in the session's tile
 * effect registry, against one origin and setup tile pair. loadParams replaces the list and reads
 * the reversal flag. applyDirectional optionally swaps the two tiles once, then hands each found
 * definition to TileEffectBase.applyDefinition in list order with the same depth. Names with no
 * registered definition are skipped without notice.
 */
package com.brararix.core.effect.compound;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Apply a list of effects in order. If reversed, the origin
 * and setup tiles will be switched.
 */
public class CompoundEffect extends TileEffectBase<CompoundEffectIniField> implements DirectionalTileEffectDefinition<CompoundEffectIniField>
{
    private boolean isReversed; // swap origin/setup
    private final List<String> effects = new ArrayList<>();

    public CompoundEffect()
    {
        super(CompoundEffect.class.getSimpleName(), "c4629cfa-674f-4cde-889f-1286b0032407", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> attributes)
    {
        super.loadParams(attributes);

        // Clearing first makes a repeated loadParams call replace the list instead of appending to
        // it.
        effects.clear();
        List<String> rawList = ListCodec.decode(attributes.get(CompoundEffectIniField.EFFECTS.getKey()));
        effects.addAll(rawList);

        isReversed = ParseUtil.parseBooleanOrDefault(attributes.get(CompoundEffectIniField.IS_REVERSED.getKey()), false);
    }

    @Override
    public TileEffectDefinition<CompoundEffectIniField> copy()
    {
        return new CompoundEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> gameSession, Tile origin, Tile setup, long depth)
    {
        if(effects.isEmpty()) return;

        // The swap happens once before the loop, so every child sees the same pair; with origin A
        // and setup B, a reversed compound gives each child origin B and setup A.
        if(isReversed) {
            Tile temp = setup;
            setup = origin;
            origin = temp;
        }

        for(int e=0; e < effects.size(); e++)
        {
            String un = effects.get(e);

            // The name is resolved on each apply, so a child registered after loadParams is still
            // found.
            TileEffectDefinition effect = gameSession.getGameServices().getTileEffects().getDefinition(un);

            if(effect != null) {
                // Every child effect receives the same depth.
                TileEffectBase.applyDefinition(gameSession, effect, origin, setup, depth);
            }
        }
    }
}

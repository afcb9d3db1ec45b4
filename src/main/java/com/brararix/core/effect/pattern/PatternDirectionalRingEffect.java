/*
 * Runs one configured tile effect on every tile whose Manhattan distance from a target tile falls
 * inside a band, which gives a diamond-shaped ring. loadParams reads the target GUID, ring size,
 * thickness and direction flag. applySingle resolves the target in the session's tile effect
 * library and calls it once per ring tile, choosing source and destination by the target's perform
 * type.
 */
package com.brararix.core.effect.pattern;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import static com.brararix.core.effect.pattern.PatternDirectionalRingEffectIniField.IS_SOURCE_TO_DEST;
import static com.brararix.core.effect.pattern.PatternDirectionalRingEffectIniField.RING_SIZE_TILES;
import static com.brararix.core.effect.pattern.PatternDirectionalRingEffectIniField.RING_THICKNESS_TILES;
import static com.brararix.core.effect.pattern.PatternDirectionalRingEffectIniField.TARGET_EFFECT_GUID;

import java.util.Map;

public class PatternDirectionalRingEffect extends TileEffectBase<PatternDirectionalRingEffectIniField> implements SingleTileEffectDefinition<PatternDirectionalRingEffectIniField> {

    private String toEffect;
    /**
     * Ring size: the Manhattan distance at the middle of the band.
     */
    private int outer;
    /**
     * Thickness, added on both sides of outer, so the band spans 2*inner+1 distances.
     */
    private int inner;
    private boolean sourceToDest;

    public PatternDirectionalRingEffect() {
        super(PatternDirectionalRingEffect.class.getSimpleName(), "10115405-e58d-406a-a750-0314bef41032", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> effectParams) {
        super.loadParams(effectParams);
        toEffect = effectParams.get(TARGET_EFFECT_GUID.getKey());
        outer = ParseUtil.parseIntWithFallback(effectParams.get(RING_SIZE_TILES.getKey()), RING_SIZE_TILES.getDefault());
        inner = ParseUtil.parseIntWithFallback(effectParams.get(RING_THICKNESS_TILES.getKey()), RING_THICKNESS_TILES.getDefault());
        sourceToDest = ParseUtil.parseBooleanWithFallback(effectParams.get(IS_SOURCE_TO_DEST.getKey()), IS_SOURCE_TO_DEST.getDefault());
    }

    @Override
    public TileEffectDefinition<PatternDirectionalRingEffectIniField> copy() {
        return new PatternDirectionalRingEffect();
    }

    @Override
    public void applySingle(GameSession2<?> game, Tile location, long gameCounter) {
        final TileEffectDefinition<?> effect = game.getEffectState().getTileEffectLibrary().getDefinition(toEffect);
        if (effect == null) {
            Log2.errorWith("No tile effect named '" + toEffect + "' in " + getName(), this);
            return;
        }

        // Band limits: outer 3 with inner 1 keeps distances 2 to 4. With the defaults of 1 and 1
        // the band is 0 to 2, so the center tile itself is hit whenever inner is at least outer.
        final int outerManhattan = outer + inner;
        final int innerManhattan = outer - inner;

        // The scan square reaches exactly the outer band limit, so no tile in the band is missed.
        for (int i = -outer - inner; i <= outer + inner; i++) {

            for (int j = -outer - inner; j <= outer + inner; j++) {

                int manDis = Math.abs(i) + Math.abs(j);
                if (manDis > outerManhattan || manDis < innerManhattan) {
                    continue;
                }

                Tile splashLocation = Tile.of(location.getX() + i, location.getY() + j);

                switch (effect.getPerformType()) {
                    // NO_TILE falls through to SINGLE_TILE: both run with the ring tile as source
                    // and the center as destination.
                    case NO_TILE:
                    case SINGLE_TILE: {
                        game.getEffectState().runTileEffect(game, toEffect, splashLocation, location, gameCounter);
                    }
                    break;

                    case DIRECTIONAL_TILE: {
                        // true runs from the center to each ring tile, false from each ring tile
                        // back to the center.
                        if (sourceToDest) {
                            game.getEffectState().runTileEffect(game, toEffect, location, splashLocation, gameCounter);
                        } else {
                            game.getEffectState().runTileEffect(game, toEffect, splashLocation, location, gameCounter);
                        }
                    }
                    break;

                    // Logged once per ring tile, as the switch sits inside both loops.
                    default: {
                        Log2.error("Unhandled effect type " + effect.getPerformType() + " for " + getName());
                    }
                }
            }
        }
    }
}

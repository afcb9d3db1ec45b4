/*
 * Checks a tile and its four neighbours at one depth and schedules a configured event on each of
 * them that holds a burnable decorator and whose on-fire state matches the configured requirement.
 * The on-fire state comes from the session's excluded set, the set FireMarkTileEffect writes. The
 * params set the event guid and whether candidates must be not yet burning or already burning.
 */
package com.brararix.core.effect.fire;

import app.decorator.DecoratorDefinition;
import app.geometry.Tile;
import app.geometry.TileKey;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FireSpreadAdjacentEffect extends TileEffectBase<FireSpreadAdjacentEffectIniField> implements
        SingleTileEffectDefinition<FireSpreadAdjacentEffectIniField> {
    /**
     * Reused across calls: applySingle fills it at its start and clears it at its end, so it is
     * empty between calls.
     */
    private final List<Tile> adjacentTiles = new ArrayList<>();

    private boolean requireNotOnFire = true;
    private String eventToRun;

    public FireSpreadAdjacentEffect() {
        super(
                FireSpreadAdjacentEffect.class.getSimpleName(),
                "2febfea9-a9e3-4b6e-90f1-479d21209100",
                EffectPerformType.SINGLE_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);

        this.eventToRun = params.get(FireSpreadAdjacentEffectIniField.EVENT_TO_RUN.getKey());
        this.requireNotOnFire = ParseUtil.parseBooleanWithFallback(
                params.get(FireSpreadAdjacentEffectIniField.IS_REQURE_NOT_ON_FIRE.getKey()),
                FireSpreadAdjacentEffectIniField.IS_REQURE_NOT_ON_FIRE.getDefault()
        );
    }

    @Override
    public TileEffectDefinition<FireSpreadAdjacentEffectIniField> copy() {
        return new FireSpreadAdjacentEffect();
    }

    @Override
    public void applySingle(GameSession2<?> sess, Tile tile, long depth) {
        adjacentTiles.add(tile);
        adjacentTiles.add(tile.left());
        adjacentTiles.add(tile.right());
        adjacentTiles.add(tile.up());
        adjacentTiles.add(tile.down());

        // Visits five tiles in this order: the tile itself, then left, right, up and down.
        for(int x=0; x<adjacentTiles.size(); x++) {
            Tile loweredTile = adjacentTiles.get(x);

            TileKey loweredKey =
                    TileKey.of(loweredTile.getX(), loweredTile.getY(), depth);
            boolean isOnFire = sess.getEffectState().isExcluded(loweredKey);
            // The key is used only for this lookup, so it is recycled before the decorators are
            // read.
            loweredKey.recycle();

            List<DecoratorDefinition> allDecorators =
                    sess.getDecoratorState().getDecorations(loweredTile, depth);
            if(allDecorators != null) {
                for(int i=0; i<allDecorators.size(); i++) {
                    DecoratorDefinition decorator = allDecorators.get(i);

                    if(!decorator.isBurnable() || decorator.isNoFireSpread()) {
                        continue; // skip decorators that cannot carry the fire
                    }

                    // Same as requireNotOnFire != isOnFire: with the default true, a tile that is
                    // not on fire gets the event and a burning one does not; with false, only
                    // burning tiles get it.
                    if((this.requireNotOnFire && !isOnFire) || (!this.requireNotOnFire && isOnFire)) {
                        sess.getEffectState().scheduleEvent(sess, this.eventToRun, loweredTile, loweredTile, depth);
                    }

                    // So each tile schedules at most one event, and one call schedules at most
                    // five.
                    break; // only the first burnable decorator counts
                }
            }
        }

        adjacentTiles.clear();
    }
}

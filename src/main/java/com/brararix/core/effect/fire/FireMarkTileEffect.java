/*
 * Marks or unmarks a single tile at a given depth as on fire by adding its key to, or removing it
 * from, the session's excluded set. The is_set_on_fire param decides between adding and removing.
 * FireSpreadAdjacentEffect reads the same set through isExcluded and uses it as its on-fire flag.
 */
package com.brararix.core.effect.fire;

import app.geometry.Tile;
import app.geometry.TileKey;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class FireMarkTileEffect extends TileEffectBase<FireMarkTileEffectIniField> implements
        SingleTileEffectDefinition<FireMarkTileEffectIniField> {
    /**
     * Starts false, but loadParams replaces it with the parsed param, or with the default true
     * when the parse falls back.
     */
    private boolean setOnFire = false;

    public FireMarkTileEffect() {
        super(
                FireMarkTileEffect.class.getSimpleName(),
                "5690ff1d-8d87-49c5-9b58-a72d23105ac6",
                EffectPerformType.SINGLE_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);

        this.setOnFire = ParseUtil.parseBooleanWithFallback(params.get(FireMarkTileEffectIniField.IS_SET_ON_FIRE.getKey()),
                FireMarkTileEffectIniField.IS_SET_ON_FIRE.getDefault());
    }

    @Override
    public TileEffectDefinition<FireMarkTileEffectIniField> copy() {
        return new FireMarkTileEffect();
    }

    @Override
    public void applySingle(GameSession2<?> sess, Tile tile, long depth) {
        // The key includes the depth, so the mark applies to this tile at depth and not to the
        // tile in general.
        TileKey tileKey = TileKey.of(
                tile.getX(),
                tile.getY(),
                depth
        );

        // True marks the tile and false clears it, so one effect class can both light a tile and
        // put it out, depending only on its params.
        if(this.setOnFire) {
            sess.getEffectState().addExcluded(tileKey);
        } else {
            sess.getEffectState().removeExcluded(tileKey);
        }
        tileKey.recycle();
    }
}

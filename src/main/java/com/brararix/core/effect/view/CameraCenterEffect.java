/*
 * Snaps the camera to the center of one target tile, moved by an x/y offset read from the effect's
 * parameters. loadParams parses both offsets once, passing the enum defaults as fallbacks, and
 * applySingle adds them on every call. loadParams has to run before applySingle for a nonzero
 * offset to apply.
 */
package com.brararix.core.effect.view;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/** Centers the current game view on the provided tile, shifted by the configured world offset.
 */
public class CameraCenterEffect extends TileEffectBase<CameraCenterEffectIniField> implements SingleTileEffectDefinition<CameraCenterEffectIniField> {

    /**
     * World-space offsets added to the tile center; they stay 0 until loadParams sets them.
     */
    private float offsetX;
    private float offsetY;

    public CameraCenterEffect() {
        super(CameraCenterEffect.class.getSimpleName(), "41fa2290-38b5-4a6c-8e41-9144c420f623", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> effectParamMap) {
        super.loadParams(effectParamMap);

        final String offsetXString = effectParamMap.get(CameraCenterEffectIniField.WORLD_OFFSET_X.getKey());
        final String offsetYString = effectParamMap.get(CameraCenterEffectIniField.WORLD_OFFSET_Y.getKey());

        offsetX = ParseUtil.parseFloatWithFallback(offsetXString, CameraCenterEffectIniField.WORLD_OFFSET_X.getDefault());
        offsetY = ParseUtil.parseFloatWithFallback(offsetYString, CameraCenterEffectIniField.WORLD_OFFSET_Y.getDefault());
    }

    /**
     * Returns a fresh instance, so the copy holds no offsets until loadParams is called on it.
     */
    @Override
    public TileEffectDefinition<CameraCenterEffectIniField> copy() {
        return new CameraCenterEffect();
    }

    @Override
    public void applySingle(final GameSession2<?> session,
                            final Tile targetTile,
                            final long depth) {
        // Any pan begun by startPan in the lerp effects of this package is cancelled before the
        // position is written directly.
        session.getGlobalStore().stopPanning();
        // Adding 0.5 aims at the middle of the tile, not its corner: tile (3, 7) with offsets (0,
        // -2) gives (3.5, 5.5). depth is not used.
        session.getGlobalStore().setPositionXY(
                (targetTile.getX() * 1.0f + 0.5f) + offsetX,
                (targetTile.getY() * 1.0f + 0.5f) + offsetY
        );
    }
}

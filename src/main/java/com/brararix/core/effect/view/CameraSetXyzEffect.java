/*
 * Places the camera on a tile addressed by chunk coordinates plus a position inside a 64-tile
 * chunk, and sets the depth from the chunk z. loadParams parses the five values and clamps the
 * local ones into 0..63. applyNoTile turns them into a world tile, updates player bounds with it,
 * then sets the camera to that tile's center and sets the depth. Unlike the centering effects, it
 * stops no pan first.
 */
package com.brararix.core.effect.view;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/** Set camera XYZ
 */
public class CameraSetXyzEffect extends TileEffectBase<CameraSetXyzIniField> implements NoTileEffectDefinition<CameraSetXyzIniField> {

    private static final String effectName = CameraSetXyzEffect.class.getSimpleName();

    /**
     * Chunk coordinates; chunkZ is used only as the depth.
     */
    private long chunkX;
    private long chunkY;
    private long chunkZ;
    /**
     * Tile offsets inside a chunk, kept in 0..63 by loadParams.
     */
    private long localX;
    private long localY;

    public CameraSetXyzEffect() {
        super(effectName, "4713dba0-3417-42f6-b0cd-27919126fe39", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> effectParamMap) {
        super.loadParams(effectParamMap);

        // Parse strings into longs.
        final String chunkXString = effectParamMap.get(CameraSetXyzIniField.CHUNK_X.getKey());
        final String chunkYString = effectParamMap.get(CameraSetXyzIniField.CHUNK_Y.getKey());
        final String chunkZString = effectParamMap.get(CameraSetXyzIniField.CHUNK_Z.getKey());
        final String localXString = effectParamMap.get(CameraSetXyzIniField.LOCAL_X.getKey());
        final String localYString = effectParamMap.get(CameraSetXyzIniField.LOCAL_Y.getKey());

        chunkX = ParseUtil.parseLongWithFallback(chunkXString, CameraSetXyzIniField.CHUNK_X.getDefault());
        chunkY = ParseUtil.parseLongWithFallback(chunkYString, CameraSetXyzIniField.CHUNK_Y.getDefault());
        chunkZ = ParseUtil.parseLongWithFallback(chunkZString, CameraSetXyzIniField.CHUNK_Z.getDefault());
        localX = ParseUtil.parseLongWithFallback(localXString, CameraSetXyzIniField.LOCAL_X.getDefault());
        localY = ParseUtil.parseLongWithFallback(localYString, CameraSetXyzIniField.LOCAL_Y.getDefault());

        // Limit local x and y to the size of the chunk (64).
        if (localX < 0) {
            localX = 0;
        } else if (localX >= 64L) {
            localX = 63L;
        }

        if (localY < 0) {
            localY = 0;
        } else if (localY >= 64L) {
            localY = 63L;
        }
    }

    @Override
    public TileEffectDefinition<CameraSetXyzIniField> copy() {
        return new CameraSetXyzEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        // Calculate X and Y.
        final double newX = (chunkX * 64L) + localX;
        final double newY = (chunkY * 64L) + localY;
        // Bounds receive the tile corner, while the camera below receives the tile center.
        session.getGlobalStore().updatePlayerBounds(
                newX,
                newY);
        // The 0.5 centers on the tile, so tile (138, -32) becomes (138.5, -31.5). With every
        // default the camera lands on (32.5, 32.5) at depth 0.
        session.getGlobalStore().setPositionXY(newX * 1.0 + 0.5f, newY * 1.0 + 0.5);
        session.getGlobalStore().setDepth(chunkZ);
    }
}

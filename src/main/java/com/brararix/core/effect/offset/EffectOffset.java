/*
 * Re-runs another tile effect, named in config, after shifting its source and destination tiles by
 * fixed tile offsets. loadParams reads the effect name, four long offsets and two flags.
 * applyDirectional looks the name up in the session's tile effect library and lets the flags
 * choose which incoming tile anchors each end. It then adds the offsets and passes the resulting
 * pair back to the session's effect state. loadParams has to run first, because until then the
 * name is null and every offset and flag is zero or false.
 */
package com.brararix.core.effect.offset;

import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class EffectOffset extends TileEffectBase<EffectOffsetIniField> implements DirectionalTileEffectDefinition<EffectOffsetIniField> {

    /**
     * Read straight from the map with no default, so it is null when the key is absent; that null
     * then fails the library lookup path in applyDirectional.
     */
    private String targetEffectName;
    /**
     * The four offsets fall back to 0 when their key is missing or does not parse, which leaves
     * that end of the effect unshifted.
     */
    private long sourceOffsetTileX;
    private long sourceOffsetTileY;
    private long destinationOffsetTileX;
    private long destinationOffsetTileY;
    private boolean isOnlyUseSource;
    private boolean isOnlyUseTarget;

    public EffectOffset() {
        super(EffectOffset.class.getSimpleName(), "f9d1f76f-f426-40f2-9576-49000b48792e", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> paramMap) {
        super.loadParams(paramMap);
        targetEffectName = paramMap.get(EffectOffsetIniField.TARGET_EFFECT_NAME.getKey());
        sourceOffsetTileX = ParseUtil.parseLongOrDefault(paramMap.get(EffectOffsetIniField.SOURCE_OFFSET_TILE_X.getKey()), 0L);
        sourceOffsetTileY = ParseUtil.parseLongOrDefault(paramMap.get(EffectOffsetIniField.SOURCE_OFFSET_TILE_Y.getKey()), 0L);
        destinationOffsetTileX = ParseUtil.parseLongOrDefault(paramMap.get(EffectOffsetIniField.DESTINATION_OFFSET_TILE_X.getKey()), 0L);
        destinationOffsetTileY = ParseUtil.parseLongOrDefault(paramMap.get(EffectOffsetIniField.DESTINATION_OFFSET_TILE_Y.getKey()), 0L);
        isOnlyUseSource = ParseUtil.parseBooleanWithFallback(paramMap.get(EffectOffsetIniField.IS_ONLY_USE_SOURCE.getKey()), EffectOffsetIniField.IS_ONLY_USE_SOURCE.getDefault());
        isOnlyUseTarget = ParseUtil.parseBooleanWithFallback(paramMap.get(EffectOffsetIniField.IS_ONLY_USE_TARGET.getKey()), EffectOffsetIniField.IS_ONLY_USE_TARGET.getDefault());
    }

    @Override
    public TileEffectDefinition<EffectOffsetIniField> copy() {
        // Returns a new instance whose fields stay at Java defaults; loadParams has to be called
        // on it before it can run anything.
        return new EffectOffset();
    }

    @Override
    public void applyDirectional(GameSession2<?> gameSession, Tile source, Tile target, long depth) {
        // If the name does not resolve, an error is logged and nothing runs, so a misspelt target
        // effect fails quietly at play time.
        final TileEffectDefinition<?> effect = gameSession.getEffectState().getTileEffectLibrary().getDefinition(targetEffectName);
        if (effect == null) {
            Log2.errorWith("No effect found for '" + targetEffectName + "' can't run offset effect from " + getDisplayName(), this);
            return;
        }

        // The flags pick the anchors: neither set gives (source, target), only-source gives
        // (source, source), only-target gives (target, target), and both set swaps them to
        // (target, source).
        final Tile relSource = isOnlyUseTarget ? target : source;
        final Tile relTarget = isOnlyUseSource ? source : target;
        // With zero offsets the incoming tile object is reused as is; otherwise a new tile is
        // built, e.g. source (4,7) with offset (1,-2) gives Tile.of(5,5).
        final Tile sourceTile = (sourceOffsetTileX == 0 && sourceOffsetTileY == 0)
                ? relSource
                : Tile.of(relSource.getX() + sourceOffsetTileX, relSource.getY() + sourceOffsetTileY);
        final Tile destTile = (destinationOffsetTileX == 0 && destinationOffsetTileY == 0)
                ? relTarget
                : Tile.of(relTarget.getX() + destinationOffsetTileX, relTarget.getY() + destinationOffsetTileY);
        // Runs the effect by name through the effect state rather than calling the looked-up
        // definition directly, and passes depth through unchanged.
        gameSession.getEffectState().runTileEffect(gameSession, targetEffectName, sourceTile, destTile, depth);
    }
}

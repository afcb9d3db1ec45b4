/*
 * Applies a list of tile effects, in list order, to each tile that a range query around the source
 * returns. loadParams decodes the effect list and reads the center flag, the direction flag and
 * the radius. applyDirectional asks the session's purchase state for the tiles in range. It then
 * runs every listed effect either from the source to each tile or from each tile back to the
 * source, as configured.
 */
package com.brararix.core.effect.pattern;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import static com.brararix.core.effect.pattern.PatternFillEffectIniField.IS_DIRECTION_REVERSED;
import static com.brararix.core.effect.pattern.PatternFillEffectIniField.IS_FILL_CENTER;
import static com.brararix.core.effect.pattern.PatternFillEffectIniField.RADIUS_TILE_SIZE;
import static com.brararix.core.effect.pattern.PatternFillEffectIniField.TARGET_EFFECT_LIST;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatternFillEffect extends TileEffectBase<PatternFillEffectIniField> implements DirectionalTileEffectDefinition<PatternFillEffectIniField> {

    private double radiusTileSize;
    private boolean isFillCenter;
    private boolean isDirectionReversed;
    /**
     * Final and reused: loadParams clears it before adding, so a second load replaces the entries
     * instead of appending to them.
     */
    private final List<String> targetEffectList;

    public PatternFillEffect() {
        super(PatternFillEffect.class.getSimpleName(), "bb5c279f-176d-4e78-8914-b623c7e5b593", EffectPerformType.DIRECTIONAL_TILE);

        targetEffectList = new ArrayList<>();
    }

    @Override
    public void loadParams(Map<String, String> effectParams) {
        super.loadParams(effectParams);

        // Load target effects
        targetEffectList.clear();
        final String effectListStr = effectParams.get(TARGET_EFFECT_LIST.getKey());
        targetEffectList.addAll(ListCodec.decode(effectListStr));

        // Fill center?  Similar to a ring
        isFillCenter = ParseUtil.parseBooleanWithFallback(effectParams.get(IS_FILL_CENTER.getKey()), IS_FILL_CENTER.getDefault());

        // Reverse effect direction?
        isDirectionReversed = ParseUtil.parseBooleanWithFallback(effectParams.get(IS_DIRECTION_REVERSED.getKey()), IS_DIRECTION_REVERSED.getDefault());

        // Size of fill radius
        radiusTileSize = ParseUtil.parseDoubleWithFallback(effectParams.get(RADIUS_TILE_SIZE.getKey()), RADIUS_TILE_SIZE.getDefault());
    }

    @Override
    public TileEffectDefinition<PatternFillEffectIniField> copy() {
        return new PatternFillEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile source, Tile destination, long gameCounter) {
        // An empty list only logs a warning; no range query is made.
        if (targetEffectList.isEmpty()) {
            Log2.warnWith("No effects found in " + getName() + ", skipping.", this);
            return;
        }

        // The range is measured from the source tile alone, and multiplying by 1 passes
        // radiusTileSize through unchanged.
        List<Tile> fillTileList = session.getPurchaseState().findTilesInRange(session, source, gameCounter, radiusTileSize * 1);

        for (int i = 0; i < fillTileList.size(); ++i) {
            Tile fillTile = fillTileList.get(i);

            // Skip the center?
            if (!isFillCenter && fillTile.equals(source)) {
                // release() is called on the skipped center tile before the loop moves on.
                fillTile.release();
                continue;
            }

            // Run effect(s)
            for (int j = 0; j < targetEffectList.size(); ++j) {
                String effectGuid = targetEffectList.get(j);

                // Reversed runs from the fill tile to the source; otherwise the source runs to the
                // fill tile.
                if (isDirectionReversed) {
                    session.getEffectState().runTileEffect(session, effectGuid, fillTile, source, gameCounter);
                } else {
                    session.getEffectState().runTileEffect(session, effectGuid, source, fillTile, gameCounter);
                }

            }
        }
    }
}

/*
 * Pans the camera over a set duration to the center of one of the two tiles of a directional
 * effect. It uses the target tile by default, or the source tile when is_go_to_source is true.
 * loadParams fixes that choice and the duration once. applyDirectional then picks the tile and
 * passes its center, with the session's ephemeral store, to startPan.
 */
package com.brararix.core.effect.view;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/** Lerps the camera to the target tile, or to the source tile if configured.
 */
public class CameraLerpToTargetEffect extends TileEffectBase<CameraLerpToTargetIniField> implements DirectionalTileEffectDefinition<CameraLerpToTargetIniField> {

    /**
     * Set in loadParams; it is false when the key is absent, matching the enum default.
     */
    private boolean goToSource;
    private long duration;

    public CameraLerpToTargetEffect() {
        super(CameraLerpToTargetEffect.class.getSimpleName(), "8cf08709-895e-4aef-967f-939d9d718465", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> effectParamMap) {
        super.loadParams(effectParamMap);

        final String isGoToSourceString = effectParamMap.get(CameraLerpToTargetIniField.IS_GO_TO_SOURCE.getKey());
        final String durationMsString = effectParamMap.get(CameraLerpToTargetIniField.DURATION.getKey());

        goToSource = ParseUtil.parseBooleanOrDefault(isGoToSourceString, false);
        // Falls back on the DURATION default of "100".
        duration = ParseUtil.parseLongWithFallback(durationMsString, CameraLerpToTargetIniField.DURATION.getDefault());
    }

    @Override
    public TileEffectDefinition<CameraLerpToTargetIniField> copy() {
        // A copy starts with goToSource false and duration 0 until its own loadParams runs.
        return new CameraLerpToTargetEffect();
    }

    @Override
    public void applyDirectional(final GameSession2<?> session,
                                 final Tile sourceTile,
                                 final Tile targetTile,
                                 final long depth) {
        // Only one tile is used; the other tile and depth are ignored. Both branches add 0.5 to
        // reach the tile center: source tile (4, 9) pans to (4.5, 9.5).
        if (goToSource) {
            session.getGlobalStore().startPan(
                    session.getEphemeralStore(),
                    (sourceTile.getX()  * 1.0f) + 0.5f,
                    (sourceTile.getY()  * 1.0f) + 0.5f,
                    duration
            );
        } else {
            session.getGlobalStore().startPan(
                    session.getEphemeralStore(),
                    (targetTile.getX()  * 1.0f) + 0.5f,
                    (targetTile.getY()  * 1.0f) + 0.5f,
                    duration
            );
        }
    }
}

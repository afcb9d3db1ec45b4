/*
 * Starts a timed camera pan toward a fixed world point given in the effect's parameters, with no
 * tile involved. loadParams parses x, y and duration once. applyNoTile passes them, together with
 * the session's ephemeral store, to the global store's startPan.
 */
package com.brararix.core.effect.view;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/** Lerps the camera to the exact provided position.
 */
public class CameraLerpToExactEffect extends TileEffectBase<CameraLerpToExactIniField> implements NoTileEffectDefinition<CameraLerpToExactIniField> {

    /**
     * The destination is in world coordinates, not tile indices, so no 0.5 centering is added.
     */
    private double exactX;
    private double exactY;
    private long duration;

    public CameraLerpToExactEffect() {
        super(CameraLerpToExactEffect.class.getSimpleName(), "a92bb074-2da9-46c2-bbde-6dd16138b1a4", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> effectParamMap) {
        super.loadParams(effectParamMap);

        final String xString = effectParamMap.get(CameraLerpToExactIniField.WORLD_EXACT_X.getKey());
        final String yString = effectParamMap.get(CameraLerpToExactIniField.WORLD_EXACT_Y.getKey());
        final String durationMsString = effectParamMap.get(CameraLerpToExactIniField.DURATION.getKey());

        // Coordinates use a literal 0 as the fallback instead of the enum default strings, which
        // are also "0".
        exactX = ParseUtil.parseDoubleOrDefault(xString, 0);
        exactY = ParseUtil.parseDoubleOrDefault(yString, 0);
        // The duration falls back on the DURATION default, "100".
        duration = ParseUtil.parseLongWithFallback(durationMsString, CameraLerpToExactIniField.DURATION.getDefault());
    }

    /**
     * A copy has x, y and duration at 0 until its own loadParams runs.
     */
    @Override
    public TileEffectDefinition<CameraLerpToExactIniField> copy() {
        return new CameraLerpToExactEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        // The pan is only started here; each apply calls startPan again with the same target.
        session.getGlobalStore().startPan(session.getEphemeralStore(),
                exactX,
                exactY,
                duration);
    }
}

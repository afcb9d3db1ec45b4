/*
 * Starts a timed change of the camera zoom to an absolute level taken from the effect's
 * parameters. loadParams parses zoom and duration with the enum defaults as fallbacks. applyNoTile
 * passes both, with the ephemeral store, to the global store's startZoom.
 */
package com.brararix.core.effect.view;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/** Lerps to a new zoom.
 */
public class CameraLerpToZoomEffect extends TileEffectBase<CameraLerpToZoomIniField> implements NoTileEffectDefinition<CameraLerpToZoomIniField> {

    /**
     * Computed once as a static and passed to the base constructor as the effect name.
     */
    private static final String effectName = CameraLerpToZoomEffect.class.getSimpleName();

    /**
     * An absolute target zoom, unlike CameraZoomAddEffect, which adds a delta to the current z.
     */
    private double zoom;
    private long duration;

    public CameraLerpToZoomEffect() {
        super(effectName, "2500103a-d1df-4351-817d-715e40fd7887", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> effectParamMap) {
        super.loadParams(effectParamMap);

        final String durationMsString = effectParamMap.get(CameraLerpToZoomIniField.DURATION.getKey());
        final String zoomString = effectParamMap.get(CameraLerpToZoomIniField.ZOOM.getKey());

        duration = ParseUtil.parseLongWithFallback(durationMsString, CameraLerpToZoomIniField.DURATION.getDefault());
        zoom = ParseUtil.parseDoubleWithFallback(zoomString, CameraLerpToZoomIniField.ZOOM.getDefault());
    }

    @Override
    public TileEffectDefinition<CameraLerpToZoomIniField> copy() {
        // The copy has zoom and duration at 0 until loadParams is called on it.
        return new CameraLerpToZoomEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        // Each apply restarts the zoom toward the same target. With the defaults it aims at 5 over
        // a duration of 100.
        session.getGlobalStore().startZoom(session.getEphemeralStore(), zoom, duration);
    }
}

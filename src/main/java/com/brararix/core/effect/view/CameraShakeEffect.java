/*
 * Starts a camera shake lasting a configured number of milliseconds by writing an expiry time into
 * the global store. loadParams parses the duration with "100" as the fallback. applyNoTile adds it
 * to the ephemeral store's current time.
 */
package com.brararix.core.effect.view;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/** Shakes the camera.
 */
public class CameraShakeEffect extends TileEffectBase<CameraShakeEffectIniField> implements NoTileEffectDefinition<CameraShakeEffectIniField> {

    /**
     * Length of the shake; it is added directly to getTimeMs.
     */
    private long shakeDurationMs;

    public CameraShakeEffect() {
        super(CameraShakeEffect.class.getSimpleName(), "9989ac51-09e6-4be1-aa76-862231fa9c62", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> effectParamMap) {
        super.loadParams(effectParamMap);

        final String shakeDurationMsString = effectParamMap.get(CameraShakeEffectIniField.SHAKE_DURATION_MS.getKey());
        shakeDurationMs = ParseUtil.parseLongWithFallback(shakeDurationMsString, CameraShakeEffectIniField.SHAKE_DURATION_MS.getDefault());
    }

    @Override
    public TileEffectDefinition<CameraShakeEffectIniField> copy() {
        return new CameraShakeEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        // A zero or negative duration leaves the stored expiry untouched instead of setting one at
        // or before now.
        if (shakeDurationMs <= 0) {
            return;
        }
        // The expiry is an absolute time: a current time of 10000 with a duration of 250 stores
        // 10250.
        session.getGlobalStore().setExpiry(session.getEphemeralStore().getTimeMs() + shakeDurationMs);
    }
}

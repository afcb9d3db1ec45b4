/*
 * Shifts the camera's z (zoom) by a configured amount on each apply, leaving x and y where they
 * are. loadParams parses the delta with "5" as the fallback. applyNoTile reads the current camera
 * position and writes it back with the delta added to z.
 */
package com.brararix.core.effect.view;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/** Adds the configured delta to the camera's Z (zoom).
 */
public class CameraZoomAddEffect extends TileEffectBase<CameraZoomAddEffectIniField> implements NoTileEffectDefinition<CameraZoomAddEffectIniField> {

    /**
     * A relative change; a negative value moves z the other way.
     */
    private float deltaCameraZ;

    public CameraZoomAddEffect() {
        super(CameraZoomAddEffect.class.getSimpleName(), "dd441ad4-deae-4b3a-ae0e-ca26d187587f", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> effectParamMap) {
        super.loadParams(effectParamMap);

        final String deltaCameraZString = effectParamMap.get(CameraZoomAddEffectIniField.DELTA_CAMERA_Z.getKey());

        deltaCameraZ = ParseUtil.parseFloatWithFallback(deltaCameraZString, CameraZoomAddEffectIniField.DELTA_CAMERA_Z.getDefault());
    }

    @Override
    public TileEffectDefinition<CameraZoomAddEffectIniField> copy() {
        return new CameraZoomAddEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        // The change is immediate and adds up: starting at z 20 with delta 5, two applies give 30.
        // x and y are read and written back unchanged, and no pan is stopped.
        session.getGlobalStore().setPosition(
                session.getGlobalStore().getCameraX(),
                session.getGlobalStore().getCameraY(),
                session.getGlobalStore().getCameraZ() + deltaCameraZ
        );
    }
}

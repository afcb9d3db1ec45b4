/*
 * Puts the camera's z back to the start value from the player's account settings, keeping x and y.
 * It takes no parameters beyond the shared name key, so it does not override loadParams.
 */
package com.brararix.core.effect.view;

import app.config.GameSetting;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

/** Resets the zoom of the camera.
 */
public class CameraZoomResetEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {

    public CameraZoomResetEffect() {
        super(CameraZoomResetEffect.class.getSimpleName(), "cb22e886-c2ec-4dc2-ab9f-8ecd28a30f3f", EffectPerformType.NO_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new CameraZoomResetEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        // z is read from GameSetting.CAMERA_START_Z as a float on every apply, so a changed
        // setting takes effect at the next reset. The change is set at once, not lerped.
        session.getGlobalStore().setPosition(
                session.getGlobalStore().getCameraX(),
                session.getGlobalStore().getCameraY(),
                session.getAccountState().getSettings().getFloat(GameSetting.CAMERA_START_Z)
        );
    }
}

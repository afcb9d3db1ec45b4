/*
 * Moves the camera straight onto the player entity's center. It needs no tile and no parameters
 * beyond the shared name key. applyNoTile reads the player center from the session's item state
 * and passes it to updatePlayerBounds. It then cancels any pan and writes the same point as the
 * camera position.
 */
package com.brararix.core.effect.view;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Centers the game view on the player.
 */
public class CameraCenterOnPlayerEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {

    public CameraCenterOnPlayerEffect() {
        super(CameraCenterOnPlayerEffect.class.getSimpleName(), "74eb3c3a-70bf-4077-a9e5-3eecbcb42933", EffectPerformType.NO_TILE);
    }

    /**
     * No parameters are loaded, so a fresh instance is a full copy.
     */
    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new CameraCenterOnPlayerEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        // Player bounds are updated first, using the same center coordinates that the position set
        // below uses.
        session.getGlobalStore().updatePlayerBounds(
                session.getItemState().getPlayerEntity().getCenterX(),
                session.getItemState().getPlayerEntity().getCenterY()
        );
        // As in CameraCenterEffect, a pan started by startPan is stopped before the direct
        // position set.
        session.getGlobalStore().stopPanning();
        session.getGlobalStore().setPositionXY(
                session.getItemState().getPlayerEntity().getCenterX(),
                session.getItemState().getPlayerEntity().getCenterY()
        );
    }
}

/*
 * Defines an effect with no tile and no settings of its own that logs its display name and then
 * calls markDirty on the session's mode state. Any shutdown follows from that call; this class
 * stops nothing itself.
 */
package com.brararix.core.effect.engine;

import app.game.session.GameSession2;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class EngineShutdownEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {
    public EngineShutdownEffect() {
        super(EngineShutdownEffect.class.getSimpleName(), "dfd4a489-456e-4f79-bf53-91e32f4eadc3", EffectPerformType.NO_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        // There are no loaded fields to carry over, so a fresh instance is an equivalent copy.
        return new EngineShutdownEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        Log2.infoWith("Shutting down game from : " + getDisplayName(), this);
        // This is the only effect on the session; the mode itself is not changed here.
        session.getModeState().markDirty();
    }
}

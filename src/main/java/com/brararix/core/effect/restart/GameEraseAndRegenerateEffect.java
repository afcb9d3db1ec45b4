/*
 * Resets world generation for the session and then switches the game to save slot loading, using
 * no tile and no effect-specific parameters.
 */
package com.brararix.core.effect.restart;

import app.engine.GameState;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.world.generate.StructureUtils;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.map.decorator.restriction.base.NameOnlyRestrictionIniField;

// TODO should this also erase saves?
/** Resets world generation and switches the game to save slot loading. */
public class GameEraseAndRegenerateEffect extends TileEffectBase<NameOnlyRestrictionIniField> implements NoTileEffectDefinition<NameOnlyRestrictionIniField> {
    /**
     * Passed as the effect name to the base constructor.
     */
    private static final String EFFECT_NAME = "GameEraseAndRegenerateEffect";

    public GameEraseAndRegenerateEffect() {
        super(EFFECT_NAME, "cea3db0c-960b-4ed4-be90-3fde9892e98d", EffectPerformType.NO_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyRestrictionIniField> copy() {
        return new GameEraseAndRegenerateEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session) {
        Log2.infoWith("Regenerating entire world", this);
        // Generation is reset before the mode change, so save slot loading starts only after the
        // reset has run.
        StructureUtils.resetGeneration(session);
        session.getModeState().changeMode(session, GameState.SAVE_SLOT_LOADING);
    }
}

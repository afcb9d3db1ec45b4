/*
 * Has no parameters and no tile: applying it only asks the session's NPC updater to update the
 * active NPCs, and copy returns a fresh instance.
 */
package com.brararix.core.effect.npc;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Forces the npc manager to recalculate which npcs are active.
 */
public class NpcRecalculateActiveEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {

    public NpcRecalculateActiveEffect() {
        super(NpcRecalculateActiveEffect.class.getSimpleName(), "7bf54820-b138-459e-ab03-45f3ab0ef025", EffectPerformType.NO_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new NpcRecalculateActiveEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        // Tiles and trigger time are ignored, so the result is the same wherever the effect is
        // triggered.
        session.getUpdateCycle().getNpcUpdater().updateActiveNpcs(session);
    }

}

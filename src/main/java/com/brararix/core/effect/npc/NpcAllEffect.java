/*
 * Runs a configured tile effect, a scheduled event, or both, once for each active NPC, using that
 * NPC's own tile as both source and target. loadParams stores the two names from the parameter
 * map. applyNoTile resolves the effect name through the session's tile effect library on every
 * call, then walks the active NPC list. A fresh instance from copy has both names null, so it does
 * nothing until loadParams sets one.
 */
package com.brararix.core.effect.npc;

import app.game.session.GameSession2;
import app.geometry.Tile;
import npc.ScriptedNpc;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

/**
 * Applies effects or triggers events against all NPCs currently on the game board.
 *
 */
public class NpcAllEffect extends TileEffectBase<NpcAllEffectIniField> implements NoTileEffectDefinition<NpcAllEffectIniField> {

    private String eventName, effectName;


    public NpcAllEffect() {
        super(NpcAllEffect.class.getSimpleName(), "8a64bded-d5b1-4b0d-b14c-422739944bf4", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        this.effectName = params.get(NpcAllEffectIniField.EFFECT_NAME.getKey());
        this.eventName = params.get(NpcAllEffectIniField.EVENT_NAME.getKey());
    }

    @Override
    public TileEffectDefinition<NpcAllEffectIniField> copy() {
        return new NpcAllEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session) {
        // A null or empty effect name skips the library lookup; if the lookup returns null, the
        // effect branch is skipped just as for a missing name.
        final TileEffectDefinition<?> effect = effectName != null && !effectName.isEmpty()
                ? session.getEffectState().getTileEffectLibrary().getDefinition(this.effectName)
                : null;
        final boolean isEvent = eventName != null && !eventName.isEmpty();

        // With neither an effect nor an event there is nothing to run, so the NPC list is never
        // fetched.
        if (null == effect && !isEvent) {
            return;
        }

        final List<ScriptedNpc> all = session.getNpcState().getActiveNpcs();

        for (int i = 0; i < all.size(); i++) {
            final ScriptedNpc npc = all.get(i);
            final Tile location = npc.getLocation();

            if (null != effect) {
                // Source and target are the same tile, and the NPC's creation time is passed in
                // the slot where other effects take the trigger time.
                applyDefinition(session, effect, location, location, npc.getCreatedAt());
            }

            if (isEvent) {
                session.getEffectState().scheduleEvent(session, this.eventName, location, location, npc.getCreatedAt());
            }
        }

    }
}

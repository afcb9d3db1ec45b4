/*
 * Kills the scripted NPC on one target tile. It sets the NPC's life stat to zero, then calls the
 * session's NPC updater to process deaths straight away. It has no parameters beyond the shared
 * name field.
 */
package com.brararix.core.effect.npc;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import entity.CharacterBase;
import npc.ScriptedNpc;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Kills any NPC currently at this tile.
 */
public class NpcKillEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements SingleTileEffectDefinition<NameOnlyTileEffectIniField> {

    public NpcKillEffect() {
        super(NpcKillEffect.class.getSimpleName(), "b3b025ec-6b47-413c-acaa-a2b0b0b79082", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new NpcKillEffect();
    }

    @Override
    public void applySingle(final GameSession2<?> session, final Tile target, final long triggerTime) {
        final CharacterBase character = findCharacterAt(session, target, triggerTime);

        // Only ScriptedNpc characters are affected; any other character on the tile is left as it
        // is.
        if (null == character || !(character instanceof ScriptedNpc)) {
            return;
        }

        // The life entry is rebuilt through withValue(0L) and stored back with putTarget, rather
        // than changed in place.
        final RangedValue rv = character.getStats().getTarget(CharacterStat.LIFE);
        character.getStats().putTarget(rv.withValue(0L));
        // Death processing runs within this same effect call, after the life value has been set.
        session.getUpdateCycle().getNpcUpdater().processNpcDeaths(session);
    }
}

/*
 * Forgets the known player tile of the scripted NPC found on one target tile. It has no parameters
 * beyond the shared name field, and copy returns a fresh instance.
 */
package com.brararix.core.effect.npc;

import app.game.session.GameSession2;
import app.geometry.Tile;
import entity.CharacterBase;
import npc.ScriptedNpc;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Clears the known player of the NPC at the given tile.
 */
public class NpcClearKnownPlayerEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements SingleTileEffectDefinition<NameOnlyTileEffectIniField> {

    public NpcClearKnownPlayerEffect() {
        super(NpcClearKnownPlayerEffect.class.getSimpleName(), "a0e023d9-32e0-4126-813e-7afc4d260379", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new NpcClearKnownPlayerEffect();
    }

    @Override
    public void applySingle(final GameSession2<?> session, final Tile target, final long triggerTime) {
        // Looks up the character on the target tile at the trigger time; if there is none, the
        // effect does nothing.
        final CharacterBase character = findCharacterAt(session, target, triggerTime);

        if (null == character) {
            return;
        }

        // Any other kind of character on the tile is left untouched.
        if (character instanceof ScriptedNpc) {
            ScriptedNpc npc = (ScriptedNpc) character;
            // Setting the tile to null is the whole change; no dirty flag is set here.
            npc.setKnownPlayerTile(null);
        }
    }
}

/*
 * Removes every active instance of a registered character effect from the character on a single
 * tile, and runs each removed instance's on-death tile effect and event. The early checks match
 * CharacterEffectAdd: a missing or unknown GUID, an empty tile, or a non-player while the
 * player-only flag is set ends the call. For each removed instance, the character's display name
 * and the definition's getSound value are posted to the message log under one condition. The
 * character must be the player or the tile must be nearby, and the effect must be positive and not
 * removable.
 */
package com.brararix.core.effect.character.effect;

import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.effects.EffectTrigger;
import app.effects.EffectType;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.log.LogLib;

import java.util.List;
import java.util.Map;

/**
 * Removes a character effect from the character occupying the effect tile. If the character doesn't have that character
 * effect, nothing happens. If they do have the character effect, all instances of that effect are removed at once.
 */
public class CharacterEffectRemove extends TileEffectBase<CharacterEffectAddOrRemoveIniField> implements SingleTileEffectDefinition<CharacterEffectAddOrRemoveIniField> {
    private String characterEffectGuid;
    private boolean isPlayerOnly;

    public CharacterEffectRemove() {
        super(CharacterEffectRemove.class.getSimpleName(), "631204c7-a701-4efc-baca-17bd401690ba", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> config) {
        super.loadParams(config);
        characterEffectGuid = config.get(CharacterEffectAddOrRemoveIniField.CHARACTER_EFFECT_GUID.getKey());
        isPlayerOnly = ParseUtil.parseBooleanOrDefault(config.get(CharacterEffectAddOrRemoveIniField.IS_PLAYER_ONLY.getKey()), false);
    }

    @Override
    public TileEffectDefinition<CharacterEffectAddOrRemoveIniField> copy() {
        return new CharacterEffectRemove();
    }

    @Override
    public void applySingle(GameSession2<?> session, Tile target, long depth) {
        if (characterEffectGuid == null) {
            return;
        }
        EffectDefinition effect = session.getNpcState().getEffectRegistry().findEffect(characterEffectGuid);
        if (effect == null) {
            return;
        }
        CharacterBase character = TileEffectBase.findCharacterAt(session, target, depth);
        if (character == null) {
            return;
        }
        boolean isPlayer = character.isPlayer();
        if (isPlayerOnly && !isPlayer) {
            return;
        }
        // Computed once before the loop; true for the player or for a tile that LogLib.isNearby
        // accepts, and it only gates the message log.
        boolean log = isPlayer || LogLib.isNearby(session, target, depth);

        // Logged on every call that passes the checks, even when no instance matches.
        Log2.infoWith("Removing all character effect " + characterEffectGuid + " from " + character, this);
        List<ActiveEffect> list = character.getEffects();
        // Items are removed from the list getEffects returned, and decrementing i after each
        // remove makes the next pass read the element that shifted into slot i. For [X, X, Y] with
        // X removed: at i=0 the first X is removed and i drops to -1, then rises to 0, so the
        // second X is read and removed, and Y is kept.
        for (int i = 0; i < list.size(); i++) {
            ActiveEffect e = list.get(i);
            EffectDefinition def = e.getDefinition();
            if (def.getId().equals(characterEffectGuid)) {
                list.remove(i);
                i--;

                // If there is an effect configured that should trigger when the effect ends, then fire that effect
                String deathEffect = def.getTypeEffect(EffectType.ON_DEATH);
                if (deathEffect != null) {
                    // Source and target are both the effect tile, because this single-tile effect
                    // has no second tile.
                    session.getEffectState().runTileEffect(session, deathEffect, target, target, depth);
                }
                String deathEvent = def.getEventEffect(EffectTrigger.ON_DEATH);
                if (deathEvent != null) {
                    session.getEffectState().scheduleEvent(session, deathEvent, target, target, depth);
                }

                // Announce the ended effect in the message log
                if (log && def.isPositive() && !def.isRemovable()) {
                    // The display name comes from the character registry entry found by the
                    // character's owner name, not from the character object itself.
                    String name = session.getNpcState().getCharacterRegistry().getCharacter(character.getOwnerName()).getDisplayName();
                    MessageQueue queue = MessageQueue.obtain();
                    queue.post(name, MessageType.NAME);
                    queue.post(def.getSound(), MessageType.NONE);
                    session.getLogState().displayMessage(queue);
                }
            }
        }
    }
}

/*
 * Strips active effects from the character on a tile, optionally sparing positive ones, and fires
 * each removed effect's on-death follow-ups. loadParams reads the negative-only switch from the
 * parameter map. applySingle finds the character at the tile and depth and walks its effect list
 * in place. For each removed entry it runs that definition's ON_DEATH tile effect, schedules its
 * ON_DEATH event at the same location, and for some removals posts a log message when the
 * character is a player or the location is nearby.
 */
package com.brararix.core.effect.character.effect;

import app.creature.CharacterDefinition;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.effects.EffectTrigger;
import app.effects.EffectType;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;
import entity.CharacterBase;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.log.LogLib;

import java.util.List;
import java.util.Map;

public class CharacterEffectRemoveAll extends TileEffectBase<CharacterEffectRemoveAllIniField> implements SingleTileEffectDefinition<CharacterEffectRemoveAllIniField> {


    /**
     * When true, entries whose definition reports positive are skipped; false, the field's initial
     * value, removes every entry.
     */
    private boolean removeNegativeOnly;


    public CharacterEffectRemoveAll(){
        super(CharacterEffectRemoveAll.class.getSimpleName(), "179f0036-1e99-4c19-a760-c11e7bbf98fc",
                EffectPerformType.SINGLE_TILE);
    }


    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        // The enum's default string, "false", is handed over as the fallback.
        this.removeNegativeOnly = ParseUtil.parseBooleanWithFallback(params.get(CharacterEffectRemoveAllIniField.IS_REMOVE_NEGATIVE_ONLY.getKey()), CharacterEffectRemoveAllIniField.IS_REMOVE_NEGATIVE_ONLY.getDefault());
    }


    @Override
    public TileEffectDefinition<CharacterEffectRemoveAllIniField> copy() {
        // The new instance starts with removeNegativeOnly false and does not carry this instance's
        // loaded value, so it needs its own loadParams call.
        return new CharacterEffectRemoveAll();
    }


    @Override
    public void applySingle(GameSession2<?> gameSession, Tile location, long depth) {
        // An empty tile leaves nothing to strip, so the method returns without side effects.
        CharacterBase target = TileEffectBase.findCharacterAt(gameSession, location, depth);

        if(target == null){
            return;
        }

        // The registry entry looked up by owner name is used only for the display name in the log
        // message.
        CharacterDefinition definition = gameSession.getNpcState().getCharacterRegistry().getCharacter(target.getOwnerName());
        // Computed once before the loop; a player always counts as nearby, otherwise the location
        // decides.
        boolean isNearby = target.isPlayer() || LogLib.isNearby(gameSession, location, depth);

        // The character's own list is edited directly, so removals here change the character's
        // state.
        List<ActiveEffect> events = target.getEffects();

        for(int a = 0; a < events.size(); a++){
            ActiveEffect event = events.get(a);

            EffectDefinition definition1 = event.getDefinition();

            // With the flag set, entries whose definition is positive stay on the character.
            if(removeNegativeOnly && definition1.isPositive()){
                continue;
            }

            events.remove(a);
            // Removing at index a shifts later entries left, so a is stepped back to read the same
            // index again; with three effects, removing index 0 moves the old index 1 to index 0,
            // which the next pass reads.
            a--;

            // Follow-ups run only after the entry is gone, with the same tile passed as both
            // source and target.
            String onDeathEffect = definition1.getTypeEffect(EffectType.ON_DEATH);

            if (onDeathEffect != null) {
                gameSession.getEffectState().runTileEffect(gameSession, onDeathEffect, location, location, depth);
            }

            String event_onDeath = definition1.getEventEffect(EffectTrigger.ON_DEATH);
            if (event_onDeath != null) {
                gameSession.getEffectState().scheduleEvent(gameSession, event_onDeath, location, location, depth);
            }

            // Only positive, non-removable definitions produce a message, and only when the
            // location counts as nearby.
            if(isNearby && definition1.isPositive() && !definition1.isRemovable()){
                // The owner's display name is posted first, then the definition's sound, and the
                // queue is handed to the log state for display.
                MessageQueue messages = MessageQueue.obtain();
                messages.post(definition.getDisplayName(), MessageType.NAME);
                messages.post(definition1.getSound(), MessageType.NONE);
                gameSession.getLogState().displayMessage(messages);
            }
        }
    }
}

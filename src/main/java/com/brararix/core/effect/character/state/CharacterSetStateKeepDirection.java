/*
 * Sets the character standing on a tile to a configured action state while it keeps the direction
 * it already faces. loadParams resolves the state label once from the config map. applySingle
 * combines that state with the character's current direction into a new animation key, then passes
 * the session time to setNextTime.
 */
package com.brararix.core.effect.character.state;

import app.creature.ActionType;
import app.creature.AnimationKey;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class CharacterSetStateKeepDirection
        extends TileEffectBase<CharacterSetStateTypeIniField>
        implements SingleTileEffectDefinition<CharacterSetStateTypeIniField> {

    private ActionType characterState;

    public CharacterSetStateKeepDirection() {
        super(CharacterSetStateKeepDirection.class.getSimpleName(),
                "bf8cdc73-9bd4-42e4-996f-a3710377ce6d", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> effectTriggerMap) {
        super.loadParams(effectTriggerMap);

        // A missing or unrecognised label, for which fromLabel gives null, falls back to IDLE.
        characterState = ActionType.fromLabel(effectTriggerMap.get(CharacterSetStateTypeIniField.CHARACTER_STATE.getKey()));
        if (null == characterState) {
            characterState = ActionType.IDLE;
        }

    }

    /**
     * The new instance starts with no state, so loadParams must run on it before it is applied.
     */
    @Override
    public TileEffectDefinition<CharacterSetStateTypeIniField> copy() {
        return new CharacterSetStateKeepDirection();
    }

    @Override
    public void applySingle(GameSession2<?> runner, Tile fromLocation, long depth) {
        CharacterBase character = findCharacterAt(runner, fromLocation, depth);
        if (character == null) {
            // no character found!
            return;
        }
        // Only the action changes; the direction is read from the character's existing behaviour.
        AnimationKey key = AnimationKey.fromStateAndDirection(
                characterState, character.getBehavior().getDirection());
        character.setBehavior(key);
        character.setNextTime(runner.getEphemeralStore().getTimeMs());

    }

}

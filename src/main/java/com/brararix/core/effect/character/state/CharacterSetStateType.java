/*
 * Sets a character's action state and turns it toward a target tile. loadParams fixes the action
 * state from config, falling back to IDLE. applyDirectional picks the player when it matches the
 * source tile and depth, and otherwise the NPC on that tile. It then derives a facing from where
 * the target lies relative to the source and installs the resulting animation key with the current
 * session time.
 */
package com.brararix.core.effect.character.state;

import app.creature.ActionType;
import app.creature.AnimationKey;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class CharacterSetStateType
        extends TileEffectBase<CharacterSetStateTypeIniField>
        implements DirectionalTileEffectDefinition<CharacterSetStateTypeIniField> {

    private ActionType characterState;

    public CharacterSetStateType() {
        super(CharacterSetStateType.class.getSimpleName(),
                "3008e79f-85f3-48c2-a9a1-17a4b3b34a81", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> effectTriggerMap) {
        super.loadParams(effectTriggerMap);

        characterState = ActionType.fromLabel(effectTriggerMap.get(CharacterSetStateTypeIniField.CHARACTER_STATE.getKey()));
        if (null == characterState) {
            characterState = ActionType.IDLE;
        }

    }

    /**
     * The copy starts with no state, so loadParams has to run on it.
     */
    @Override
    public TileEffectDefinition<CharacterSetStateTypeIniField> copy() {
        return new CharacterSetStateType();
    }

    @Override
    public void applyDirectional(GameSession2<?> runner, Tile fromLocation, Tile toLocation, long depth) {
        // The player is used only if it stands on fromLocation and its getCreatedAt equals depth.
        // Otherwise the NPC at that tile is looked up.
        CharacterBase character = runner.getItemState().getPlayerEntity();
        boolean isPlayer = (character.getLocation().equals(fromLocation)
                && character.getCreatedAt() == depth);
        if (!isPlayer) {
            // A null result here leads to the error log below, and no character is changed.
            character = runner.getNpcState().getNpcAt(fromLocation, depth);
        }
        if (character == null) {
            // no character found!
            Log2.errorWith("No character found at " + fromLocation + " @ " + depth + " to change state.", this);
            return;
        }
        ActionType actionType;
        Direction direction;
        // X takes priority over Y, so going from (2,2) to (3,5) gives RIGHT_X. A larger Y maps to
        // ABOVE_Y and a smaller or equal Y maps to BELOW_Y, so a target equal to the source also
        // faces BELOW_Y. The action is the configured state in every branch.
        if (toLocation.getX() > fromLocation.getX()) {
            actionType = characterState;
            direction = Direction.RIGHT_X;
        } else if (toLocation.getX() < fromLocation.getX()) {
            actionType = characterState;
            direction = Direction.LEFT_X;
        } else if (toLocation.getY() > fromLocation.getY()) {
            actionType = characterState;
            direction = Direction.ABOVE_Y;
        } else {
            actionType = characterState;
            direction = Direction.BELOW_Y;
        }
        AnimationKey key = AnimationKey.fromStateAndDirection(actionType, direction);
        character.setBehavior(key);
        character.setNextTime(runner.getEphemeralStore().getTimeMs());

    }
}

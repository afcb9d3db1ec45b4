/*
 * Turns a non-player character toward the player entity's current location when a directional tile
 * effect fires. loadParams reads two boolean flags from the config map, each falling back to its
 * field's default string. applyDirectional uses one flag to pick which tile is searched for a
 * character and the other to decide whether the character's next time is set to the session's
 * current ephemeral time before it turns. An empty tile makes the call do nothing.
 */
package com.brararix.core.effect.character.direction;

import app.character.action.CharacterActionLib;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Makes the character found on the source tile, or on the target tile if {@code is_use_target_tile} is set, face
 * towards the player's location. A player character found there is left as it is.
 */
public class CharacterFacePlayerEffect extends TileEffectBase<CharacterFacePlayerIniField> implements DirectionalTileEffectDefinition<CharacterFacePlayerIniField> {
    /**
     * When true, the target tile is searched instead of the source tile; only loadParams sets it,
     * so it is false before the first load.
     */
    private boolean useTarget;
    private boolean resetAnimationTime;

    public CharacterFacePlayerEffect() {
        super(CharacterFacePlayerEffect.class.getSimpleName(), "44121652-46e1-4150-99fa-484c5ba58fd7", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> config) {
        super.loadParams(config);
        resetAnimationTime = ParseUtil.parseBooleanWithFallback(config.get(CharacterFacePlayerIniField.IS_RESET_ANIMATION_TIME.getKey()), CharacterFacePlayerIniField.IS_RESET_ANIMATION_TIME.getDefault());
        useTarget = ParseUtil.parseBooleanWithFallback(config.get(CharacterFacePlayerIniField.IS_USE_TARGET.getKey()), CharacterFacePlayerIniField.IS_USE_TARGET.getDefault());
    }

    @Override
    public TileEffectDefinition<CharacterFacePlayerIniField> copy() {
        return new CharacterFacePlayerEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long depth) {
        CharacterBase character = TileEffectBase.findCharacterAt(session, useTarget ? target : source, depth);
        if (character == null) {
            return;
        }
        if (character.isPlayer()) {
            return;
        }
        if (resetAnimationTime) {
            character.setNextTime(session.getEphemeralStore().getTimeMs());
        }
        CharacterActionLib.faceTowards(character, session.getItemState().getPlayerEntity().getLocation());
    }
}

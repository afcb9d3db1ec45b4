/*
 * Turns the character on one tile of a directional effect so it faces the other tile. loadParams
 * reads the reversed and reset flags. applyDirectional first rejects equal tiles, then uses the
 * reversed flag to pick the tile to search and the tile to face. If a character is found, it
 * optionally sets the character's next time to the session's current time and then turns it.
 * Unlike the face-player effect, player characters are turned too.
 */
package com.brararix.core.effect.character.direction;

import app.character.action.CharacterActionLib;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Finds the Character occupying ONE of the source or target tiles, depending on configuration, and makes that character
 * face to the second tile.
 */
public class CharacterFaceTowardsEffect extends TileEffectBase<CharacterFaceTowardsIniField> implements DirectionalTileEffectDefinition<CharacterFaceTowardsIniField> {
    private boolean reversed;
    private boolean resetAnimationTime;

    public CharacterFaceTowardsEffect() {
        super(CharacterFaceTowardsEffect.class.getSimpleName(), "b338cbef-9899-4d34-b4e0-a593fa4bf821", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> config) {
        super.loadParams(config);
        resetAnimationTime = ParseUtil.parseBooleanWithFallback(config.get(CharacterFaceTowardsIniField.IS_RESET_ANIMATION_TIME.getKey()), CharacterFaceTowardsIniField.IS_RESET_ANIMATION_TIME.getDefault());
        reversed = ParseUtil.parseBooleanWithFallback(config.get(CharacterFaceTowardsIniField.IS_REVERSED.getKey()), CharacterFaceTowardsIniField.IS_REVERSED.getDefault());
    }

    @Override
    public TileEffectDefinition<CharacterFaceTowardsIniField> copy() {
        return new CharacterFaceTowardsEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long depth) {
        // Rejecting equal tiles before any lookup means faceTowards is never asked to face a
        // character toward its own tile.
        if (source.equals(target)) {
            Log2.warnWith("Trying to face character in " + source + " towards same tile. Skipping " + getName(), this);
            return;
        }
        // By default the character on the source faces the target; with is_reversed set and source
        // A, target B, the character on B is turned toward A.
        Tile focusTile = reversed ? target : source;
        Tile facingTile = reversed ? source : target;
        CharacterBase character = TileEffectBase.findCharacterAt(session, focusTile, depth);
        if (character == null) {
            return;
        }
        if (resetAnimationTime) {
            character.setNextTime(session.getEphemeralStore().getTimeMs());
        }
        CharacterActionLib.faceTowards(character, facingTile);
    }
}

/*
 * Gives the character on a single tile a new active instance of a registered character effect.
 * loadParams keeps the effect GUID string and the player-only flag. applySingle looks the GUID up
 * in the NPC state's effect registry and finds the character on the tile. It then creates an
 * active effect tied to the character's unique id and adds it through the session. A missing GUID,
 * an unknown GUID, an empty tile, or a non-player while the player-only flag is set each end the
 * call with no change.
 */
package com.brararix.core.effect.character.effect;

import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Adds a character effect to the character occupying the effect tile. With {@code is_player_only} set, only a player
 * character receives it.
 */
public class CharacterEffectAdd extends TileEffectBase<CharacterEffectAddOrRemoveIniField> implements SingleTileEffectDefinition<CharacterEffectAddOrRemoveIniField> {
    private String characterEffectGuid;
    private boolean isPlayerOnly;

    public CharacterEffectAdd() {
        super(CharacterEffectAdd.class.getSimpleName(), "a3909f98-22d9-484f-8b8e-ebd72772e8d5", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> config) {
        super.loadParams(config);
        characterEffectGuid = config.get(CharacterEffectAddOrRemoveIniField.CHARACTER_EFFECT_GUID.getKey());
        // Uses the literal false as its fallback rather than the enum's default string, which is
        // also "false".
        isPlayerOnly = ParseUtil.parseBooleanOrDefault(config.get(CharacterEffectAddOrRemoveIniField.IS_PLAYER_ONLY.getKey()), false);
    }

    @Override
    public TileEffectDefinition<CharacterEffectAddOrRemoveIniField> copy() {
        return new CharacterEffectAdd();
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
        if (isPlayerOnly && !character.isPlayer()) {
            return;
        }
        ActiveEffect charEffect = ActiveEffect.create(character.getUniqueId(), effect);
        character.addEffect(session, charEffect);
    }
}

/*
 * Shifts a character found on a single tile by configured offsets in x, y and depth, where depth
 * is the createdAt value. loadParams reads the three offsets and a player-only flag, falling back
 * to 0 and false, so an unconfigured effect leaves the character where it is. applySingle adds the
 * offsets to the character's current position and writes the new location and depth. It then
 * notifies the update cycle and the global screen position for the player, or the NPC state for
 * anyone else, and refreshes the highlight menu in both cases. No walkability checks are made.
 */
package com.brararix.core.effect.character.teleport;

import entity.CharacterBase;
import npc.ScriptedNpc;
import app.creature.CharacterType;
import app.geometry.Tile;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class CharacterTeleportRelativeEffect extends TileEffectBase<CharacterTeleportRelativeEffectIniField>
        implements SingleTileEffectDefinition<CharacterTeleportRelativeEffectIniField> {
    /**
     * The offsets are added to the character's own position, not to the tile the effect was
     * applied to.
     */
    private long relativeX;
    private long relativeY;
    private long relativeZ;
    /**
     * When true, any character that is not the player is skipped.
     */
    private boolean playerOnly;

    public CharacterTeleportRelativeEffect() {
        super(CharacterTeleportRelativeEffect.class.getSimpleName(),
                "0ec6c9b1-eb51-4008-ba18-3750369926fe", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> rawParams) {
        // The base class runs first so that the shared name parameter is loaded before the offsets
        // are read.
        super.loadParams(rawParams);
        relativeX = ParseUtil.parseLongOrDefault(
                rawParams.get(CharacterTeleportRelativeEffectIniField.RELATIVE_X.getKey()), 0L);
        relativeY = ParseUtil.parseLongOrDefault(
                rawParams.get(CharacterTeleportRelativeEffectIniField.RELATIVE_Y.getKey()), 0L);
        relativeZ = ParseUtil.parseLongOrDefault(
                rawParams.get(CharacterTeleportRelativeEffectIniField.RELATIVE_Z.getKey()), 0L);
        playerOnly = ParseUtil.parseBooleanOrDefault(
                rawParams.get(CharacterTeleportRelativeEffectIniField.IS_PLAYER_ONLY.getKey()), false);
    }

    @Override
    public TileEffectDefinition<CharacterTeleportRelativeEffectIniField> copy() {
        return new CharacterTeleportRelativeEffect();
    }

    @Override
    public void applySingle(GameSession2<?> session, Tile singleTile, long depth) {
        final CharacterBase character = findCharacterAt(session, singleTile, depth);

        if (character == null) {
            return;
        }

        final boolean isPlayer = CharacterType.PLAYER.getKey().equals(character.getTypeName());

        if (playerOnly && !isPlayer) {
            return;
        }

        // Example: a character at (10,4) with createdAt 2 and offsets 3, -1 and 1 ends up at
        // (13,3) with depth 3.
        final Tile newTile = Tile.of(character.getLocation().getX() + relativeX, character.getLocation().getY() + relativeY);
        final long newCreatedAt = character.getCreatedAt() + relativeZ;
        // The old location and depth are read before the setters run, so onPlayerMoved and moveNpc
        // receive the pre-move values.
        final Tile oldLoc = character.getLocation();
        final long oldCreatedAt = character.getCreatedAt();

        character.setLocation(newTile);
        character.setCreatedAt(newCreatedAt);

        if (isPlayer) {
            session.getUpdateCycle().onPlayerMoved(oldLoc, newTile, oldCreatedAt, newCreatedAt);
            session.getGlobalStore().setPositionXY((float) newTile.getX(), (float) newTile.getY());
        } else {
            // Any character that is not the player is cast to ScriptedNpc here without a type
            // check.
            session.getNpcState().moveNpc((ScriptedNpc) character, oldLoc);
        }
        session.getChatState().getHighlightMenu().refresh(session, true);
    }
}

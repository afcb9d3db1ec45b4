/*
 * Moves a character found on a single tile to a fixed world x, y and depth set in config.
 * loadParams parses the three coordinates and a player-only flag, falling back to 0 and false.
 * applySingle writes the new location and sets createdAt to the configured depth. For the player
 * it also updates the global depth, notifies the update cycle with the old and new depths, and
 * sets the screen position. For any other character it calls moveNpc with the old tile, and the
 * highlight menu is refreshed either way.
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

public class CharacterTeleportSpecificEffect extends TileEffectBase<CharacterTeleportSpecificEffectIniField>
        implements SingleTileEffectDefinition<CharacterTeleportSpecificEffectIniField> {
    /**
     * These are absolute targets; the tile the effect was applied to is used only to find the
     * character.
     */
    private long worldX;
    private long worldY;
    private long depthZ;
    private boolean playerOnly;

    public CharacterTeleportSpecificEffect() {
        super(CharacterTeleportSpecificEffect.class.getSimpleName(),
                "f7b8ef01-a1e0-45c9-87b7-0b6e90e3f15e", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> rawParams) {
        super.loadParams(rawParams);
        worldX = ParseUtil.parseLongOrDefault(
                rawParams.get(CharacterTeleportSpecificEffectIniField.WORLD_X.getKey()), 0L);
        worldY = ParseUtil.parseLongOrDefault(
                rawParams.get(CharacterTeleportSpecificEffectIniField.WORLD_Y.getKey()), 0L);
        depthZ = ParseUtil.parseLongOrDefault(
                rawParams.get(CharacterTeleportSpecificEffectIniField.DEPTH_Z.getKey()), 0L);
        playerOnly = ParseUtil.parseBooleanOrDefault(
                rawParams.get(CharacterTeleportSpecificEffectIniField.IS_PLAYER_ONLY.getKey()), false);
    }

    @Override
    public TileEffectDefinition<CharacterTeleportSpecificEffectIniField> copy() {
        return new CharacterTeleportSpecificEffect();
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

        // The old location and depth are captured before the setters so the movement notifications
        // get the pre-move values.
        final Tile newTile = Tile.of(worldX, worldY);
        final Tile oldLoc = character.getLocation();
        final long oldCreatedAt = character.getCreatedAt();

        character.setLocation(newTile);
        character.setCreatedAt(depthZ);

        if (isPlayer) {
            // Unlike the relative effect, this one also writes the global depth, because the
            // player's depth can change here.
            session.getGlobalStore().setDepth(depthZ);
            session.getUpdateCycle().onPlayerMoved(oldLoc, newTile, oldCreatedAt, depthZ);
            // The screen position uses the raw tile coordinates, without the half-tile offset that
            // the boss teleports add.
            session.getGlobalStore().setPositionXY((float) worldX, (float) worldY);
        } else {
            // Any character that is not the player is cast to ScriptedNpc without a type check.
            session.getNpcState().moveNpc((ScriptedNpc) character, oldLoc);
        }
        session.getChatState().getHighlightMenu().refresh(session, true);
    }
}

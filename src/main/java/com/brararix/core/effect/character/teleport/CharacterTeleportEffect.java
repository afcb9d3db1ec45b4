/*
 * Moves the character standing on the effect's previous tile to the new tile at the same depth,
 * but only after a series of destination checks pass. applyDirectional finds the character, then
 * looks up the world chunk that holds the destination. It rejects the move if the chunk's tile
 * value has no bits above the low seven, if any decorator there is not walkable, if an NPC stands
 * there, or if a non-player would land on the player. Each rejection logs and returns early. A
 * move that passes updates the player or scripted NPC and refreshes the highlight menu, and the
 * local tile is released on every exit after it is obtained.
 */
package com.brararix.core.effect.character.teleport;

import entity.CharacterBase;
import npc.ScriptedNpc;
import app.creature.CharacterType;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.game.session.GameSession2;
import world.BlockChunk;
import app.decorator.DecoratorDefinition;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;

/**
 * Directional tile effect whose only parameter is its name, so copy() just builds a fresh instance
 * with nothing to carry over.
 */
public class CharacterTeleportEffect extends TileEffectBase<NameOnlyTileEffectIniField>
        implements DirectionalTileEffectDefinition<NameOnlyTileEffectIniField> {
    public CharacterTeleportEffect() {
        super(CharacterTeleportEffect.class.getSimpleName(),
                "241808ef-81b5-4937-9ec5-834908c0534e", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new CharacterTeleportEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile previousLoc, Tile newLoc, long depth) {
        // findCharacterAt comes from TileEffectBase and looks at the source tile, not the
        // destination, at the given depth.
        CharacterBase character = findCharacterAt(session, previousLoc, depth);
        if (character == null) {
            Log2.logInfo("No character in " + previousLoc + " to move, can't teleport");
            return;
        }

        // The point is used only for the chunk lookup, so it is recycled on both the missing-chunk
        // branch and the normal path.
        final GridPoint pt = GridPoint.fromPosition(newLoc, depth);
        final BlockChunk wc = session.getBiomeDatabase().getChunkCache().getChunk(pt);
        if (wc == null) {
            Log2.warnWith("No world chunk at " + pt + ", can't teleport", this);
            pt.recycle();
            return;
        }
        pt.recycle();

        final Tile localTile = CoordinateUtil.toLocalCoords(newLoc);

        // The tile counts as walkable only if a bit above the low seven is set
        int worldChunkTileVal = wc.get((int) localTile.getX(), (int) localTile.getY());
        // Masking with ~0x7f clears bits 0 to 6: a value of 0x45 becomes 0 and is rejected, while
        // 0x85 becomes 0x80 and passes.
        int finalCollVal = worldChunkTileVal & ~0x7f;
        if (finalCollVal == 0) {
            Log2.warnWith("World chunk not walkable at " + newLoc + ", can't teleport", this);
            localTile.release();
            return;
        }

        final List<DecoratorDefinition> decorators = session.getDecoratorState().getDecorations(localTile, depth);
        // A null list counts as open ground, and an empty list also passes because allMatch on an
        // empty stream is true.
        boolean decAllows = decorators == null || decorators.stream().allMatch(t -> t.isWalkable());
        if (!decAllows) {
            Log2.warnWith("Decorator not walkable at " + newLoc + ", can't teleport", this);
            localTile.release();
            return;
        }

        final boolean hasNpc = session.getNpcState().getNpcAt(newLoc, depth) != null;
        if (hasNpc) {
            Log2.warnWith("Npc at " + newLoc + ", can't teleport", this);
            localTile.release();
            return;
        }

        // The player is recognised only by its type name matching the PLAYER key; every other type
        // takes the NPC path below.
        final boolean isPlayer = CharacterType.PLAYER.getKey().equals(character.getTypeName());
        if (!isPlayer) {
            // Don't let non-player characters move on top of player
            final CharacterBase player = session.getItemState().getPlayerEntity();
            // Depth is compared through getCreatedAt, so a player at the same x and y on another
            // depth does not block the move.
            boolean playerIsHere = player.getLocation().equals(newLoc) && player.getCreatedAt() == depth;
            if (playerIsHere) {
                Log2.warnWith("Player blocking " + newLoc + ", can't teleport", this);
                localTile.release();
                return;
            }
        }

        String debugTag = character.getTypeName();

        Log2.infoWith("Teleporting " + debugTag + " to " + newLoc, this);

        // The old and new depth passed to onPlayerMoved are both the effect's depth, because this
        // effect never changes depth.
        if (isPlayer) {
            session.getItemState().getPlayerEntity().setLocation(newLoc);
            session.getUpdateCycle().onPlayerMoved(previousLoc, newLoc, depth, depth);
            session.getChatState().getHighlightMenu().refresh(session, true);
        } else {
            // A non-player is moved only if it is a ScriptedNpc; its location and depth are set
            // before moveNpc, which is given the old tile.
            if (character instanceof ScriptedNpc) {
                character.setLocation(newLoc);
                character.setCreatedAt(depth);
                session.getNpcState().moveNpc((ScriptedNpc) character, previousLoc);
                session.getChatState().getHighlightMenu().refresh(session, true);
            } else {
                Log2.errorWith("Got a non-player character, but it isn't an NpcCharacter... can't teleport", this);
            }
        }

        localTile.release();
    }
}

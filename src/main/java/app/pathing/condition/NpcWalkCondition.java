/*
 * Decides whether an NPC may step onto a tile. A tile is rejected if the player stands on it, if
 * its chunk is not loaded, if its chunk byte lacks the high bit (pass-through-wall characters skip
 * this test), or if a decoration there blocks or is an avoid marker. For a non-null character,
 * another NPC on the tile, or a tile that another NPC's finished plan reaches this turn, also
 * blocks it. The proximity flag limits these character checks to tiles next to the character, and
 * the max cost comes from MAX_NPC_WALK_PATH_SIZE.
 */
package app.pathing.condition;

import app.character.action.ActionTask;
import entity.CharacterBase;
import app.metrics.entry.CombatStat;
import app.metrics.filter.StatusEffect;
import npc.ScriptedNpc;
import app.config.GameSetting;
import app.config.GameSettings;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.state.BiomeDatabase;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.state.PlayerSave;
import world.chunk.ChunkData;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;

import java.util.List;

public class NpcWalkCondition implements PathCondition {

    private final BiomeDatabase level;
    private final PlayerSave player;
    private final NpcCache mobList;
    private final DecorationCache entityIndex;
    private final boolean checkProximity;
    private final int maxPathSize;

    public NpcWalkCondition(final BiomeDatabase level, final PlayerSave player, final NpcCache mobList, final DecorationCache entityIndex, final boolean checkProximity, GameSettings gameSettings) {
        this.level = level;
        this.player = player;
        this.mobList = mobList;
        this.entityIndex = entityIndex;
        this.checkProximity = checkProximity;
        this.maxPathSize = gameSettings.getInt(GameSetting.MAX_NPC_WALK_PATH_SIZE);
    }

    @Override public boolean isAllowed(final CharacterBase character, final Tile atObject, final long plane, boolean ignoreAvoids) {

        final Tile playerLocation = player.getPlayerEntity().getLocation();
        // The player's tile blocks every character, a null one included, when the player's
        // getCreatedAt equals the plane.
        if (atObject.equals(playerLocation) && player.getPlayerEntity().getCreatedAt() == plane) {
            return false;
        }

        final GridPoint gridPoint = GridPoint.fromPosition(atObject, plane);
        final ChunkData chunk = this.level.getChunkCache().getChunk(gridPoint);
        if (chunk == null) {
            gridPoint.recycle();
            return false;
        }

        boolean allow = true;
        // flying lets a character cross projectile decorations that are not walkable. harmless
        // (pass-through-wall) skips the walk bit and the walkable test, but still honours avoid
        // markers unless ignoreAvoids is set.
        boolean flying = character != null && character.getStatCalculator().hasMatch(StatusEffect.ENABLE_FLY.getStatId());
        boolean harmless = character != null && character.getStatCalculator().hasMatch(StatusEffect.ENABLE_PASS_THROUGH_WALL.getStatId());

        final Tile inChunkCoord = CoordinateUtil.toLocalCoords(atObject);

        if (!harmless) {
            final byte data = chunk.get((int) inChunkCoord.getX(), (int) inChunkCoord.getY());
            final byte mask = ~0b01111111;
            final int walkNibble = data & mask;
            // The tile is walkable only when the high bit of its byte is set, the same test as in
            // FlowTileCondition.
            final boolean walk = data != 0 && walkNibble == (byte) 0x80;

            if (!walk) {
                gridPoint.recycle();
                inChunkCoord.release();
                return false;
            }
        }

        final DecoratorStore decoratorStore = this.entityIndex.getStore(gridPoint);
        final List<DecoratorDefinition> decorations = decoratorStore.decoratorsAt(inChunkCoord);
        if (decorations != null) {
            for (int a = 0; a < decorations.size(); a++) {
                final DecoratorDefinition decoration = decorations.get(a);
                // A decoration rejects the tile if ignoreAvoids is off and it is avoid-pathing or
                // avoid-NPC-pathing. It also rejects the tile if the character is not harmless and
                // the decoration is not walkable, unless the character flies and the decoration is
                // a projectile.
                if ((!ignoreAvoids && (decoration.isAvoidPathing() || decoration.isAvoidNpcPathing()))
                        || (!harmless && (!decoration.isWalkable()
                        && !(flying && decoration.isProjectile())))) {
                    gridPoint.recycle();
                    inChunkCoord.release();
                    return false;
                }
            }
        }

        // With checkProximity and a character, the NPC checks below run only for tiles at squared
        // distance 2.25 or less from the character, so 2 passes and 4 does not. Without
        // checkProximity they run for every tile.
        boolean proximityCheck = character != null && this.checkProximity ? atObject.distanceSquaredTo(character.getLocation()) <= 2.25 : true;
        if (character != null && proximityCheck) {

            CharacterBase castToEntityColliding = this.mobList.getNpcAt(atObject, plane);

            if (castToEntityColliding != null) {
                // Another NPC on the tile blocks it. The character's own entry is allowed, and a
                // mismatch between that entry and the character's location is only logged.
                if (!castToEntityColliding.getUniqueId().equals(character.getUniqueId())) {
                    gridPoint.recycle();
                    inChunkCoord.release();
                    return false;
                } else if (!atObject.equals(character.getLocation())) { // check world objects are sync'd
                    Log2
                            .errorWith("*** NPC AT TILE - GUIDS MATCH BUT TILE DOESNT : (collide guid) = " + (castToEntityColliding).getUniqueId() + "  (our guid) = " + (((ScriptedNpc) character).getUniqueId()) + " (target tile) = " + atObject + " != (our tile) = " + character.getLocation(), this);
                }
            }
            // proximity to us...
            double moveTurnCost = character.getStatCalculator().sumDoubleByKey(CombatStat.MOVE_TURN_COST);
            // A zero move turn cost is treated as 1. Steps per turn are 1 / cost, truncated and at
            // least 1: cost 0.25 gives 4, 0.3 gives 3, 0.5 gives 2 and 2 gives 1.
            if (moveTurnCost == 0) moveTurnCost = 1;
            final int turnMoveCount = (int) Math.max(1D, 1 / moveTurnCost);

            // Skip if it's not nearby
            if (atObject.getX() <= character.getLocation().getX() + turnMoveCount && atObject.getX() >= character
                    .getLocation().getX() - turnMoveCount && atObject.getY() <= character
                    .getLocation().getY() + turnMoveCount && atObject.getY() >= character
                    .getLocation().getY() - turnMoveCount) {

                for (CharacterBase mob : this.mobList.getActiveNpcs()) {
                    if (mob == character)
                        continue;
                    ActionTask mobActiveTask = mob.getActiveAction();
                    // Only other NPCs whose active plan is complete and has a path are considered.
                    if (mobActiveTask == null || mobActiveTask.getPlan() == null || !mobActiveTask.getPlan().isComplete() || !mobActiveTask.getPlan().hasPath()
                    )
                        continue;

                    List<Tile> mobPath = mobActiveTask.getPlan().getPath();
                    double mobTurnCost = mob.getStatCalculator().sumDoubleByKey(CombatStat.MOVE_TURN_COST);
                    if (mobTurnCost == 0) mobTurnCost = 1;
                    final int mobTurnCount = (int) Math.max(1D, 1 / mobTurnCost);

                    // Only the first mobTurnCount tiles of that NPC's path are checked, the steps
                    // it can take this turn; a match with any of them blocks the tile.
                    for (int i = 0; i < mobTurnCount && i < mobPath.size(); i++) {
                        Tile mobPathTile = mobPath.get(i);
                        if (mobPathTile.equals(atObject)) {
                            allow = false;
                            break;
                        }
                    }
                    if (!allow)
                        break;
                }
            }
        }

        gridPoint.recycle();
        inChunkCoord.release();
        return allow;
    }

    @Override public int getMaxCost() {
        return this.maxPathSize;
    }
}

/*
 * Decides whether a character may stand on a tile at a given time through ordered checks: the
 * chunk must be loaded, its byte must mark the tile walkable, players may need a flagged collision
 * tile nearby, decorators may block, and occupants or the player may block. isAllowed always runs
 * the full check with the collision step enabled, while checkPassable lets callers skip it. Each
 * pooled GridPoint and local Tile is released before every return after it exists.
 */
package app.pathing.condition;

import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import entity.CharacterBase;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.metrics.filter.StatusEffect;
import app.state.BiomeDatabase;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.state.StateCache;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import world.chunk.ChunkData;

import java.util.List;

public class ReachabilityFilter implements PathCondition {
    private final BiomeDatabase       world;
    private final PlayerSave          players;
    private final NpcCache            entityLookup;
    private final DecorationCache     chunkSource;
    private final StateCache          blockCollision;
    /**
     * When true the occupant step is skipped entirely; occupant and player-tile blocking run only
     * when this is false.
     */
    private final boolean             checkEntities;

    public ReachabilityFilter(BiomeDatabase world, PlayerSave players, NpcCache entityLookup, DecorationCache chunkSource, StateCache blockCollision, boolean checkEntities) {
        this.world = world;
        this.players = players;
        this.entityLookup = entityLookup;
        this.chunkSource = chunkSource;
        this.blockCollision = blockCollision;
        this.checkEntities = checkEntities;
    }

    @Override
    public boolean isAllowed(CharacterBase entity, Tile tile, long currentTime, boolean ignoreAvoid) {
        return checkPassable(entity, tile, currentTime, ignoreAvoid, true);
    }

    @Override
    public int getMaxCost() {
        // Fixed cost cap reported to the search for this condition.
        return 400;
    }

    /**
     * A null entity skips the own-tile shortcut, status effects and player handling, and any
     * occupant then blocks the tile.
     */
    public boolean checkPassable(CharacterBase entity, Tile tile, long currentTime, boolean ignoreAvoid, boolean checkBlock) {
        // 1. Chunk Check
        GridPoint point = GridPoint.fromPosition(tile, currentTime);
        ChunkData chunk = world.getChunkCache().getChunk(point);
        if (chunk == null) {
            Log2.warnWith("No chunk for " + point + " can't path", this);
            point.recycle();
            return false; // Can't walk what doesn't exist
        }

        // SPECIAL CASE: the entity's own current tile is always allowed
        if (entity != null && entity.getCreatedAt() == currentTime && entity.getLocation().equals(tile)) {
            // An entity created at this time and standing on this tile passes before any
            // walkability check, so its starting tile never traps it.
            point.recycle();
            return true;
        }

        boolean flying = entity != null && entity.getStats().hasEffect(StatusEffect.ENABLE_FLY.getStatId());
        boolean passThrough = entity != null && entity.getStats().hasEffect(StatusEffect.ENABLE_PASS_THROUGH_WALL.getStatId());

        boolean isPlayer = entity != null && entity.isPlayer();
        Tile local = CoordinateUtil.toLocalCoords(tile);
        // 2. Environment Check (high bit of the chunk tile value marks it walkable)
        byte block = chunk.get((int)local.getX(),(int)local.getY());
        // Pass-through lifts only this walkable-bit test; every later step still applies.
        if (!passThrough && (block & 0x80) != 0x80) {
            point.recycle();
            local.release();
            return false;
        }

        // Only players face this step, and only when checkBlock is set; the tile passes if it or
        // any of its eight neighbours carries the collision flag, so a tile with no flagged tile
        // around it fails.
        if (checkBlock && isPlayer && !blockCollision.isFlagSet(point,  (int) local.getX(), (int) local.getY()))  {
            // Tile itself is not flagged: require at least one flagged neighbour
            boolean wall = false;
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1 ; y++) {
                    if (x==0 && y == 0) continue;
                    Tile check = Tile.of(tile.getX() + x, tile.getY() + y);
                    GridPoint checkPoint = GridPoint.fromPosition(check,currentTime);
                    Tile localCheck = CoordinateUtil.toLocalCoords(check);
                    // Each neighbour resolves its own grid point and local coordinates, since it
                    // may lie in another chunk; all three pooled objects are released before the
                    // early break.
                    wall = blockCollision.isFlagSet(checkPoint,(int) localCheck.getX(), (int) localCheck.getY());
                    checkPoint.recycle();
                    check.release();
                    localCheck.release();
                    if (wall)break;
                }
                if (wall)break;
            }
            if (!wall) {
                point.recycle();
                local.release();
                return false;
            }
        }

        // 3. Decorator Check (Obstacles)
        DecoratorStore decorators = chunkSource.getStore(point);
        if (decorators != null) {
            List<DecoratorDefinition> trees = decorators.decoratorsAt(local);

            if (trees != null) {
                int len = trees.size();
                for (int i = 0; i < len; i++) {
                    DecoratorDefinition tree = trees.get(i);
                    // Any single blocking decorator fails the tile; avoid-pathing ones block
                    // unless the caller asked to ignore avoidance.
                    if (!ignoreAvoid && tree.isAvoidPathing()) {
                        point.recycle(); local.release(); return false;
                    }
                    // Unwalkable decorators block unless the entity flies and the decorator is
                    // marked projectile.
                    if (!tree.isWalkable() && !(flying && tree.isProjectile())) {
                        point.recycle(); local.release(); return false;
                    }
                }
            }
        }

        // 4. Entity Check (Dynamic Obstacles)
        if (!checkEntities) {
            // With an entity present, a player on an unvisited tile passes without any occupant
            // check.
            if (entity != null) {

                //players skip occupant checks on tiles that are not visited
                if (isPlayer && !players.isVisited(tile)) { point.recycle(); local.release(); return true; }

                //ok someone here let's see if they are blocking us
                CharacterBase occupant = entityLookup.getNpcAt(tile, currentTime);

                // Another occupant blocks; for a player, an occupant with the
                // ignore-player-pathing effect blocks only within one tile on both axes, e.g.
                // occupant (5,5) minus player (4,6) is (1,-1) and blocks, while (7,5) gives (2,0)
                // and does not.
                if (occupant != null && !occupant.getUniqueId().equals(entity.getUniqueId())) {
                    if (isPlayer && occupant.getStats().hasEffect(StatusEffect.ENABLE_IGNORE_PLAYER_PATHING.getStatId()) ) {
                        Tile distance = occupant.getLocation().minus(entity.getLocation());
                        if (distance.getX() <= 1 && distance.getX() >= -1 && distance.getY() <= 1 && distance.getY() >= -1) {
                            point.recycle(); local.release(); return false;
                        }
                    } else {
                        point.recycle(); local.release(); return false;
                    }
                }

                //non-player entities may not step onto the player's tile
                if (!isPlayer) {
                    // Uses the same creation-time test as the own-tile shortcut, so only a player
                    // entity created at this time counts.
                    if (players.getPlayerEntity().getLocation().equals(tile) && players.getPlayerEntity().getCreatedAt() == currentTime) {
                        point.recycle(); local.release(); return false;
                    }
                }
            } else {

                // Without an entity, any occupant or the player's current tile blocks.
                CharacterBase occupant = entityLookup.getNpcAt(tile, currentTime);
                if (occupant != null) {
                    point.recycle(); local.release(); return false;
                }
                //the player's tile is blocked too
                if (players.getPlayerEntity().getLocation().equals(tile) && players.getPlayerEntity().getCreatedAt() == currentTime) {
                    point.recycle(); local.release(); return false;
                }
            }
        }

        point.recycle();
        local.release();
        return true;
    }
}

/*
 * Turns the character on a tile to face one of its four neighbouring tiles while it keeps its
 * current action state. loadParams reads the selection flags. applySingle then scans the fixed
 * neighbour list, scores each qualifying neighbour by its squared distance to the player, and
 * keeps either the nearest or the farthest. A neighbour qualifies when it holds a non-walkable
 * decorator or, with decoratorOnly off, when its chunk cell lacks the high bit. The winner's
 * offset is reduced to a unit direction and applied to the character as a new animation key.
 */
package com.brararix.core.effect.character.state;

import app.creature.AnimationKey;
import app.decorator.DecoratorDefinition;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.tileset.ByteFlags;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.ParseUtil;
import world.BlockChunk;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CharacterSetStateDirectionRelative
        extends TileEffectBase<CharacterSetStateDirectionRelativeIniField>
        implements SingleTileEffectDefinition<CharacterSetStateDirectionRelativeIniField> {

    /**
     * Neighbours are scanned in this order. Only a strictly better distance replaces the best
     * tile, so on a tie the direction earlier in this list wins.
     */
    private static final List<Direction> directions;

    static {
        List<Direction> dirs = new ArrayList<>();
        dirs.add(Direction.ABOVE_Y);
        dirs.add(Direction.BELOW_Y);
        dirs.add(Direction.LEFT_X);
        dirs.add(Direction.RIGHT_X);
        directions = Collections.unmodifiableList(dirs);
    }

    /**
     * True picks the qualifying neighbour nearest the player and false the farthest. loadParams
     * overwrites both flags from the config map, using each field's default string as the
     * fallback.
     */
    private boolean useClosestToPlayer = true;
    private boolean decoratorOnly = true;

    public CharacterSetStateDirectionRelative() {
        super(CharacterSetStateDirectionRelative.class.getSimpleName(),
                "854e2112-d573-4855-96c3-f713ef6fc756", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> effectTriggerMap) {
        super.loadParams(effectTriggerMap);

        CharacterSetStateDirectionRelativeIniField field;
        field = CharacterSetStateDirectionRelativeIniField.IS_USE_CLOSEST_TO_PLAYER;
        useClosestToPlayer = ParseUtil.parseBooleanWithFallback(effectTriggerMap.get(field.getKey()), field.getDefault());

        field = CharacterSetStateDirectionRelativeIniField.IS_LOOK_AT_NON_WALKABLE;
        // parsed, but the value is not used
        ParseUtil.parseBooleanWithFallback(effectTriggerMap.get(field.getKey()), field.getDefault());

        field = CharacterSetStateDirectionRelativeIniField.IS_DECORATOR_ONLY;
        decoratorOnly = ParseUtil.parseBooleanWithFallback(effectTriggerMap.get(field.getKey()), field.getDefault());
    }

    /**
     * Returns a new instance holding initial field values, so configured flags are not carried
     * over and loadParams has to run on the copy.
     */
    @Override
    public TileEffectDefinition<CharacterSetStateDirectionRelativeIniField> copy() {
        return new CharacterSetStateDirectionRelative();
    }

    @Override
    public void applySingle(GameSession2<?> runner, Tile position, long depth) {

        CharacterBase character = findCharacterAt(runner, position, depth);
        if (character == null) {
            // no character found!
            return;
        }
        // Squared distances are only compared with each other, so skipping the square root keeps
        // the same order. Candidates at 4 and 16 give 4 when the nearest is wanted and 16
        // otherwise.
        Tile playerLocation = runner.getItemState().getPlayerEntity().getLocation();
        Tile candidate;
        double distance;
        Tile bestTile = null;
        double bestDistance = 0;
        for (int i = 0; i < directions.size(); i++) {
            Direction direction = directions.get(i);
            // A fresh tile is made for each direction and released at the end of the pass. That is
            // why a winner is stored through copy() and a replaced winner is released.
            candidate = Tile.of(position.getX() + direction.getDx(), position.getY() + direction.getDy());
            List<DecoratorDefinition> decorators = runner.getDecoratorState().getDecorations(candidate, depth);
            if (null != decorators && !decorators.isEmpty()) {
                for (int j = 0; j < decorators.size(); j++) {
                    if (!decorators.get(j).isWalkable()) {
                        distance = playerLocation.distanceSquaredTo(candidate);
                        if (null == bestTile || ((useClosestToPlayer) ? distance < bestDistance : distance > bestDistance)) {
                            if(null != bestTile){
                                bestTile.release();
                            }
                            bestTile = candidate.copy();
                            bestDistance = distance;
                            // Once this candidate has won, the other decorators on it would give
                            // the same distance and could not beat it, so the decorator scan
                            // stops.
                            break;
                        }
                    }
                }

            }
            // unless limited to decorators, also check the tile itself
            if (!decoratorOnly) {
                // The grid point is recycled on both paths, and the local tile is released
                // whenever a chunk is found. A missing chunk leaves the candidate unscored.
                GridPoint gridPoint = GridPoint.fromPosition(candidate, depth);
                BlockChunk chunk = runner.getBiomeDatabase().getChunkCache().getChunk(gridPoint);
                if (null != chunk) {
                    Tile gridTile = CoordinateUtil.toLocalCoords(candidate);
                    // The cell qualifies only when its value does not have the high bit set.
                    if (!ByteFlags.hasHighBit(chunk.get((int) gridTile.getX(), (int) gridTile.getY()))){
                        distance = playerLocation.distanceSquaredTo(candidate);
                        if (null == bestTile || ((useClosestToPlayer) ? distance < bestDistance : distance > bestDistance)) {
                            if(null != bestTile){
                                bestTile.release();
                            }
                            bestTile = candidate.copy();
                            bestDistance = distance;
                        }
                    }
                    gridTile.release();
                }

                gridPoint.recycle();
            }
            candidate.release();
        }

        if(null == bestTile){
            // not found...
            Log2.warnWith("Failing to set direction in: "+getName()+", no suitable tile", this);
            return;
        }

        // The offset is read before bestTile is released. Its signs become a unit step, so a best
        // tile at dx 1, dy 0 yields fromOffset(1, 0, 0), and any larger magnitude collapses to the
        // same step.
        long dx = bestTile.getX() - position.getX();
        long dy = bestTile.getY() - position.getY();
        bestTile.release();
        int xx = (dx > 0) ? 1 : (dx < 0) ? -1 : 0;
        int yy = (dy > 0) ? 1 : (dy < 0) ? -1 : 0;
        Direction dir = Direction.fromOffset(xx, yy, 0);
        if(null == dir){
            Log2.errorWith("*** NO XyzDirection for "+xx+"x"+yy+"x0 offset!", this);
            return;
        }
        // The character keeps its current action state and only its facing changes. setNextTime is
        // then given the current session time.
        AnimationKey key = AnimationKey.fromStateAndDirection(character.getBehavior().getState(), dir);
        if (null == key) {
            Log2.error("*** Failed to set state " + dir.getLabel() + " for " + character.getBehavior().getState().getLabel());
            return;
        }
        character.setBehavior(key);
        character.setNextTime(runner.getEphemeralStore().getTimeMs());
    }
}

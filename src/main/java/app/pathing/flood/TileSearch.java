/*
 * Flood-fills outward from a tile in eight directions. It returns a copy of the first tile, in
 * breadth-first order, that the MoveRule allows moving to from the start, or null if there is
 * none. The flood spreads only through tiles that the PathCondition allows (all tiles when it is
 * null) and that lie within range. A sorted list of checked tiles keeps any tile from being
 * visited twice, and every tile the search created is released before it returns.
 */
package app.pathing.flood;

import entity.CharacterBase;
import app.geometry.Direction;
import app.geometry.Tile;
import app.pathing.MoveRule;
import app.pathing.condition.PathCondition;
import app.game.session.GameSession2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TileSearch {
    private static final List<Direction> DIRECTIONS = Collections.unmodifiableList(Arrays.asList(
            Direction.LEFT_X,
            Direction.RIGHT_X,
            Direction.BELOW_Y,
            Direction.ABOVE_Y,
            Direction.BELOW_RIGHT_XY,
            Direction.ABOVE_RIGHT_XY,
            Direction.BELOW_LEFT_XY,
            Direction.ABOVE_LEFT_XY));
    private static final int DIRECTION_COUNT = DIRECTIONS.size();
    private final int         range;
    private final boolean     randomized;
    public TileSearch(final int range, final boolean randomize) {
        this.range = range;
        this.randomized = randomize;
    }

    public Tile findPath(final GameSession2<?> world, final PathCondition condition,
                         final MoveRule moveRule, final CharacterBase character,
            final Tile from, final long plane) {
        // Uses the configured range and does not ignore avoid markers.
        return findPathLimited(world, condition, moveRule, character, from, plane, this.range, false);
    }
    public Tile findPathLimited(GameSession2<?> world, PathCondition condition, MoveRule moveRule,
                                CharacterBase character, Tile from, long plane, int maxRange, boolean ignoreAvoids) {
      final List<Tile> toCheck = new ArrayList<>();
      final List<Tile> checked = new ArrayList<>();
      toCheck.add(from.copy());
      // Range is compared squared: maxRange 3 gives rangeMax 9, so a tile at squared distance 8
      // from the start is inside and one at 10 is not.
      final int rangeMax = maxRange * maxRange;
    Tile found = null;
    checked.add(from.copy());
      while (!toCheck.isEmpty()) {
          final Tile nextCheck = toCheck.remove(0);
          // The start tile is tested first, so a start that the rule allows is returned at once.
          if (moveRule.isAllowed(world, from, nextCheck, plane)) {
              found = nextCheck.copy();
              break;
          }

          // With randomize on, the eight directions keep their cyclic order but begin at a random
          // one; the modulo wraps the index.
          final int startDirection = this.randomized ? world.getWorldRandom().getGameRandom().nextInt(DIRECTION_COUNT) : 0;
          for (int directionId = startDirection; directionId < startDirection + DIRECTION_COUNT; directionId++) {
              final Direction direction = DIRECTIONS.get(directionId % DIRECTION_COUNT);
              final Tile nextTile = direction.step(nextCheck);
              // checked stays sorted; a non-positive value is the negated insertion point of a new tile
              final int insertAt = Collections.binarySearch(checked, nextTile, Tile.ORDER)+1;
              if (insertAt <= 0) {
                  // Tiles that fail the range or the condition still stay in checked, so they are
                  // never tested again.
                  checked.add(-insertAt, nextTile);
                  final boolean inRange = from.distanceSquaredTo(nextTile) <= rangeMax;
                  final boolean flag = condition == null || condition.isAllowed(character, nextTile, plane, ignoreAvoids);

                  if ((flag) && inRange) {
                      toCheck.add(nextTile);
                  }
              }
              else {
                  nextTile.release();
              }
          }
      }
      toCheck.clear();
      // Every tile left in toCheck is also in checked, so releasing checked covers them; found is
      // a separate copy that the caller owns.
      for (int i = 0; i < checked.size(); i++) {
          checked.get(i).release();
      }
      checked.clear();
      return found;
  }
}

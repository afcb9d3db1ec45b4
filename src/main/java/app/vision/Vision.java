package app.vision;

import app.creature.CharacterType;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Polar;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.metrics.entry.CharacterStat;
import app.metrics.filter.StatusEffect;
import app.npc.active.PlayerUpdater;
import app.path.walk.LineWalk;
import app.pathing.condition.AcceptAllCondition;
import app.pathing.condition.PathCondition;
import app.pathing.span.Span;
import app.pathing.span.SpanSet;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Vision {

  /**
   * Rays are spaced 2 degrees apart, which matches the ray count of arc width divided by 2.
   */
  private static final float angleStep = CoordinateUtil.toRadians(2.0f);

  /**
   * Casts rays over the arc from {@code startAngle} to {@code arcDegrees} (both in degrees) and
   * checks whether one of them reaches the given tile before the range ends or a tile is
   * disallowed by the path condition.
   */
  private static boolean hasClearLine(GameSession2<?> game, CharacterBase player, double range,
          float startAngle, float arcDegrees, Tile playerTile) {

    boolean includesTile = false;
    double maxDistanceSquared = range * range;
    Tile origin = player.getLocation();
    long depth = player.getCreatedAt();
    // Rays start from the centre of the origin tile: tile (3, 4) starts at (3.5, 4.5).
    WorldPoint position = WorldPoint.of((double) (origin.getX() * 1.0f) + 0.5,
            (double) (origin.getY() * 1.0f) + 0.5);

    // The arc width allows for a wrap past 360. Start 350 and end 20 gives 360 - 350 + 20 = 30;
    // start 10 and end 40 gives 30 as well.
    float endAngle = (startAngle > arcDegrees)
            ? 360.0f - startAngle + arcDegrees
            : arcDegrees - startAngle;

    // The ray count is truncated. An arc of 30 gives 15 rays, and an arc under 2 degrees gives
    // none, so the method returns false.
    int tilesInPointer = (int) (endAngle / 2.0f);
    float pointingAngle = CoordinateUtil.toRadians(startAngle);

    double ratio = LineWalk.getDefaultStepRatio();

    for (int i = 0; i < tilesInPointer; i++) {
      Polar radialLocation = Polar.of(range, pointingAngle);
      WorldPoint offset = radialLocation.toWorld();
      // Each point and tile is released right after its last read, so offset and direction must
      // not be used past these lines.
      radialLocation.release();

      WorldPoint endPosition = position.plus(offset);
      offset.release();

      WorldPoint direction = position.directionTo(endPosition);
      double xOffset = direction.getX() * ratio;
      double yOffset = direction.getY() * ratio;
      direction.release();

      double lineXPosition = position.getX();
      double lineYPosition = position.getY();

      Tile previousTile = null;
      while (true) {
        lineXPosition += xOffset;
        lineYPosition += yOffset;

        double lineDeltaX = lineXPosition - position.getX();
        double lineDeltaY = lineYPosition - position.getY();
        double lineDistSquared = (lineDeltaX * lineDeltaX) + (lineDeltaY * lineDeltaY);
        // A ray ends once it passes the range, and the tile it lands in still counts if it is the
        // target.
        if (lineDistSquared >= maxDistanceSquared) {
          Tile lastTile = Tile.fromWorld(lineXPosition, lineYPosition);
          if (playerTile.equals(lastTile)) {
            includesTile = true;
          }
          lastTile.release();
          break;
        }

        if (previousTile != null) {
          previousTile.release();
        }

        previousTile = Tile.fromWorld(lineXPosition, lineYPosition);
        if (playerTile.equals(previousTile)) {
          includesTile = true;
        }

        // The ray goes on only while the target is unseen and the tile is allowed. A disallowed
        // tile is tested for the target before the ray stops, so a blocking target still counts as
        // visible.
        if (!includesTile && game.getPurchaseState().getStationaryCost()
                .isAllowed(player, previousTile, depth, true)) {
          continue;
        }

        break;
      }

      if (previousTile != null) {
        previousTile.release();
      }

      endPosition.release();
      // The first ray that reaches the tile ends the search.
      if (includesTile) {
        break;
      }

      pointingAngle += angleStep;
    }

    position.release();
    return includesTile;
  }

  /**
   * Obtains a listing of tiles that are visible within a conical area around the character.
   *
   * @param game The current game session
   * @param character The character whose vision is being checked
   * @param startAngle The angle, in degrees, at which the vision cone starts
   * @param arcAngle The angle, in degrees, at which the vision cone ends
   * @return A set of tiles that the character can see within the cone
   */
  public static Set<Tile> visibleTiles(GameSession2<?> game, CharacterBase character,
          float startAngle, float arcAngle) {

    // The vision stat is halved with integer division, so 20 gives 10 tiles and 15 gives 7.
    long range = character.getStatCalculator().sumCountFor(CharacterStat.VISION_DISTANCE_TILES) / 2L;
    double radius = range * 1.0f;

    if (CharacterType.PLAYER.getKey().equals(character.getTypeName())
            && range < PlayerUpdater.getBaseTurnCost()) {
      radius = PlayerUpdater.getBaseTurnCost();
    }

    PathCondition condition = game.getPurchaseState().getStationaryCost();
    return sectorTiles(condition, character, character.getLocation(),
            character.getCreatedAt(), radius, startAngle, arcAngle);
  }

  /**
   * Gets all tiles able to be encapsulated within a constrained circular arc around an origin.
   * Each ray of the search stops at the first tile that the path condition disallows, and is
   * contained within a maximum radius and cone angle. The origin itself is also contained in the
   * returned set.
   *
   * @param pathCondition Restricts whether the tile can be visited when traversing
   * @param character The character whose visual limit is being checked
   * @param origin The tile to search from
   * @param depth The depth of the tiles, passed on to the path condition
   * @param radius The radius to search
   * @param startCone The angle, in degrees, at which the arc starts
   * @param coneArc The angle, in degrees, at which the arc ends
   * @return All tiles reachable by the character within the given arc (circular sector) of tiles
   * including the origin
   */
  public static Set<Tile> sectorTiles(PathCondition pathCondition, CharacterBase character, Tile origin, long depth,
          double radius, float startCone, float coneArc) {

    Set<Tile> out = new HashSet<>();
    // The origin is added first, so the result always holds it, even when the radius is zero or
    // the arc gives no rays.
    out.add(origin.copy());

    if (radius == 0) {
      return out;
    }

    double maxDistanceSquared = radius * radius;
    double xPosition = (double) (origin.getX() * 1.0f) + 0.5;
    double yPosition = (double) (origin.getY() * 1.0f) + 0.5;
    WorldPoint start = WorldPoint.of(xPosition, yPosition);

    float endAngle = (startCone > coneArc)
            ? 360.0f - startCone + coneArc
            : coneArc - startCone;

    int tilesInPointer = (int) (endAngle / 2.0f);
    float pointingAngle = CoordinateUtil.toRadians(startCone);

    double ratio = LineWalk.getDefaultStepRatio();
    double squareRatio = (ratio * ratio);

    for (int i = 0; i < tilesInPointer; i++) {
      Polar radialLocation = Polar.of(radius, pointingAngle);
      WorldPoint offset = radialLocation.toWorld();
      radialLocation.release();

      WorldPoint end = start.plus(offset);
      offset.release();

      WorldPoint direction = start.directionTo(end);
      double xOffset = direction.getX() * ratio;
      double yOffset = direction.getY() * ratio;
      direction.release();

      double lineXPosition = start.getX();
      double lineYPosition = start.getY();
      double targetXPosition = end.getX();
      double targetYPosition = end.getY();

      Tile previousTile = null;
      while (true) {
        lineXPosition += xOffset;
        lineYPosition += yOffset;

        double distX = targetXPosition - lineXPosition;
        double distY = targetYPosition - lineYPosition;
        double distSquared = (distX * distX) + (distY * distY);
        // When the ray is within one step of its end point, the end point's own tile is added
        // instead of the current position.
        if (distSquared <= squareRatio) {
          Tile endTile = Tile.fromWorld(end.getX(), end.getY());
          // The duplicate check lets the new tile be released when an equal one is already held.
          // Tiles in the set belong to the set.
          if (!out.contains(endTile)) {
            out.add(endTile);
          } else {
            endTile.release();
          }
          break;
        } else {
          double deltaX = lineXPosition - start.getX();
          double deltaY = lineYPosition - start.getY();
          double distanceSquared = (deltaX * deltaX) + (deltaY * deltaY);
          if (distanceSquared >= maxDistanceSquared) {
            Tile edgeTile = Tile.fromWorld(lineXPosition, lineYPosition);
            if (!out.contains(edgeTile)) {
              out.add(edgeTile);
            } else {
              edgeTile.release();
            }
            break;
          }
        }

        if (previousTile != null) {
          previousTile.release();
        }

        previousTile = Tile.fromWorld(lineXPosition, lineYPosition);
        if (!out.contains(previousTile)) {
          // A copy is stored because previousTile is released on the next step.
          out.add(previousTile.copy());
        }

        // A disallowed tile is itself added; only the tiles past it on this ray are left out.
        if (!pathCondition.isAllowed(character, previousTile, depth, true)) {
          break;
        }
      }

      if (previousTile != null) {
        previousTile.release();
      }

      end.release();
      pointingAngle += angleStep;
    }

    start.release();
    return out;
  }

  /**
   * Gets the tiles within the radius around the origin by scanning eight octants, where tiles
   * that the path condition disallows shadow the tiles behind them. The origin itself is also
   * contained in the returned set.
   */
  public static Set<Tile> reachableTiles(PathCondition pathCondition, CharacterBase character, Tile origin, long depth,
          double radius) {

    Set<Tile> out = new HashSet<>();
    out.add(origin.copy());

    if (radius == 0) {
      return out;
    }

    WorldPoint originPoint = WorldPoint.fromTile(origin);
    double maxDistanceSquared = radius * radius;

    WorldPoint viewPoint = WorldPoint.fromTile(origin);
    // Each of the eight octants keeps its own span set of shadowed regions, released when the
    // octant is done.
    for (int i = 0; i < 8; i++) {
      SpanSet visionSet = SpanSet.obtain();
      for (int steps = 1; ; steps++) {
        Tile test = origin.offset(0, steps);
        WorldPoint testTileRelativePos = WorldPoint.fromTile(test);
        double rad = originPoint.distanceSquaredTo(testTileRelativePos);
        test.release();
        testTileRelativePos.release();

        // The scan grows row by row until the row's axis tile reaches the radius.
        if (rad >= maxDistanceSquared) {
          break;
        }

        boolean reachedEight = false;
        for (int tileIndex = 0; tileIndex <= steps; tileIndex++) {
          Span blockRegion = Span.forOctant(tileIndex, steps, i);
          Tile tileBlocked = origin.offset(blockRegion.getTileX(), blockRegion.getTileY());

          WorldPoint pt = WorldPoint.fromTile(tileBlocked);
          double tileDistSquared = viewPoint.distanceSquaredTo(pt);
          pt.release();

          // A row stops at its first tile beyond the radius, or once the octant is fully shadowed.
          if (tileDistSquared >= maxDistanceSquared || reachedEight) {
            tileBlocked.release();
            blockRegion.reset();
            break;
          }

          // Tiles inside an already-blocked span are skipped. Added tiles are kept by the set and
          // not released.
          if (visionSet.containsSpan(blockRegion)) {
            tileBlocked.release();
          } else {
            out.add(tileBlocked);
            if (!pathCondition.isAllowed(character, tileBlocked, depth, true)) {
              visionSet.insert(blockRegion);
              // Once the spans cover the full range, nothing further out can be seen, so the
              // octant ends.
              reachedEight = visionSet.isFullRange();
            }
          }

          blockRegion.reset();
        }

        if (reachedEight) {
          break;
        }
      }
      visionSet.release();
    }

    viewPoint.release();
    originPoint.release();
    return out;
  }

  /**
   * Checks whether either of two tiles, or any tile on the line walked between them, is in the
   * session's occupied tile set.
   *
   * @param game The current game session
   * @param start The first tile to check between
   * @param end The second tile to check between
   * @return {@code true} if either tile or a tile on the line between them is occupied
   */
  public static boolean isLineBlocked(GameSession2<?> game, Tile start, Tile end) {

    Set<Tile> visible = game.getItemState().getVisited();
    // Both end tiles are checked before the same-tile shortcut, so an occupied tile is blocked
    // even from itself.
    if (visible.contains(start) || visible.contains(end)) {
      return true;
    }

    if (start.equals(end)) {
      return false;
    }

    double distanceSquared = start.distanceSquaredTo(end);
    // The value 128 * 128 = 16384 is a squared distance. Longer lines are only logged and still
    // walked.
    if (distanceSquared >= (128 * 128)) {
      Log2.error("******** Visible check between tiles - source/target distance > 128.0. Bad events, ");
    }

    WorldPoint startWorld = WorldPoint.fromTile(start);
    WorldPoint endWorld = WorldPoint.fromTile(end);
    LineWalk walk = game.getPurchaseState().getLocator().createWalk(null,
            AcceptAllCondition.INSTANCE, startWorld, endWorld,
            game.getItemState().getPlayerEntity().getCreatedAt(), 128);

    // The walk is advanced one step at a time until it reports that it is complete.
    while (!walk.isComplete()) {
      walk.advance(1);
    }

    List<Tile> path = walk.getPath();
    boolean blocked = false;
    if (path != null) {
      int total = path.size();
      for (int i = 0; i < total; i++) {
        Tile tile = path.get(i);
        // The loop keeps going after a hit so that every path tile is released.
        if (!blocked && visible.contains(tile)) {
          blocked = true;
        }

        tile.release();
      }
    }

    startWorld.release();
    endWorld.release();
    return blocked;
  }

  /**
   * Checks if one entity can see another.
   *
   * @param game The current game session
   * @param character The character whose vision is being checked
   * @param other The other character to see
   * @return {@code true} if the character can see the other, or {@code false} if their creation
   * times differ, the other has invisibility or its tile can't be seen
   */
  public static boolean canSeeEntity(GameSession2<?> game, CharacterBase character,
          CharacterBase other) {

    // Characters with different creation times never see each other.
    if (character.getCreatedAt() != other.getCreatedAt()) {
      return false;
    }

    if (other.getStatCalculator().hasMatch(StatusEffect.ENABLE_INVISIBLE.getStatId())) {
      return false;
    }

    return canSeeTile(game, character, other.getLocation());
  }

  /**
   * Checks if a tile is within the character's vision range and view angle, and a line to it is
   * not blocked. For players, checks whether the tile is in the session's occupied tile set.
   *
   * @param game The current game session
   * @param character The character whose visual limit is being checked
   * @param tile The tile to check against
   * @return {@code true} if the character can see it
   */
  public static boolean canSeeTile(GameSession2<?> game, CharacterBase character, Tile tile) {

    // Players skip range, angle and line tests; only the occupied tile set decides.
    if (character.isPlayer()) {
      return game.getItemState().getVisited().contains(tile);
    }

    long range = character.getStatCalculator().sumCountFor(CharacterStat.VISION_DISTANCE_TILES) / 2L;

    double length = character.getLocation().distanceSquaredTo(tile);
    // Squared distances are compared, so a range of 10 allows a squared distance of up to 100.
    if (length > (range * range)) {
      return false;
    }

    WorldPoint startWorld = WorldPoint.fromTile(character.getLocation());
    WorldPoint otherWorld = WorldPoint.fromTile(tile);
    WorldPoint delta = otherWorld.minus(startWorld);
    boolean negX = delta.getX() < 0;
    boolean negY = delta.getY() < 0;
    WorldPoint first;
    WorldPoint second;

    // Pick two opposite corners of the target tile to bound the angle to it
    if (delta.getX() == 0) {
      if (!negY) {
        first = delta.offsetBy(.5, -.5);
        second = delta.offsetBy(-.5, -.5);
      } else {
        first = delta.offsetBy(-.5, .5);
        second = delta.offsetBy(.5, .5);
      }
    } else if (delta.getY() == 0) {
      if (negX) {
        first = delta.offsetBy(.5, .5);
        second = delta.offsetBy(.5, -.5);
      } else {
        first = delta.offsetBy(-.5, -.5);
        second = delta.offsetBy(-.5, .5);
      }
    } else if (negX) {
      if (!negY) {
        first = delta.offsetBy(.5, .5);
        second = delta.offsetBy(-.5, -.5);
      } else {
        first = delta.offsetBy(-.5, .5);
        second = delta.offsetBy(.5, -.5);
      }
    } else {
      if (negY) {
        first = delta.offsetBy(-.5, -.5);
        second = delta.offsetBy(.5, .5);
      } else {
        first = delta.offsetBy(.5, -.5);
        second = delta.offsetBy(-.5, .5);
      }
    }

    Polar firstAngle = Polar.fromWorld(first);
    Polar secondAngle = Polar.fromWorld(second);

    float firstDeg = CoordinateUtil.toDegrees((float) firstAngle.getAngle());
    float secondDeg = CoordinateUtil.toDegrees((float) secondAngle.getAngle());
    // The farther corner's distance is used as the ray length, so rays reach all the way across
    // the tile.
    double rad = (firstAngle.getRadius() >= secondAngle.getRadius())
            ? firstAngle.getRadius() : secondAngle.getRadius();

    // Both angles are wrapped so that the arc-width formula below, the same one used in
    // hasClearLine, gets comparable degrees.
    firstDeg = CoordinateUtil.wrapDegrees(firstDeg);
    secondDeg = CoordinateUtil.wrapDegrees(secondDeg);

    firstAngle.release();
    secondAngle.release();
    first.release();
    second.release();
    delta.release();
    startWorld.release();
    otherWorld.release();

    float hFov = game.getNpcState().getCharacterRegistry().getCharacter(character.getOwnerName())
            .getRadius();
    // A view angle of 360 or more means all-round sight, so the facing test is skipped.
    if (hFov < 360.0f) {
      // The view angle is split around the facing, so 90 allows 45 degrees either side.
      hFov /= 2.0f;
      float facing = character.getBehavior().getDirection().getAngle();

      float diff = (firstDeg > secondDeg) ? 360.0f - firstDeg + secondDeg : secondDeg - firstDeg;
      float rel = ((facing - firstDeg) % 360.0f + 360.0f) % 360.0f;
      // This rejects the tile when the facing cone, measured around the circle from firstDeg,
      // lies wholly after the span from firstDeg to firstDeg + diff and does not wrap back to it.
      if (rel - hFov > diff && rel + hFov < 360.0f) {
        return false;
      }
    }

    // Rays are cast across the corner-to-corner span, and the tile is seen if any ray reaches it.
    return hasClearLine(game, character, rad, firstDeg, secondDeg, tile);
  }
}

/*
 * Counts how many of the eight tiles around a source tile are walls, meaning terrain bytes without
 * the high bit. It then compares that count with numberOfWalls using the first comparison flag
 * that is enabled. allows reads neighbours from world blocks through the Provider and reuses a
 * resolved block while consecutive neighbours share a GridPoint. allowsAt reads neighbours from a
 * MapGen, fails if any neighbour is out of bounds, and also rejects a tile when a required wall
 * direction is open. load must run first, because with no comparison flag set both methods return
 * false.
 */
package com.brararix.core.map.decorator.restriction.wall;

import app.util2.Provider;
import app.util2.ParseUtil;
import app.util.math.CoordinateUtil;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.geometry.Direction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.gen.MapGen;
import app.tileset.ByteFlags;
import app.util.log.Log2;
import b.b.a.t.config.ConfigLookup;
import world.BlockChunk;

import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SurroundingWallRestriction extends DecoratorRestrictionBase<SurroundingWallRestrictionIniField>
{
  /**
   * Only the first true flag, tested in the order greater, less, greater-or-equal, less-or-equal,
   * takes effect; if none is true, the result is false.
   */
  private boolean greaterThanRequired;
  private boolean lessThanRequired;
  private boolean greaterOrEqualRequired;
  private boolean lessOrEqualRequired;
  private int numberOfWalls;

  /**
   * Only allowsAt consults these directions; allows counts walls without caring where they are.
   */
  private final Set<Direction> requiredWallDirections = new HashSet<>();

  public SurroundingWallRestriction()
  {
    super("361707a3-82aa-473d-99e0-b655c5c0ebf4", "Surrounding Walls", 60);
  }

  @Override
  public void load(Map<String, String> iniMap)
  {
    Map<SurroundingWallRestrictionIniField, String> stcdrImprovement = new HashMap<>();
    for (SurroundingWallRestrictionIniField iniField : SurroundingWallRestrictionIniField.values())
    {
      String value = iniMap.get(iniField.getKey());
      stcdrImprovement.put(iniField, value);
    }

    loadIniFields(stcdrImprovement);
  }

  @Override
  public boolean allows(Provider provider, DecorationCache cache, NpcCache npcCache, Random random, Tile sourceTile,
                        long seed)
  {
    boolean result = false;

    // biome and lastGp carry over between neighbours so that a block is resolved again only when
    // the GridPoint changes.
    BlockChunk biome = null;
    int wallCount = 0;
    GridPoint lastGp = null;
    for (int x = -1; x <= 1; x++)
    {
      long testX = sourceTile.getX() + x;

      for (int y = -1; y <= 1; y++)
      {
        // The centre is the source tile itself and is never counted.
        if (x == 0 && y == 0)
        {
          continue;
        }

        long testY = sourceTile.getY() + y;

        Tile testTile = Tile.of(testX, testY);

        // Check the wall count

        // Get the block at the tile
        GridPoint gp2 = GridPoint.fromPosition(testTile, seed);

        // Check if we're still in the same block
        if (biome != null && gp2.equals(lastGp))
        {
          // The new point duplicates lastGp, so it is recycled and lastGp stands in for it,
          // keeping the cached biome.
          gp2.recycle();
          gp2 = lastGp;
        }
        else
        {
          if (lastGp != null)
          {
            // The previous point is recycled before a new block is resolved, so only one point is
            // held at a time.
            lastGp.recycle();
          }

          biome = provider.resolve(gp2);
        }

        // One missing block fails the whole check, because the count would be incomplete.
        if (biome == null)
        {
          Log2.errorWith("Null chunk while looking for surrounding tiles! " + gp2, this);
          gp2.recycle();
          testTile.release();
          return false;
        }

        Tile localTile = CoordinateUtil.toLocalCoords(testTile);
        testTile.release();

        byte terrainCode = biome.get((int) localTile.getX(), (int) localTile.getY());
        localTile.release();

        // Example: if five of the eight neighbours lack the high bit, wallCount ends at 5.
        if (!ByteFlags.hasHighBit(terrainCode))
        {
          ++wallCount;
        }

        // This records the point so the next y in the same column can reuse its block.
        lastGp = gp2;
      }

      // The cache is dropped after each column, so each x column resolves its block at least once,
      // even if all three columns lie in the same block.
      if (lastGp != null)
      {
        lastGp.recycle();
        lastGp = null;
      }
    }

    // Example: with numberOfWalls 3 and greaterThanRequired set, a count of 4 passes. If
    // lessThanRequired were the first flag set instead, the same count would fail.
    if (greaterThanRequired)
    {
      result = wallCount > numberOfWalls;
    }
    else if (lessThanRequired)
    {
      result = wallCount < numberOfWalls;
    }
    else if (greaterOrEqualRequired)
    {
      result = wallCount >= numberOfWalls;
    }
    else if (lessOrEqualRequired)
    {
      result = wallCount <= numberOfWalls;
    }
    return result;
  }

  @Override
  public boolean allowsAt(Random random, MapGen mapGen, Tile sourceTile, long seed)
  {
    boolean result = false;

    int wallCount = 0;
    for (int x = -1; x <= 1; x++)
    {
      long testX = sourceTile.getX() + x;

      for (int y = -1; y <= 1; y++)
      {
        if (x == 0 && y == 0)
        {
          continue;
        }

        long testY = sourceTile.getY() + y;

        Tile testTile = Tile.of(testX, testY);

        // A neighbour outside the generated area fails the check instead of counting as wall or
        // open.
        if (!mapGen.isInBounds(testTile))
        {
          Log2.infoWith("Failing Surrounding Walls check at " + testTile + ", outside BiomeContent", this);
          testTile.release();
          return false;
        }

        byte terrainCode = mapGen.getTileByPoint(testTile);
        testTile.release();

        if (!ByteFlags.hasHighBit(terrainCode))
        {
          ++wallCount;
        }
        else if (!requiredWallDirections.isEmpty())
        {
          // The offset of an open neighbour maps to a Direction. If that direction requires a
          // wall, the tile is rejected at once, whatever the count would have been.
          Direction dir = Direction.fromOffset(x, y, 0);

          if (requiredWallDirections.contains(dir))
          {
            return false;
          }
        }
      }
    }

    // This is the same first-true comparison as in allows, applied after every neighbour passed
    // the bounds and direction checks.
    if (greaterThanRequired)
    {
      result = wallCount > numberOfWalls;
    }
    else if (lessThanRequired)
    {
      result = wallCount < numberOfWalls;
    }
    else if (greaterOrEqualRequired)
    {
      result = wallCount >= numberOfWalls;
    }
    else if (lessOrEqualRequired)
    {
      result = wallCount <= numberOfWalls;
    }
    return result;
  }

  @Override
  public SurroundingWallRestriction copy()
  {
    // No flags, count or directions are copied, so the copy needs its own load.
    return new SurroundingWallRestriction();
  }

  /*===================================================================
    Non-Interface Methods
  ===================================================================*/

  public void loadIniFields(Map<SurroundingWallRestrictionIniField, String> iniFields)
  {
    // The name is read with a plain get, so a missing key passes null to setDisplayName, with no
    // fallback to a default.
    setDisplayName(iniFields.get(SurroundingWallRestrictionIniField.RESTRICTION_NAME));
    greaterThanRequired = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SurroundingWallRestrictionIniField.IS_GREATER_THAN, iniFields));
    lessThanRequired = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SurroundingWallRestrictionIniField.IS_LESS_THAN, iniFields));
    greaterOrEqualRequired = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SurroundingWallRestrictionIniField.IS_GREATER_THAN_OR_EQUAL, iniFields));
    lessOrEqualRequired = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SurroundingWallRestrictionIniField.IS_LESS_THAN_OR_EQUAL, iniFields));
    // Integer.parseInt throws NumberFormatException if the value is not a decimal integer, which
    // ends the load at this line.
    numberOfWalls = Integer.parseInt(ConfigLookup.getValueOrDefault(SurroundingWallRestrictionIniField.NUMBER_OF_WALLS, iniFields));

    // The set is cleared first so that loading again does not keep directions from an earlier
    // configuration.
    requiredWallDirections.clear();

    // Each direction key is read raw and parsed with false as the fallback, so only keys that are
    // present and true add a direction.
    if (ParseUtil.parseBooleanOrDefault(iniFields.get(SurroundingWallRestrictionIniField.ABOVE_Y), false))
    {
      requiredWallDirections.add(Direction.ABOVE_Y);
    }

    if (ParseUtil.parseBooleanOrDefault(iniFields.get(SurroundingWallRestrictionIniField.BELOW_Y), false))
    {
      requiredWallDirections.add(Direction.BELOW_Y);
    }

    if (ParseUtil.parseBooleanOrDefault(iniFields.get(SurroundingWallRestrictionIniField.LEFT_X), false))
    {
      requiredWallDirections.add(Direction.LEFT_X);
    }

    if (ParseUtil.parseBooleanOrDefault(iniFields.get(SurroundingWallRestrictionIniField.RIGHT_X), false))
    {
      requiredWallDirections.add(Direction.RIGHT_X);
    }

    if (ParseUtil.parseBooleanOrDefault(iniFields.get(SurroundingWallRestrictionIniField.ABOVE_LEFT_XY), false))
    {
      requiredWallDirections.add(Direction.ABOVE_LEFT_XY);
    }

    if (ParseUtil.parseBooleanOrDefault(iniFields.get(SurroundingWallRestrictionIniField.ABOVE_RIGHT_XY), false))
    {
      requiredWallDirections.add(Direction.ABOVE_RIGHT_XY);
    }

    if (ParseUtil.parseBooleanOrDefault(iniFields.get(SurroundingWallRestrictionIniField.BELOW_LEFT_XY), false))
    {
      requiredWallDirections.add(Direction.BELOW_LEFT_XY);
    }

    if (ParseUtil.parseBooleanOrDefault(iniFields.get(SurroundingWallRestrictionIniField.BELOW_RIGHT_XY), false))
    {
      requiredWallDirections.add(Direction.BELOW_RIGHT_XY);
    }

  }
}

/*
 * Decides whether a decorator may sit on a given source tile by looking at the tile's terrain
 * byte, any decorators already on it and any NPC on it. Four boolean flags drive the decision, and
 * load must fill them in before either check runs. allows reads live world data through the
 * Provider and the decoration and NPC caches. allowsAt asks the same questions of a MapGen while a
 * map is still being generated. Both methods read a terrain byte without its high bit as not
 * walkable, and they test the flags in the same order, so they give the same answer for the same
 * data.
 */
package com.brararix.core.map.decorator.restriction.wall;

import app.util2.Provider;
import app.util.math.CoordinateUtil;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.map.gen.MapGen;
import app.tileset.ByteFlags;
import app.util.log.Log2;
import b.b.a.t.config.ConfigLookup;
import world.BlockChunk;
import world.npc.NpcChunk;

import com.brararix.core.map.decorator.restriction.base.DecoratorRestrictionBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SourceTileRestriction extends DecoratorRestrictionBase<SourceTileRestrictionIniField>
{
  /**
   * When set, a tile fails if its terrain, any decorator on it, or an NPC on it is not walkable.
   */
  private boolean requireWalkable;
  /**
   * When set, the first sign that the tile is not walkable allows placement at once; if no such
   * sign turns up, the final return rejects the tile.
   */
  private boolean requireNotWalkable;
  private boolean checkDecorators;
  private boolean checkNpcs;

  public SourceTileRestriction()
  {
    super("501b4e6a-58f9-488f-a4f3-5e9529960c11", "Source Tile", 10);
  }

  @Override
  public void load(Map<String, String> iniMap)
  {
    // Every known key gets an entry, even when iniMap lacks it, in which case the value stored is
    // null.
    Map<SourceTileRestrictionIniField, String> stcdrImprovement = new HashMap<>();
    for (SourceTileRestrictionIniField iniField : SourceTileRestrictionIniField.values())
    {
      String value = iniMap.get(iniField.getKey());
      stcdrImprovement.put(iniField, value);
    }

    loadIniFields(stcdrImprovement);
  }

  /**
   * gp0 picks the block and localTile indexes into it; gp0 is recycled once the caches are read,
   * and localTile is released on every return after that.
   */
  @Override
  public boolean allows(Provider provider, DecorationCache cache, NpcCache npcCache, Random random, Tile sourceTile,
                        long seed)
  {

    // Get the block at the tile
    GridPoint gp0 = GridPoint.fromPosition(sourceTile, seed);
    BlockChunk biome = provider.resolve(gp0);

    // Without a block there is no terrain to test, so the tile is rejected after logging and
    // recycling gp0.
    if (biome == null)
    {
      Log2.errorWith("Attempt to match source tile against null biome: " + gp0, this);
      gp0.recycle();
      return false;
    }

    // decSet and npcChunk stay null unless their flag is set, so the later checks test the flag
    // before using them.
    DecoratorStore decSet = null;
    if (checkDecorators)
    {
      decSet = cache.getStore(gp0);
    }

    // Get the block's NPCs
    NpcChunk npcChunk = null;

    if (checkNpcs)
    {
      npcChunk = npcCache.getOrLoadEntry(gp0);
    }

    // gp0 is not used after this, because every later lookup goes through localTile.
    gp0.recycle();

    // Convert from map coordinates to the block's local coordinate space

    Tile localTile = CoordinateUtil.toLocalCoords(sourceTile);
    byte terrainCode = biome.get((int) localTile.getX(), (int) localTile.getY());

    // Analysis
    if (requireWalkable)
    {
      // requireWalkable is tested before requireNotWalkable, so if both flags are set, a terrain
      // byte without the high bit is rejected and never reaches the accept branch below.
      if (!ByteFlags.hasHighBit(terrainCode))
      {
        localTile.release();
        return false;
      }
    }

    if (requireNotWalkable)
    {
      // Example: with requireNotWalkable set, a byte without the high bit returns true here and
      // skips the decorator and NPC checks. If the byte has the high bit and nothing else blocks
      // the tile, the method falls through to return !true = false.
      if (!ByteFlags.hasHighBit(terrainCode))
      {
        localTile.release();
        return true;
      }
    }

    if (checkDecorators && decSet != null)
    {
      List<DecoratorDefinition> decoratorVariations = decSet.decoratorsAt(localTile);

      if (decoratorVariations != null)
      {
        for (int i = 0; i < decoratorVariations.size(); i++)
        {
          DecoratorDefinition variation = decoratorVariations.get(i);

          // The first decorator that is not walkable settles the result; walkable decorators leave
          // the loop running.
          if (requireWalkable)
          {
            if (!variation.isWalkable())
            {
              localTile.release();
              return false;
            }
          }

          if (requireNotWalkable)
          {
            if (!variation.isWalkable())
            {
              localTile.release();
              return true;
            }
          }
        }
      }
    }

    if (checkNpcs)
    {
      // An occupied tile returns !requireWalkable. With requireWalkable it is rejected; with no
      // flags set, or with requireNotWalkable, it is allowed.
      if (npcChunk != null && npcChunk.getNpc(localTile) != null)
      {
        localTile.release();
        return !requireWalkable;
      }
    }

    localTile.release();
    // Nothing on the tile was found to be not walkable, so the tile passes unless non-walkability
    // was required.
    return !requireNotWalkable;
  }

  @Override
  public boolean allowsAt(Random random, MapGen mapGen, Tile tile, long seed)
  {
    // Unlike allows, this version has no null block to guard against and no pooled points to
    // release, because MapGen supplies the byte directly.
    byte sourceTerrainCode = mapGen.getTileByPoint(tile);

    if ((requireWalkable && !ByteFlags.hasHighBit(sourceTerrainCode)))
    {
      return false;
    }
    if ((requireNotWalkable && !ByteFlags.hasHighBit(sourceTerrainCode)))
    {
      return true;
    }

    if (checkDecorators)
    {
      // Candidate decorators are looked up by tile in the generator's map; a null list means none
      // are planned here.
      List<DecoratorDefinition> decorators = mapGen.getTileCandidates().get(tile);

      if (decorators != null)
      {
        for (int i = 0; i < decorators.size(); i++)
        {
          DecoratorDefinition definition = decorators.get(i);

          if (requireWalkable)
          {
            if (!definition.isWalkable())
            {
              return false;
            }
          }

          if (requireNotWalkable)
          {
            if (!definition.isWalkable())
            {
              return true;
            }
          }
        }
      }
    }

    if (checkNpcs)
    {
      // Any non-null entry for the tile counts as an occupant, and its value is not inspected.
      // With neither flag set, the method falls through to return true.
      Object npcChunk = mapGen.getTiles().get(tile);
      if (npcChunk != null)
      {
        if (requireWalkable)
        {
          return false;
        }

        if (requireNotWalkable)
        {
          return true;
        }
      }
    }

    return !requireNotWalkable;
  }

  @Override
  public SourceTileRestriction copy()
  {
    // The new instance carries no configuration; its flags start false until load is called on it.
    return new SourceTileRestriction();
  }

  /*===================================================================
    Non-Interface Methods
  ===================================================================*/

  public void loadIniFields(Map<SourceTileRestrictionIniField, String> iniFields)
  {
    // Boolean.parseBoolean yields true only for "true" in any letter case, and false for null or
    // any other text.
    requireWalkable =
        Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SourceTileRestrictionIniField.REQUIRE_WALKABLE, iniFields));
    requireNotWalkable =
        Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SourceTileRestrictionIniField.REQUIRE_NOT_WALKABLE, iniFields));
    checkDecorators =
        Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SourceTileRestrictionIniField.IS_CHECK_DECORATORS, iniFields));
    checkNpcs =
        Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SourceTileRestrictionIniField.IS_CHECK_NPCS, iniFields));

    setDisplayName(ConfigLookup.getValueOrDefault(SourceTileRestrictionIniField.RESTRICTION_NAME, iniFields));
  }

}

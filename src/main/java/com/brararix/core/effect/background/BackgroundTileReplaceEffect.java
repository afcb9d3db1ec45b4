/*
 * Swaps one background tile in a map chunk from one tile type to another, but only if the cell
 * currently holds the expected type. loadParams stores both tile GUIDs. applySingle resolves each
 * GUID through the biome selector's tile library, finds the chunk for the trigger tile and depth
 * in the chunk cache, and converts the tile to chunk-local coordinates. It compares the stored
 * code with the code of the tile to replace and writes the new code only on a match. Any failed
 * lookup logs and leaves the map unchanged.
 */
package com.brararix.core.effect.background;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.tileset.TileDefinition;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import world.BlockChunk;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Replace a single tile of the background with another iff replaced tile is there
 */
public class BackgroundTileReplaceEffect
    extends TileEffectBase<BackgroundTileReplaceEffectIniField>
    implements SingleTileEffectDefinition<BackgroundTileReplaceEffectIniField> {

  /**
   * GUID of the tile written into the cell.
   */
  private String tileToSetGuid;
  /**
   * GUID of the tile that must already be in the cell for the write to happen.
   */
  private String tileToReplaceGuid;

  public BackgroundTileReplaceEffect() {
    super(BackgroundTileReplaceEffect.class.getSimpleName(),
        "54235278-b737-4d82-a70b-1091a8daf2ae", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    tileToReplaceGuid = params.get(BackgroundTileReplaceEffectIniField.TILE_TO_REPLACE.getKey());
    tileToSetGuid = params.get(BackgroundTileReplaceEffectIniField.TILE_TO_SET.getKey());
  }

  @Override
  public TileEffectDefinition<BackgroundTileReplaceEffectIniField> copy() {
    return new BackgroundTileReplaceEffect();
  }

  @Override
  public void applySingle(GameSession2<?> gameSession, Tile triggerTile, long depth) {
    // Both tile lookups run before any GridPoint exists, so these early returns have nothing to
    // recycle.
    TileDefinition tileDef = gameSession.getBiomeSelector().getTileLibrary().getTileByName(tileToSetGuid);
    if (tileDef == null) {
      Log2.errorWith("No tile definition found for '"+tileToSetGuid+"' for replace tile effect: "+getDisplayName(), this);
      return;
    }

    TileDefinition tileDefReplace = gameSession.getBiomeSelector().getTileLibrary().getTileByName(tileToReplaceGuid);
    if (tileDefReplace == null) {
      Log2.errorWith("No tile definition found for '"+tileToReplaceGuid+"' for replace tile effect: "+getDisplayName(), this);
      return;
    }

    // From here on, every exit must recycle point.
    GridPoint point = GridPoint.fromPosition(triggerTile, depth);
    BlockChunk chunk = gameSession.getBiomeDatabase().getChunkCache().getChunk(point);
    if (chunk == null) {
      Log2.warnWith("Map chunk doesn't exist at "+point+", can't run effect: "+getDisplayName(), this);
      point.recycle();
      return;
    }

    // The chunk is indexed by local coordinates, so the world tile is converted first; local is
    // released after use.
    Tile local = CoordinateUtil.toLocalCoords(triggerTile);

    // Cells are compared by numeric code. For example, if the tile to replace has code 5, a cell
    // holding 5 is overwritten with tileDef's code, and a cell holding anything else is left
    // alone.
    if (chunk.get((int)local.getX(), (int)local.getY()) == tileDefReplace.getCode()) {
      chunk.set(tileDef.getCode(), (int) local.getX(), (int) local.getY());
    }
    local.release();


    // Recycled after the write; the chunk-missing path recycles on its own.
    point.recycle();
  }
}

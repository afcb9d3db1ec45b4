/*
 * Overwrites one background tile at the trigger tile with a configured tile, whatever the cell
 * holds now. loadParams stores the tile GUID. applySingle resolves it through the biome selector's
 * tile library, finds the chunk through the chunk cache using the tile and depth, and writes the
 * tile's code at the chunk-local position. A missing definition or chunk logs and returns without
 * a write. The GridPoint and local Tile are released after use.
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
 * Set a single tile of the background to a specific tile
 */
public class BackgroundTileSetEffect
    extends TileEffectBase<BackgroundTileSetEffectIniField>
    implements SingleTileEffectDefinition<BackgroundTileSetEffectIniField> {

  /**
   * Read straight from params, with no empty-to-null step, and then resolved by name in
   * applySingle.
   */
  private String tileToSetGuid;

  public BackgroundTileSetEffect() {
    super(BackgroundTileSetEffect.class.getSimpleName(),
        "0ad5135d-952a-4ae9-87f5-d61bb4b2e785", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    tileToSetGuid = params.get(BackgroundTileSetEffectIniField.TILE_TO_SET.getKey());
  }

  @Override
  public TileEffectDefinition<BackgroundTileSetEffectIniField> copy() {
    return new BackgroundTileSetEffect();
  }

  @Override
  public void applySingle(GameSession2<?> gameSession, Tile triggerTile, long depth) {
    // The definition is resolved before the GridPoint is created, so this return needs no recycle.
    TileDefinition tileDef = gameSession.getBiomeSelector().getTileLibrary().getTileByName(tileToSetGuid);
    if (tileDef == null) {
      Log2.errorWith("No tile definition found for '"+tileToSetGuid+"' for set tile effect: "+getDisplayName(), this);
      return;
    }

    GridPoint point = GridPoint.fromPosition(triggerTile, depth);
    BlockChunk chunk = gameSession.getBiomeDatabase().getChunkCache().getChunk(point);
    // A missing chunk stops the effect; the point is recycled before the early return.
    if (chunk == null) {
      Log2.warnWith("Map chunk doesn't exist at "+point+", can't run effect: "+getDisplayName(), this);
      point.recycle();
      return;
    }

    // Chunk cells are addressed in local coordinates; the coordinates are cast to int for get/set.
    Tile local = CoordinateUtil.toLocalCoords(triggerTile);
    chunk.set(tileDef.getCode(), (int) local.getX(), (int) local.getY());
    local.release();

    // Recycled only on the success path; the missing-chunk branch recycles itself.
    point.recycle();
  }
}

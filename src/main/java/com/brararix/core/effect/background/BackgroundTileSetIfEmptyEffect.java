/*
 * Writes a configured tile into one background cell only when that cell is not yet set. loadParams
 * stores the tile GUID. applySingle resolves it in the biome selector's tile library, finds the
 * chunk for the trigger tile and depth, and converts the tile to local coordinates. It writes the
 * new code only when the cell reads 0. A missing definition or chunk logs and returns with no
 * write. The GridPoint and local Tile are released on the paths that create them.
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
 * If not yet set, will set a single tile of the background to a specific tile
 */
public class BackgroundTileSetIfEmptyEffect
    extends TileEffectBase<BackgroundTileSetIfEmptyEffectIniField>
    implements SingleTileEffectDefinition<BackgroundTileSetIfEmptyEffectIniField> {

  /**
   * Resolved by name on each application, not at load time.
   */
  private String tileToSetGuid;

  public BackgroundTileSetIfEmptyEffect() {
    super(BackgroundTileSetIfEmptyEffect.class.getSimpleName(),
        "24849d1f-9094-4411-9cec-54ef6d9613c6", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    tileToSetGuid = params.get(BackgroundTileSetIfEmptyEffectIniField.TILE_TO_SET.getKey());
  }

  @Override
  public TileEffectDefinition<BackgroundTileSetIfEmptyEffectIniField> copy() {
    return new BackgroundTileSetIfEmptyEffect();
  }

  @Override
  public void applySingle(GameSession2<?> gameSession, Tile triggerTile, long depth) {
    // Checked before the GridPoint is created, so the early return leaves nothing to recycle.
    TileDefinition tileDef = gameSession.getBiomeSelector().getTileLibrary().getTileByName(tileToSetGuid);
    if (tileDef == null) {
      Log2.errorWith("No tile definition found for '"+tileToSetGuid+"' for set empty tile effect: "+getDisplayName(), this);
      return;
    }

    GridPoint point = GridPoint.fromPosition(triggerTile, depth);
    BlockChunk chunk = gameSession.getBiomeDatabase().getChunkCache().getChunk(point);
    if (chunk == null) {
      Log2.warnWith("Map chunk doesn't exist at "+point+", can't run effect: "+getDisplayName(), this);
      point.recycle();
      return;
    }

    // Converted to chunk-local coordinates for the get and set below.
    Tile local = CoordinateUtil.toLocalCoords(triggerTile);

    // A cell reading 0 counts as not yet set. For example, if the configured tile has code 7, a 0
    // cell becomes 7 and a 3 cell stays 3.
    if (chunk.get((int)local.getX(), (int)local.getY()) == 0) {
      chunk.set(tileDef.getCode(), (int) local.getX(), (int) local.getY());
    }
    local.release();

    // The missing-chunk branch recycles before its own return.
    point.recycle();
  }
}

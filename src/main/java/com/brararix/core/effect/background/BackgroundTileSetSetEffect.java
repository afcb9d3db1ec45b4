/*
 * Places a randomly chosen tile from a tile set into the background at one of the two tiles a
 * directional effect provides. loadParams parses the floor and reversed flags against their enum
 * defaults and stores the tile-set GUID. applyDirectional resolves the set through the game
 * services' tile library. It picks a floor or wall GUID using the world's game random, so repeated
 * runs may place different tiles. It resolves that GUID to a definition and picks the entity tile,
 * or the opposite tile when reversed. It then writes the code into the chunk at local coordinates.
 * Each failed lookup logs and returns with no write.
 */
package com.brararix.core.effect.background;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.tileset.TileDefinition;
import app.tileset.TileSet;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.ParseUtil;
import world.BlockChunk;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class BackgroundTileSetSetEffect
    extends TileEffectBase<BackgroundTileSetSetIniField>
    implements DirectionalTileEffectDefinition<BackgroundTileSetSetIniField> {

  /**
   * Looked up as a tile set, not a single tile.
   */
  private String tileSetGuid;
  /**
   * When true, the tile is written at the opposite tile instead of the entity tile.
   */
  private boolean isReversed;
  /**
   * Starts as true but is replaced in loadParams by the parsed value or the enum default "true".
   */
  private boolean isFloor = true;

  public BackgroundTileSetSetEffect() {
    super(BackgroundTileSetSetEffect.class.getSimpleName(),
        "f89c1557-0c31-44cb-8a4e-a5631e669436", EffectPerformType.DIRECTIONAL_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    BackgroundTileSetSetIniField field = BackgroundTileSetSetIniField.IS_FLOOR;
    // Each flag's enum default string is passed as the fallback for parseBooleanWithFallback.
    isFloor = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());
    field = BackgroundTileSetSetIniField.IS_REVERSED;
    isReversed = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());
    tileSetGuid = params.get(BackgroundTileSetSetIniField.TILE_SET.getKey());
  }

  @Override
  public TileEffectDefinition<BackgroundTileSetSetIniField> copy() {
    return new BackgroundTileSetSetEffect();
  }

  @Override
  public void applyDirectional(GameSession2<?> gameSession, Tile entityTile, Tile oppositeTile, long depth) {
    // This lookup goes through getGameServices(), while the other background effects use the biome
    // selector's tile library.
    TileSet tileSet = gameSession.getGameServices().getTileLibrary().getTileSetByName(tileSetGuid);
    if (tileSet == null) {
      Log2.warnWith("No tile set for guid '"+tileSetGuid+"' can't set", this);
      return;
    }
    String tileDefGuid;
    // Floor or wall decides which pick method runs; a null pick means the set has no tiles of that
    // kind.
    if (isFloor) {
      tileDefGuid = tileSet.pickFloor(gameSession.getWorldRandom().getGameRandom());
      if (tileDefGuid == null) {
        Log2.errorWith("*** Trying to add floor from tileSet with no floor tiles: "+getDisplayName(), this);
        return;
      }
    } else {
      tileDefGuid = tileSet.pickWall(gameSession.getWorldRandom().getGameRandom());
      if (tileDefGuid == null) {
        Log2.errorWith("*** Trying to add wall from tileSet with no wall tiles: "+getDisplayName(), this);
        return;
      }
    }
    TileDefinition tileDef = gameSession.getGameServices().getTileLibrary().getTileByName(tileDefGuid);
    if (tileDef == null) {
      Log2.warnWith("No tile def for guid '"+tileDefGuid+"', can't set: "+getDisplayName(), this);
      return;
    }

    // Only the local variable is reassigned; the chunk lookup and the write below both use the
    // chosen tile.
    if (isReversed) {
      entityTile = oppositeTile;
    }

    GridPoint point = GridPoint.fromPosition(entityTile, depth);
    BlockChunk chunk = gameSession.getBiomeDatabase().getChunkCache().getChunk(point);
    if (chunk == null) {
      Log2.warnWith("Map chunk doesn't exist at "+point+", can't run effect: "+getDisplayName(), this);
      point.recycle();
      return;
    }
    // The point is only needed for the chunk lookup, so it is recycled before the write.
    point.recycle();

    // Chunk cells take local integer coordinates; local is released right after the write.
    Tile local = CoordinateUtil.toLocalCoords(entityTile);
    chunk.set(tileDef.getCode(), (int) local.getX(), (int) local.getY());
    local.release();
  }
}

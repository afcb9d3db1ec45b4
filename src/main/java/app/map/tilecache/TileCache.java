package app.map.tilecache;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util2.Provider;
import app.world.populate.ProviderSuppliers;
import world.BlockChunk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TileCache class represents a cache of tiles in a grid-based map generation system.
 * It provides functionality to store and retrieve tiles based on their grid points.
 */
public class TileCache implements Provider {

  private final ProviderSuppliers loader;
  /**
   * Cached chunks are never evicted one at a time; clear() drops them all.
   */
  private final Map<GridPoint, BlockChunk> tiles;
  /**
   * Keys hold the same copies used in tiles, in first-load order, so clear() can recycle each one.
   */
  private final List<GridPoint> keys;
  private final List<GridPoint> keysView;

  /**
   * Constructs a new TileCache with the given ProviderSuppliers.
   *
   * @param loader the ProviderSuppliers to use for loading the map chunks
   */
  public TileCache(ProviderSuppliers loader) {
    this.loader = loader;
    this.tiles = new HashMap<>();
    this.keys = new ArrayList<>();
    // The view tracks later loads and clears, and rejects changes from callers.
    this.keysView = Collections.unmodifiableList(this.keys);
  }

  /**
   * Resolves the tile at the given gridPoint.
   *
   * @param gridPoint The gridPoint of the tile to resolve.
   *
   * @return The resolved tile as a BlockChunk.
   */
  @Override
  public BlockChunk resolve(GridPoint gridPoint) {
    BlockChunk result = this.tiles.get(gridPoint);

    // Once cached, a chunk is never reloaded until clear().
    if (result == null) {
      // Not cached yet: load it using the supplier and cache it under a copy of the point.
      result = this.loader.getChunkSupplier().resolve(gridPoint);

      // Unable to be loaded. We'll push our own new instance.
      if (result == null) {
        // A chunk that cannot be loaded still gets cached, so resolve never returns null.
        result = new BlockChunk(gridPoint);
      }

      // Both the map and the list hold this copy, because callers such as getTile recycle their
      // lookup point right after the call.
      GridPoint copy = gridPoint.copy();
      this.tiles.put(copy, result);
      this.keys.add(copy);
    }

    return result;
  }

  /**
   * Clears all tiles stored in the cache.
   * This method removes all tiles from the tiles map and the key points from the keys list.
   */
  public void clear() {
    int len = this.keys.size();

    for (int index = 0; index < len; index++) {
      // Keys are recycled while still in the map, so the map is cleared straight after, with no
      // lookups in between.
      this.keys.get(index).recycle();
    }

    this.tiles.clear();
    this.keys.clear();
  }

  /**
   * Retrieves the tile at the specified coordinate and time.
   *
   * @param coordinate The coordinate of the tile.
   * @param time The time for which the tile should be retrieved.
   *
   * @return The tile at the specified coordinate and time.
   */
  public BlockChunk getTile(Tile coordinate, long time) {
    GridPoint lookUp = GridPoint.fromPosition(coordinate, time);
    BlockChunk result = this.resolve(lookUp);
    // resolve stored its own copy, so releasing the lookup point here leaves the cached key alone.
    lookUp.recycle();
    return result;
  }

  /**
   * Returns a view of the keys in the TileCache.
   *
   * @return the unmodifiable list of GridPoints representing the keys in the TileCache
   */
  public List<GridPoint> getKeys() {
    return keysView;
  }

}

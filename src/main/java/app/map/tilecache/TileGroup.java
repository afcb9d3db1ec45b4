package app.map.tilecache;

import app.geometry.GridPoint;
import app.pool.ObjectPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a group of tiles in a grid-based cache.
 */
public class TileGroup {

  /**
   * An ObjectPool for reusing instances of the TileGroup class.
   * Instances are acquired from the pool by obtain() and released back to it by recycle(),
   * so that they can be reused rather than creating new instances every time.
   */
  private static final ObjectPool<TileGroup> POOL = new ObjectPool<TileGroup>() {
    @Override
    protected TileGroup create() {
      // New instances have a null key and an empty list until obtain fills them.
      return new TileGroup();
    }

    @Override
    protected void reset(TileGroup object) {
      // Do nothing...
    }
  };

  /**
   * The key field of the TileGroup class represents the GridPoint object used as the key for mapping
   * the tile group in a grid-based cache system.
   *
   * The key field holds a copy of the lookup value for the TileGroup and is released by recycle().
   */
  protected GridPoint key;
  /**
   * The list of tiles in the TileGroup.
   *
   * Tiles are represented by the TileSnapshot class, which contains information about each tile.
   */
  protected final List<TileSnapshot> tiles = new ArrayList<>();

  /**
   * Constructs a new empty `TileGroup` object.
   */
  protected TileGroup() {

  }

  /**
   * Creates a TileGroup object from the given grid point and list of tile snapshots.
   *
   * @param key The grid point used as the key for the TileGroup object.
   * @param tiles The list of tile snapshots to be added to the TileGroup.
   *
   * @return The newly created TileGroup object.
   */
  public static TileGroup obtain(GridPoint key, List<TileSnapshot> tiles) {
    TileGroup result = POOL.acquire();

    result.key = key.copy();
    // The pool's reset does nothing, so the list is cleared here as well.
    result.tiles.clear();

    // The indexed loop calls get(index) on each entry, so a list with slow random access costs
    // more here.
    int len = tiles.size();

    for (int index = 0; index < len; index++) {
      // Each snapshot is copied, so the caller keeps and recycles its own list.
      result.tiles.add(tiles.get(index).copy());
    }

    return result;
  }

  /**
   * Recycles the TileGroup object and resets its state.
   *
   * This method should be called when the TileGroup object is no longer needed
   * and can be safely returned to the ObjectPool for reuse. The method releases
   * the key and tiles held by the TileGroup and returns it to the pool.
   */
  public void recycle() {
    // key must be non-null, so call this only once per obtain.
    this.key.recycle();
    this.key = null;
    int len = this.tiles.size();
    for (int index = 0; index < len; index++) {
      // The group owns its copies, so it recycles them, which returns each snapshot to its pool.
      this.tiles.get(index).recycle();
    }
    this.tiles.clear();
    POOL.release(this);
  }

  /**
   * Returns the list of tile snapshots in the TileGroup.
   *
   * @return A list of TileSnapshot objects representing the tiles in the TileGroup.
   */
  public List<TileSnapshot> getTiles() {
    // This is the live list. Its snapshots are recycled together with the group.
    return tiles;
  }

  /**
   * Returns the key associated with the TileGroup.
   *
   * @return The key of the TileGroup, represented as a GridPoint.
   */
  public GridPoint getKey() {
    return key;
  }

}

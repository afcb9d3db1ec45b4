package app.map.tilecache;

import app.geometry.GridPoint;
import app.pool.ObjectPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents a collection of TileBounds keyed by a grid point in a grid-based cache system.
 */
public class TileBoundsList {

  /**
   * Represents a pool of objects for reusing TileBoundsList instances.
   * This pool is used to minimize the creation and destruction of TileBoundsList objects.
   */
  private static final ObjectPool<TileBoundsList> POOL = new ObjectPool<TileBoundsList>() {
    @Override
    protected TileBoundsList create() {
      // New instances have a null key and an empty list until obtain fills them.
      return new TileBoundsList();
    }

    @Override
    protected void reset(TileBoundsList object) {
      // Do nothing
    }
  };

  /**
   * The key property is a GridPoint object that represents a lookup value in a grid-based cache system.
   * It is used as the identifier for a collection of TileBounds stored in the TileBoundsList.
   */
  protected GridPoint key;
  /**
   * The bounds field represents a list of TileBounds in the TileBoundsList class.
   * The bounds list stores copies of the TileBounds instances passed to obtain().
   */
  protected final List<TileBounds> bounds = new ArrayList<>();

  /**
   * Obtains a TileBoundsList object with the given key and bounds.
   *
   * @param key    The grid point representing the lookup value in the TileBoundsList.
   * @param bounds A collection of TileBounds objects to be added to the list.
   *
   * @return A TileBoundsList object with the given key and bounds.
   */
  public static TileBoundsList obtain(GridPoint key, Collection<TileBounds> bounds) {
    TileBoundsList result = POOL.acquire();

    result.key = key.copy();
    // The pool's reset does nothing, so the list is cleared here as well.
    result.bounds.clear();

    // Any Collection is accepted, and the copies keep its iteration order.
    for (TileBounds next : bounds) {
      // Each entry is copied, so the caller still owns and recycles the originals.
      result.bounds.add(next.copy());
    }

    return result;
  }

  /**
   * Returns the current instance of the {@code TileBoundsList} object
   * to the pool, allowing it to be reused.
   */
  public void recycle() {
    // key must be non-null, so call this only once per obtain.
    this.key.recycle();
    this.key = null;
    int len = this.bounds.size();
    for (int index = 0; index < len; index++) {
      // Each copy's tiles are released, but the TileBounds themselves do not go back to their
      // pool.
      this.bounds.get(index).recycle();
    }
    this.bounds.clear();
    POOL.release(this);
  }

  /**
   * Returns the lookup value for the grid point used in the TileBoundsList.
   *
   * @return The lookup value for the grid point.
   */
  public GridPoint getKey() {
    return key;
  }

  /**
   * Returns the list of TileBounds in this TileBoundsList.
   *
   * @return The list of TileBounds.
   */
  public List<TileBounds> getBounds() {
    // This is the live list. Its entries are recycled together with this object.
    return bounds;
  }

}

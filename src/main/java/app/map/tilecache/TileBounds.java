package app.map.tilecache;

import app.geometry.Tile;
import app.pool.ObjectPool;

/**
 * Represents a pair of coordinates from a starting point to an ending point on a 2D grid.
 * {@link TileBounds} instances can be created and pooled using the {@link ObjectPool} class.
 */
public class TileBounds {

  /**
   * An object pool used to acquire instances of {@link TileBounds}.
   */
  private static final ObjectPool<TileBounds> POOL = new ObjectPool<TileBounds>() {
    // New instances have null tiles until create or createFrom fills them.
    @Override
    protected TileBounds create() {
      return new TileBounds();
    }

    // Nothing to reset, because both factories overwrite z, from and to.
    @Override
    protected void reset(TileBounds object) {
      // Do nothing
    }
  };
  /**
   * The z level of this pair of coordinates.
   */
  private long z;
  /**
   * The starting Tile associated with this pair of coordinates.
   */
  private Tile from;
  /**
   * The ending Tile associated with this pair of coordinates.
   */
  private Tile to;

  /**
   * Creates an empty instance; use the pool-backed factory methods instead.
   */
  protected TileBounds() {
  }

  /**
   * Creates an instance of {@link TileBounds} by acquiring from the {@link TileBounds#POOL} using
   * the provided {@code x1}, {@code y1}, {@code x2}, {@code y2}, and {@code z} values.
   *
   * @param x1 The x-coordinate of the starting point.
   * @param y1 The y-coordinate of the starting point.
   * @param x2 The x-coordinate of the ending point.
   * @param y2 The y-coordinate of the ending point.
   * @param z The z level of the pair of coordinates.
   *
   * @return An instance of {@link TileBounds} with the specified values.
   */
  public static TileBounds create(long x1, long y1, long x2, long y2, long z) {
    TileBounds result = POOL.acquire();
    result.z = z;
    // Fresh tiles are made from the coordinates, so no Tile is shared with the caller.
    result.from = Tile.of(x1, y1);
    result.to = Tile.of(x2, y2);
    return result;
  }

  /**
   * Creates a new instance of {@link TileBounds} by acquiring one from the {@link TileBounds#POOL}.
   * The provided {@code from}, {@code to}, and {@code z} parameters are used to initialize the
   * object.
   *
   * @param from The starting Tile of the TileBounds.
   * @param to The ending Tile of the TileBounds.
   * @param z The z level of the pair of coordinates.
   *
   * @return An instance of {@link TileBounds} with the specified parameter values.
   */
  public static TileBounds createFrom(Tile from, Tile to, long z) {
    TileBounds result = POOL.acquire();
    result.z = z;
    // Both tiles are copied, so the caller keeps ownership of from and to.
    result.from = from.copy();
    result.to = to.copy();
    return result;
  }

  /**
   * Creates and returns a new instance of {@link TileBounds} as the result of copying, acquiring
   * from the {@link TileBounds#POOL}.
   *
   * @return A new instance of {@link TileBounds} with the same values as the current one.
   */
  public TileBounds copy() {
    // This is a deep copy with new tiles, so recycling the copy leaves this instance's tiles
    // alone.
    return createFrom(from, to, z);
  }

  /**
   * Resets the z level and releases both tiles.
   * The instance itself is not returned to the {@link TileBounds#POOL}.
   */
  public void recycle() {
    // Call this at most once per instance; a second call dereferences the null from.
    z = 0L;
    from.release();
    from = null;
    to.release();
    to = null;
  }

  /**
   * Returns the z level of this pair of coordinates.
   *
   * @return The z level of this pair of coordinates.
   */
  public long getZ() {
    return z;
  }

  /**
   * Returns the ending point of the pair of coordinates.
   *
   * @return The ending point of this pair of coordinates.
   */
  public Tile getTo() {
    return to;
  }

  /**
   * Returns the starting point of the pair of coordinates.
   *
   * @return The starting point of this pair of coordinates.
   */
  public Tile getFrom() {
    return from;
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = false;

    if (obj != null && obj instanceof TileBounds) {
      TileBounds other = (TileBounds) obj;

      // Bounds are equal only at the same z level, and direction does not matter: A to B at 3 equals
      // B to A at 3.
      if (this.z == other.z) {
        result =
          (this.from.equals(other.from) && this.to.equals(other.to)) || (this.to.equals(other.from) && this.from
            .equals(other.to));
      }
    }

    return result;
  }

  @Override
  public int hashCode() {
    // The sum is symmetric in from and to, which matches the direction-free equals. The int cast
    // keeps only the low 32 bits of z, so z levels 5 and 2^32 + 5 add the same amount.
    return (int) this.z + this.from.hashCode() + this.to.hashCode();
  }

  @Override
  public String toString() {
    return this.from + " to " + this.to + " @ " + this.z;
  }

}

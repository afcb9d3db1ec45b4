package app.map.tilecache;

import app.geometry.Tile;
import app.pool.ObjectPool;

/**
 * The TileSnapshot class represents a snapshot of a tile in a grid-based cache.
 * It is responsible for storing information about a tile, such as its position, z level, value, name,
 * state, and flags.
 */
public class TileSnapshot {

  /**
   * The ObjectPool for managing TileSnapshot instances.
   * <p>
   * This ObjectPool is responsible for creating and recycling TileSnapshot instances. It overrides
   * the create() method to provide a way to create new instances of TileSnapshot. It also overrides
   * the reset() method, but does not provide any implementation as it is currently empty.
   */
  private static final ObjectPool<TileSnapshot> POOL = new ObjectPool<TileSnapshot>() {
    // New instances have a null pos until create fills every field.
    @Override
    protected TileSnapshot create() {
      return new TileSnapshot();
    }

    // Nothing to reset here, because recycle() clears every field itself before releasing.
    @Override
    protected void reset(TileSnapshot object) {
      // Do nothing
    }
  };
  /**
   * The position of the tile in the grid-based cache.
   */
  private Tile pos;
  /**
   * The z level of the tile snapshot.
   */
  private long z;
  /**
   * The integer value associated with the tile snapshot.
   */
  private int value;
  /**
   * The name of the tile snapshot.
   */
  private String name;
  /**
   * The dirty flag of a TileSnapshot.
   */
  private boolean dirty;
  /**
   * The locked flag of a TileSnapshot.
   */
  private boolean locked;
  /**
   * The ready flag of a TileSnapshot.
   */
  private boolean ready;

  /**
   * Constructs a new empty TileSnapshot object.
   */
  protected TileSnapshot() {
  }

  /**
   * Creates a new TileSnapshot object with the specified parameters.
   *
   * @param x          The x-coordinate of the tile.
   * @param y          The y-coordinate of the tile.
   * @param z  The z level of the tile snapshot.
   * @param value      The value of the tile.
   * @param name       The name of the tile.
   * @param dirty      The dirty flag of the tile.
   * @param locked     The locked flag of the tile.
   * @param ready      The ready flag of the tile snapshot.
   *
   * @return The created TileSnapshot object.
   */
  public static TileSnapshot create(long x, long y, long z, int value, String name, boolean dirty,
                                    boolean locked, boolean ready) {
    TileSnapshot result = POOL.acquire();
    // A fresh Tile is made from the coordinates, so no Tile is shared with the caller.
    result.pos = Tile.of(x, y);
    result.z = z;
    result.value = value;
    result.name = name;
    result.dirty = dirty;
    result.locked = locked;
    result.ready = ready;
    return result;
  }

  /**
   * Creates a new TileSnapshot object with the specified parameters.
   *
   * @param pos The position of the tile in the grid-based cache.
   * @param z The z level of the tile snapshot.
   * @param value The value associated with the tile snapshot.
   * @param name The name of the tile snapshot.
   * @param dirty The dirty flag of the tile snapshot.
   * @param locked The locked flag of the tile snapshot.
   * @param ready The ready flag of the tile snapshot.
   *
   * @return A new TileSnapshot object with the specified parameters.
   */
  public static TileSnapshot createAt(Tile pos, long z, int value, String name, boolean dirty,
                                      boolean locked, boolean ready) {
    // Only the coordinates are taken, so the caller keeps ownership of pos.
    return create(pos.getX(), pos.getY(), z, value, name, dirty, locked, ready);
  }

  /**
   * Creates a copy of the current TileSnapshot instance.
   *
   * @return a new TileSnapshot object with the same data as the current instance
   */
  public TileSnapshot copy() {
    // The copy gets its own pos, and the immutable name string is shared.
    return TileSnapshot.create(pos.getX(), pos.getY(), z, value, name, dirty, locked, ready);
  }

  /**
   * Recycles the TileSnapshot object, releasing its position and returning it to the pool.
   */
  public void recycle() {
    // The null check lets this run on an instance whose pos was never set or was already released.
    if (pos != null) {
      pos.release();
      pos = null;
    }
    // Each field is cleared so that no stale value survives into the next create.
    z = 0L;
    value = 0;
    name = null;
    dirty = false;
    locked = false;
    ready = false;
    // The instance may be handed out again by create, so neither it nor a Tile taken from getPos
    // may be used after this.
    POOL.release(this);
  }

  /**
   * Returns the value of the tile.
   *
   * @return the value of the tile
   */
  public int getValue() {
    return value;
  }

  /**
   * Returns the name of the tile snapshot.
   *
   * @return the name of the tile snapshot.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the z level of the tile snapshot.
   *
   * @return The z level of the tile snapshot.
   */
  public long getZ() {
    return z;
  }

  /**
   * Retrieves the position of the tile in the grid-based cache.
   *
   * @return the position of the tile as a Tile object
   */
  public Tile getPos() {
    // This returns the internal Tile, which recycle() releases.
    return pos;
  }

  /**
   * Checks whether the TileSnapshot is marked dirty or not.
   *
   * @return {@code true} if the TileSnapshot is dirty, {@code false} otherwise.
   */
  public boolean isDirty() {
    return dirty;
  }

  /**
   * Checks whether the locked flag of a TileSnapshot is true or false.
   *
   * @return {@code true} if the TileSnapshot is locked, {@code false} otherwise.
   */
  public boolean isLocked() {
    return this.locked;
  }

  /**
   * Checks if the TileSnapshot is ready.
   *
   * @return true if the TileSnapshot is ready, false otherwise.
   */
  public boolean isReady() {
    return this.ready;
  }

}

package app.map.tilecache;

import app.geometry.GridPoint;
import app.pool.ObjectPool;

/**
 * Represents the state of a tile in a grid-based cache system.
 */
public class TileState {

  /**
   * The object pool for TileState instances.
   * The instances stored in this pool can be acquired to avoid object creation overhead.
   */
  private static final ObjectPool<TileState> POOL = new ObjectPool<TileState>() {
    // New instances start with a null key and stage EMPTY.
    @Override
    protected TileState create() {
      return new TileState();
    }

    // Nothing to reset, because obtain() overwrites both fields of every instance it hands out.
    @Override
    protected void reset(TileState object) {
      // Do nothing
    }
  };
  /**
   * The GridPoint associated with the TileState.
   * It is a private copy of the key passed to obtain() and is released by recycle().
   */
  private GridPoint key = null;
  /**
   * The TileStage object representing the current stage of the tile in a grid-based cache system
   * state machine.
   */
  private TileStage stage = TileStage.EMPTY;

  /**
   * Creates a new empty TileState instance. The TileState class represents the state of a tile in a
   * grid-based cache system.
   */
  protected TileState() {
  }

  /**
   * Obtain a TileState object with the given GridPoint and TileStage.
   *
   * @param key The GridPoint representing the key of the TileState object.
   * @param stage The TileStage representing the stage of the TileState object.
   *
   * @return The TileState object with the given key and stage.
   */
  public static TileState obtain(GridPoint key, TileStage stage) {
    TileState result = POOL.acquire();
    // Copying lets the caller recycle or reuse its own point right after this call.
    result.key = key.copy();
    result.stage = stage;
    return result;
  }

  /**
   * Releases the key and resets the stage to EMPTY.
   * The instance itself is not returned to the object pool.
   */
  public void recycle() {
    // The null check means a second recycle() does not release the key again.
    if (key != null) {
      key.recycle();
      key = null;
    }

    stage = TileStage.EMPTY;
  }

  /**
   * Returns the TileStage object associated with the TileState instance. The TileStage represents
   * the current stage of the tile in a grid-based cache system.
   *
   * @return the TileStage object associated with the TileState instance
   */
  public TileStage getStage() {
    return stage;
  }

}

package app.map.tilecache;

import app.geometry.GridPoint;
import app.world.populate.GeneratorProviders;
import app.world.populate.Populator;

import java.util.HashMap;
import java.util.Map;

/**
 * The TileStateMap class represents a mapping of GridPoints to TileStates in a grid-based cache
 * system.
 * It provides methods to add GridPoints and their corresponding states to the map,
 * and to flush the contents of the map to a given GeneratorProviders object.
 */
public class TileStateMap {

  /**
   * Keys are copies owned by this map. Only flushTo() recycles them.
   */
  private final Map<GridPoint, TileState> states = new HashMap<>();

  /**
   * Constructs a new, empty TileStateMap.
   */
  public TileStateMap() {
  }

  /**
   * Completes the transfer to state map by populating each point with the corresponding tile state.
   * Recycles entries (and the original keys) once the tile state has been assigned.
   *
   * @param dataStore The GeneratorProviders object used for populating the state.
   */
  public void flushTo(GeneratorProviders dataStore) {
    // All entries go to one populator, in HashMap iteration order, which is unspecified.
    Populator<TileState> stateSaver = dataStore.getStructurePopulator();

    for (Map.Entry<GridPoint, TileState> next : states.entrySet()) {
      // Populate must run before both recycles, because recycling releases the key and resets the
      // state to EMPTY.
      stateSaver.populate(next.getKey(), next.getValue());
      next.getKey().recycle();
      next.getValue().recycle();
    }

    // Until this clear, the entries hold recycled keys. Afterwards the map is empty and can be
    // filled again.
    states.clear();
  }

  /**
   * Adds a GridPoint and its corresponding state to the TileStateMap. If the GridPoint already
   * exists in the map, the state will be recycled before replacing it with the new state.
   *
   * @param point The GridPoint to add to the map.
   * @param stage The TileStage representing the state of the tile.
   */
  public void putState(GridPoint point, TileStage stage) {
    // obtain() copies point for the state, so the caller keeps its own point.
    TileState state = TileState.obtain(point, stage);

    // For a repeated point, HashMap.put keeps the existing key. The map's own copy stays, and only
    // the state is replaced and recycled.
    if (states.containsKey(point)) {
      TileState old = states.put(point, state);

      if (old != null) {
        old.recycle();
      }
    } else {
      // A new point is stored as a copy, so the caller can recycle its point afterwards.
      states.put(point.copy(), state);
    }
  }

}

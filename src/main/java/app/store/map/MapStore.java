package app.store.map;

import app.geometry.Tile;
import app.item.ItemInstance;
import app.services.GameServices;
import app.store.ObjectStore;

import java.util.List;
import java.util.Map;

/**
 * Specifies a store for the game map, holding item lists per tile.
 */
public interface MapStore extends ObjectStore<Map<Tile, List<ItemInstance>>> {

    /**
     * Each grid point holds its own map from tile to item list, with its GameServices.
     */
    void setServices(GameServices services);
}

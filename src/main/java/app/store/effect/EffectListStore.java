/*
 * Holds a single list of tile event instances and takes game services through setServices.
 */
package app.store.effect;

import app.services.GameServices;
import app.store.ValueStore;
import app.tile.effect.TileEventInstance;

import java.util.List;

public interface EffectListStore extends ValueStore<List<TileEventInstance>> {

    void setServices(GameServices services);
}

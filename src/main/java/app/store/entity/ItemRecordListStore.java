/*
 * Keeps lists of active effects under string keys and takes game services through setServices.
 */
package app.store.entity;

import app.effects.ActiveEffect;
import app.services.GameServices;
import app.store.StringKeyedStore;

import java.util.List;

public interface ItemRecordListStore extends StringKeyedStore<List<ActiveEffect>> {

    void setServices(GameServices services);
}

package app.store.entity;

import app.services.GameServices;
import app.store.StringKeyedStore;
import game.item.equip.Inventory;

/**
 * Maps string keys to Inventory values, with its GameServices.
 */
public interface MonsterStore extends StringKeyedStore<Inventory> {

    void setServices(GameServices services);
}

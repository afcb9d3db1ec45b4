package app.store.entity;

import app.services.GameServices;
import app.store.StringKeyedStore;
import game.item.equip.Inventory;

/**
 * Maps string keys to Inventory values, with a GameServices listener.
 */
public interface MonsterStore extends StringKeyedStore<Inventory> {

    void setListener(GameServices listener);
}

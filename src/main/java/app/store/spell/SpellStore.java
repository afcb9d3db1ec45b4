package app.store.spell;

import app.decorator.DecoratorStore;
import app.services.GameServices;
import app.store.ObjectStore;

/**
 * Defines a storage interface for spell entities.
 */
public interface SpellStore extends ObjectStore<DecoratorStore> {

    /**
     * Entries are keyed by GridPoint and can be expired by time through ObjectStore.
     */
    void setServices(GameServices services);
}

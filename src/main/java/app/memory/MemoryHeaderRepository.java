package app.memory;

import app.store.StringKeyedStore;

import java.util.List;

/**
 * A repository for adding and removing entries from the memory header listing.
 */
public interface MemoryHeaderRepository
        extends StringKeyedStore<List<MemoryHeader>> {

}

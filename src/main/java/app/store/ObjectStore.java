package app.store;

import app.geometry.GridPoint;

/**
 * Specifies an interface for an object store that stores objects identified by grid points.
 */
public interface ObjectStore<T> {
    /**
     * Removes all objects from the store.
     */
    void clear();

    /**
     * Prepares the store; must run before any other call.
     */
    void prepare();

    /**
     * Removes a value from the store identified by a key.
     *
     * @param key the key to remove
     */
    void remove(GridPoint key);

    /**
     * Writes an object to the store.
     *
     * @param key   the key of the object
     * @param value to the value
     */
    void put(GridPoint key, T value);

    /**
     * Retrieves an object from the store according to the specified grid point.
     *
     * @param key the key of the map
     * @return the object from the store
     */
    T get(GridPoint key);

    /**
     * Replaces a value in the store identified by a key.
     *
     * @param key   the key to replace
     * @param value the object to insert
     */
    void replace(GridPoint key, T value);

    /**
     * Removes every item whose key has the given depth (Z index).
     *
     * @param depth the Z index to clear
     */
    void removeDepth(long depth);
}

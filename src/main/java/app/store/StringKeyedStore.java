package app.store;

/**
 * Specifies an interface for a store that keeps objects indexed by a string key.
 */
public interface StringKeyedStore<T> {
    /**
     * Removes all objects from the store.
     */
    void clear();

    /**
     * Prepares the store; must run before any other call.
     */
    void prepare();

    /**
     * Retrieves an object from the store.
     *
     * @param key the key of the object to retrieve
     * @return the object from the store
     */
    T get(String key);

    /**
     * Writes an object to the store.
     *
     * @param key   the key to the value
     * @param value the value to store
     */
    void put(String key, T value);

    /**
     * Removes an object from the store according to the specified key.
     *
     * @param key the key to remove
     */
    void remove(String key);

    /**
     * Replaces a value identified by the specified key.
     *
     * @param key   the key to the value
     * @param value the value to replace
     */
    void replace(String key, T value);
}

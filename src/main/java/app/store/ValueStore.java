package app.store;

/**
 * Specifies an interface for a value store that stores a single object.
 */
public interface ValueStore<T> {

    /**
     * Clears the store.
     */
    void clear();

    /**
     * Writes the specified object to the store.
     *
     * @param value the object to write
     */
    void put(T value);

    /**
     * Retrieves the stored object.
     *
     * @return the stored object
     */
    T get();
}

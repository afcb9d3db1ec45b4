/*
 * Reuses objects: acquire takes the oldest freed instance, or calls create when none is free, and
 * release resets an instance before queuing it under one lock.
 */
package app.pool;

import app.util.Marker;

import java.util.ArrayDeque;

public abstract class ObjectPool<T> {
    private final Marker lock = new Marker();
    private final ArrayDeque<T> freeObjects = new ArrayDeque<>();

    public final T acquire() {
        synchronized ( lock ) {
            T result = freeObjects.pollFirst();

            if ( result == null ) {
                result = create();
            }

            return result;
        }
    }

    protected abstract T create();

    public final void release(final T entity) {
        // Reset runs before the lock is taken, so only the queue access is serialized.
        this.reset(entity);

        synchronized (this.lock) {
            this.freeObjects.addLast(entity);
        }
    }

    protected abstract void reset(T entity);
}

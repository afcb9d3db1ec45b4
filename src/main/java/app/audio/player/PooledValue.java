/*
 * Pairs a value with a Descriptor in reusable instances drawn from one shared static pool. obtain
 * fills a pooled instance, and recycle clears both fields and hands the instance back.
 */
package app.audio.player;

import app.content.Descriptor;
import app.pool.ObjectPool;

public class PooledValue<T>
{
    private static final ObjectPool<PooledValue<?>> pool = new ObjectPool<>()
    {
        @Override
        protected PooledValue<?> create() { return new PooledValue<>(); }

        @Override
        protected void reset(PooledValue<?> value) {}
    };

    private Descriptor soundSet=null;
    private T value=null;

    protected PooledValue() {}

    public static <T> PooledValue<T> obtain(T value, Descriptor soundSet)
    {
        var result = (PooledValue<T>)pool.acquire();
        result.value = value;
        result.soundSet = soundSet;
        return result;
    }

    /**
     * The pool's reset hook does nothing, so the fields are cleared here. A recycled instance may
     * be handed out again by obtain, so callers must drop their reference after this call.
     */
    public void recycle()
    {
        this.value = null;
        this.soundSet = null;
        pool.release(this);
    }

    public Descriptor getSoundSet() {
        return soundSet;
    }

    public T getValue() {
        return value;
    }
}

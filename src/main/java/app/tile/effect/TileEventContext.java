/*
 * Pooled pair of a TileEventInstance and a repeating flag. obtain takes an object from a shared
 * static pool and overwrites both fields, so callers go through obtain rather than the protected
 * constructor.
 */
package app.tile.effect;

import app.pool.ObjectPool;

public class TileEventContext {

    private TileEventInstance target;
    private boolean repeating;


    private static final ObjectPool<TileEventContext> POOL = new ObjectPool<>() {
        @Override
        protected TileEventContext create() {
            return new TileEventContext();
        }

        // Nothing is cleared here, so a pooled object keeps its old target until obtain sets a new
        // one.
        @Override
        protected void reset(TileEventContext obj) {
            // We'll set fields when obtaining
        }
    };

    protected TileEventContext() {
        // Prevent external instantiation
    }


    public static TileEventContext obtain(TileEventInstance target, boolean repeating) {
        TileEventContext context = POOL.acquire();
        context.target = target;
        context.repeating = repeating;
        return context;
    }

    public TileEventInstance getTarget() {
        return target;
    }

    public boolean isRepeating() {
        return repeating;
    }
}

package app.geometry;

import app.pool.ObjectPool;

/**
 * Pooled 2D float vector. Obtain instances through of() and return them with release(); after
 * release() the instance may be handed out again, so drop every reference to it.
 */
public class Vec2 {
    private static final ObjectPool<Vec2> pool = new ObjectPool<Vec2>() {
        @Override protected Vec2 create() {
            return new Vec2();
        }
        
        @Override protected void reset(Vec2 vector) {
            vector.x = 0.0f;
            vector.y = 0.0f;
        }
    };
    
    protected float y,x;
    
    protected Vec2() {
        x = 0.0f;
        y = 0.0f;
    }
    
    public static Vec2 of(float x, float y) {
        Vec2 v = pool.acquire();
        v.x = x;
        v.y = y;
        return v;
    }
    
    public void release() {
        x = 0.0f;
        y = 0.0f;
        pool.release(this);
    }
    
    public float getX() {
        return x;
    }
    
    public float getY() {
        return y;
    }
    
    /**
     * The bounds are inclusive, so a coordinate of exactly -1 or 1 still counts as within.
     */
    public boolean isWithinUnit() {
        return (x >= -1.0f && x <= 1.0f && y >= -1.0f && y <= 1.0f);
    }
    
    @Override public String toString() {
        return x + "," + y;
    }
}

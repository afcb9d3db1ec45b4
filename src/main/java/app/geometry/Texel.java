/*
 * Pooled texture coordinate (u, v) handed out by of(), which overwrites both fields. The pool is
 * public, so instances are returned to it directly through pool.release, and its reset zeroes u
 * and v.
 */
package app.geometry;

import app.pool.ObjectPool;

public class Texel {
    public static final ObjectPool<Texel> pool = new ObjectPool<Texel>() {
        @Override
        protected Texel create() {
            return new Texel();
        }
        
        @Override
        protected void reset(Texel texel) {
            texel.u = 0.0f;
            texel.v = 0.0f;
        }
    };
    
    protected float v,u;
    
    protected Texel() {
        u = 0.0f;
        v = 0.0f;
    }
    
    public static Texel of(float u, float v) {
        Texel tVec = pool.acquire();
        tVec.u = u;
        tVec.v = v;
        return tVec;
    }
    
    public float getU() {
        return u;
    }
    
    public float getV() {
        return v;
    }
    
    @Override
    public String toString() {
        return "Texel (" + u + " , " + v + ")";
    }
}

/*
 * 2D transform of translation, scale and rotation, applied to a MatrixOps as translate, then
 * rotate about z, then scale. Instances come from the pool through of(), from the public
 * constructor, or as the shared IDENTITY. rotationCache holds
 * CoordinateUtil.scaleNegativeTau(rotation) and is recomputed whenever rotation is set. applyTo
 * hands this cached value, not rotation, to the matrix.
 */
package app.geometry;

import app.pool.ObjectPool;
import app.render.gl.MatrixOps;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;

public class XyTransform {
    private static final ObjectPool<XyTransform> pool = new ObjectPool<XyTransform>() {
        @Override
        protected XyTransform create() {
            return new XyTransform();
        }

        @Override
        protected void reset(XyTransform xyTransform) {
            xyTransform.translateX = 0f;
            xyTransform.translateY = 0f;
            // Scale resets to 0, not 1; of() overwrites every field, so reused instances never
            // keep these zeros.
            xyTransform.scaleX = 0f;
            xyTransform.scaleY = 0f;
            xyTransform.rotation = 0f;
            xyTransform.rotationCache = 0f;
        }
    };
    /**
     * IDENTITY is permanent, so release() leaves it out of the pool and the shared instance is
     * never reissued.
     */
    private static final XyTransform IDENTITY = new XyTransform(0f,0f,1f,1f,0f, true);
    
    
    protected float translateX;
    protected float translateY;
    protected float scaleX;
    protected float scaleY;
    protected float rotation;
    protected float rotationCache;
    
    /**
     * Set only by the public constructor and always false for pooled instances, so only
     * constructor-built permanent instances skip the pool in release().
     */
    private final boolean permanent;
    
    protected XyTransform() {
        this.translateX = 0f;
        this.translateY = 0f;
        this.scaleX = 0f;
        this.scaleY = 0f;
        this.rotation = 0f;
        this.rotationCache = 0f;
        permanent = false; // XyTransforms are NEVER permanent when constructed this way
    }
    
    /**
     * Public path that bypasses the pool. Passing permanent as true makes release() only log.
     */
    public XyTransform(float translateX, float translateY, float scaleX, float scaleY, float rotation, boolean permanent) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.rotationCache = CoordinateUtil.scaleNegativeTau(rotation);
        this.permanent = permanent;
    }
    
    public static XyTransform of(float translateX, float translateY, float scaleX, float scaleY, float rotation) {
        XyTransform xyt = pool.acquire();
        xyt.translateX = translateX;
        xyt.translateY = translateY;
        xyt.scaleX = scaleX;
        xyt.scaleY = scaleY;
        xyt.rotation = rotation;
        xyt.rotationCache = CoordinateUtil.scaleNegativeTau(rotation);
        return xyt;
    }
    
    public static XyTransform identity() {
        return IDENTITY;
    }
    
    /**
     * The calls run in translate, rotate, scale order, and reordering them changes the composed
     * matrix.
     */
    public void applyTo(MatrixOps<?> matrix) {
        matrix.translate(translateX, translateY, 0.0f);
        matrix.rotate(rotationCache,0.0f,0.0f, 1.0f);
        matrix.scale(scaleX,scaleY,1.0f);
    }
    
    /**
     * Passes the raw rotation so that of() recomputes the cache. The copy is pooled and never
     * permanent, even when IDENTITY is copied.
     */
    public XyTransform copy() {
        return XyTransform.of(translateX, translateY, scaleX, scaleY, rotation);
    }
    
    public void release() {
        if(permanent) {
            Log2.logInfo("**** Attempt to dispose XyTransform flagged for no dispose()");
            return;
        }
        pool.release(this);
    }

    /**
     * Returns the scaled value that applyTo uses, while getRotation returns the value given at
     * creation.
     */
    public float getCachedRotation() {
        return rotationCache;
    }
    
    public float getRotation() {
        return rotation;
    }
    
    public float getScaleX() {
        return scaleX;
    }
    
    public float getScaleY() {
        return scaleY;
    }
    
    public float getTranslateX() {
        return translateX;
    }
    
    public float getTranslateY() {
        return translateY;
    }
    
}

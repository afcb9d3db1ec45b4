/*
 * Pooled, mutable RGBA accumulator that composites colors front to back. Each blend adds a color
 * weighted by its own alpha and by the part the accumulated alpha has not yet covered. Callers
 * obtain an instance, clear or set it, and blend sources in. They then copy the four channels into
 * a vertex buffer and release the instance back to the pool.
 */
package app.render.color;

import app.pool.ObjectPool;
import app.render.buffer.FloatVertexBuffer;

import java.util.Arrays;

public class ColorAccumulator implements Rgba {

    private static final ObjectPool<ColorAccumulator> POOL;

    static {
        POOL = new ObjectPool<ColorAccumulator>() {

            @Override
            protected ColorAccumulator create() {
                return new ColorAccumulator();
            }

            @Override
            protected void reset(final ColorAccumulator instance) {
            }
        };
    }

    /**
     * Holds red, green, blue and alpha at indices 0 to 3, and copyTo writes them in that order.
     */
    private float[] channels = new float[4];

    public ColorAccumulator() {
        Arrays.fill(channels, 0.0f);
    }

    /**
     * A newly created instance starts zeroed, and an instance that came back through release was
     * zeroed there.
     */
    public static ColorAccumulator obtain() {
        return POOL.acquire();
    }

    @Override
    public float red() {
        return channels[0];
    }

    @Override
    public float alpha() {
        return channels[3];
    }

    @Override
    public float blue() {
        return channels[2];
    }

    @Override
    public float green() {
        return channels[1];
    }

    public void copyTo(final FloatVertexBuffer<?> buffer) {
        buffer.putFloats(channels);
    }

    public void clear() {
        Arrays.fill(channels, 0.0f);
    }

    /**
     * Zeroes the channels before pooling because the pool's reset does nothing. The instance must
     * not be used after this call.
     */
    public void release() {
        Arrays.fill(channels, 0.0f);
        POOL.release(this);
    }

    /**
     * True only when every channel is at or below zero.
     */
    public boolean isTransparent() {
        return (this.channels[0] <= 0.0f) && (this.channels[1] <= 0.0f) && (this.channels[2] <= 0.0f) && (this.channels[3] <= 0.0f);
    }

    /**
     * Scales alpha along with the color channels.
     */
    public void scale(final float factor) {
        this.channels[0] *= factor;
        this.channels[1] *= factor;
        this.channels[2] *= factor;
        this.channels[3] *= factor;
    }

    /**
     * The weight is (1 - accumulated alpha) * alpha. On a zeroed accumulator, blend(1,0,0,0.5)
     * gives (0.5,0,0,0.25), and a following blend(0,0,1,1) uses weight 0.75 to give
     * (0.5,0,0.75,1).
     */
    public void blend(float red, float green, float blue, final float alpha) {
        // With both alphas zero the weight would be zero and nothing would change, so this only
        // skips the work.
        if ((alpha == 0.0f) && (channels[3] == 0.0f)) {
            return;
        }
        final float alphaApplied = (1.0f - channels[3]) * alpha;
        channels[0] = channels[0] + red * alphaApplied;
        channels[1] = channels[1] + green * alphaApplied;
        channels[2] = channels[2] + blue * alphaApplied;
        // Alpha grows by alpha times the weight, that is alpha squared times the uncovered part.
        channels[3] = channels[3] + alpha * alphaApplied;
    }

    /**
     * Uses the same compositing as blend, with the channels read from c.
     */
    public void blendColor(final Rgba c) {
        if ((c.alpha() == 0.0f) && (channels[3] == 0.0f)) {
            return;
        }
        final float alphaApplied = (1.0f - channels[3]) * c.alpha();
        channels[0] = channels[0] + c.red() * alphaApplied;
        channels[1] = channels[1] + c.green() * alphaApplied;
        channels[2] = channels[2] + c.blue() * alphaApplied;
        channels[3] = channels[3] + c.alpha() * alphaApplied;
    }

    public void setRgba(float red, float green, float blue, final float alpha) {
        this.channels[0] = red;
        this.channels[1] = green;
        this.channels[2] = blue;
        this.channels[3] = alpha;
    }

    public void setFrom(final Rgba color) {
        channels[0] = color.red();
        channels[1] = color.green();
        channels[2] = color.blue();
        channels[3] = color.alpha();
    }
}

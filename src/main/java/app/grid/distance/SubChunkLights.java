package app.grid.distance;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.pool.ObjectPool;
import app.grid.distance.bounds.TileBounds;
import app.render.color.Color;
import app.render.color.ColorAccumulator;
import app.render.color.Rgba;
import app.biome.MathUtil;

/**
 * Stores the light color of every tile in a chunk-sized section of the world. This object is not
 * thread safe.
 *
 */
public final class SubChunkLights extends TileBounds {
    /** Attempts to use the pool for reduced object creation and destruction. */
    private static final ObjectPool<SubChunkLights> pool = new ObjectPool<SubChunkLights>() {
        @Override
        protected SubChunkLights create() {
            return new SubChunkLights();
        }

        @Override
        protected void reset(final SubChunkLights object) {
            // nothing special
        }
    };
    /** Lights per position. */
    private final ColorAccumulator[] lights = new ColorAccumulator[TileBounds.tileArea];

    /**
     * Create a new instance.
     */
    protected SubChunkLights() {
        // initialize lights
        for (int i = 0; i < TileBounds.tileArea; i++) {
            // The accumulators are created once per instance and reused across pool cycles.
            this.lights[i] = new ColorAccumulator();
        }
    }

    // ------------------------------ Static ------------------------------

    public static SubChunkLights obtain(final GridPoint position, final Color sky) {
        final SubChunkLights light = SubChunkLights.pool.acquire();
        light.originX = position.getX() * TileBounds.tileSize;
        light.originY = position.getY() * TileBounds.tileSize;
        // Every tile is reset to the ambient color, so light from a previous use of this pooled
        // object does not carry over.
        light.fillFrom(sky);
        return light;
    }

    // ------------------------------ Internal ------------------------------

    public void setLight(final ColorAccumulator light, final Tile position) {
        final int localX = (int) (position.getX() - this.originX);
        final int index = MathUtil.linearIndex(
            localX,
            (int) (position.getY() - this.originY),
            TileBounds.tileSize
        );
        // Positions outside this section are logged and ignored.
        if (localX < 0 || localX >= TileBounds.tileSize || index < 0 || index >= TileBounds.tileArea) {
            Log2.errorWith(
                "*** Attempt to set light in sub chunk for world: "
                    + position + " but ended up with index: "
                    + index, this
            );
            return;
        }
        // Blending lets several sources accumulate on the same tile.
        this.lights[index].blendColor(light);
    }

    /**
     * Release to pool for later reuse.
     */
    public void release() {
        // Only the origins are reset here; the colors are reset by fillFrom on the next obtain.
        this.originX = 0;
        this.originY = 0;
        SubChunkLights.pool.release(this);
    }

    /**
     * Return the current light at the tile position set by
     * {@link #setLight(ColorAccumulator, Tile)}.
     *
     * @param position
     *            the tile position
     * @return the cached light value, or null if the position is outside of this section
     */
    public ColorAccumulator getLight(final Tile position) {
        final int index = MathUtil.linearIndex(
            (int) (position.getX() - this.originX),
            (int) (position.getY() - this.originY),
            TileBounds.tileSize
        );
        if (index < 0 || index >= TileBounds.tileArea) {
            Log2.errorWith(
                "*** Attempt to get light in sub chunk for world: "
                    + position + " but ended up with index: "
                    + index, this
            );
            return null;
        }
        // This returns the stored accumulator itself, so changes to it alter this section.
        return this.lights[index];
    }

    public void fillFrom(final Rgba color) {
        final float red = color.red(), green = color.green(),
                  blue = color.blue(), alpha = color.alpha();
        for (int i = 0; i < TileBounds.tileArea; i++) {
            this.lights[i].setRgba(red, green, blue, alpha);
        }
    }
}

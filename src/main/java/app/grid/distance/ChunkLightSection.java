package app.grid.distance;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.pool.ObjectPool;
import app.grid.distance.bounds.TileBounds;
import app.render.color.ColorAccumulator;
import app.render.effect.EffectGroup;
import app.state.WorldRandom;
import app.game.session.GameSession2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the light effects of a chunk-sized section of the world, indexed by tile position.
 * This object is not thread safe.
 *
 */
public class ChunkLightSection extends TileBounds {
    /** Attempts to use the pool for reduced object creation and destruction. */
    private static final ObjectPool<ChunkLightSection> pool = new ObjectPool<ChunkLightSection>() {
        @Override
        protected ChunkLightSection create() {
            return new ChunkLightSection();
        }

        @Override
        protected void reset(final ChunkLightSection object) {
            // nothing special
        }
    };
    /** Lights in the section state. */
    private final List<EffectGroup> lights = new ArrayList<>();
    /** Lights per position. */
    private final Map<Tile, EffectGroup> lightByPosition = new HashMap<>();

    /**
     * Create a new instance.
     */
    protected ChunkLightSection() {
    }

    /**
     * Return a chunk light section for the given grid position from the pool. It is the callers
     * responsibility to call {@link #release()} on the result. Lights can then be added with
     * {@link #addLight(EffectGroup)}, cleared with {@link #clearLights()}, and queried with
     * {@link #getLight(Tile)}.
     *
     * @param position
     *            the grid position
     * @return the chunk light information
     */
    public static ChunkLightSection obtain(final GridPoint position) {
        final ChunkLightSection light = ChunkLightSection.pool.acquire();
        // Origins are in tiles, so grid x times tileSize is the first tile column of the section.
        light.originX = position.getX() * TileBounds.tileSize;
        light.originY = position.getY() * TileBounds.tileSize;
        return light;
    }

    /**
     * A later group at the same transform replaces the earlier one in lightByPosition, but both
     * stay in lights and are all applied and recycled.
     */
    public void addLight(final EffectGroup start) {
        this.lights.add(start);
        this.lightByPosition.put(start.getPosition(), start);
    }

    /** Clear the light states registered with {@link #addLight(EffectGroup)}. */
    public void clearLights() {
        // Every group is recycled here, so callers must not keep references to them afterwards.
        final int lightSize = this.lights.size();
        for (int i = 0; i < lightSize; i++) {
            this.lights.get(i).recycle();
        }
        this.lights.clear();
        this.lightByPosition.clear();
    }

    /**
     * Release to pool for later reuse. This will clear the light states in
     * {@link #addLight(EffectGroup)}.
     */
    public void release() {
        // The lights are cleared first so a pooled section is handed out again empty.
        this.clearLights();
        ChunkLightSection.pool.release(this);
    }

    /**
     * Return the light effects at the tile position added by {@link #addLight(EffectGroup)}.
     *
     * @param position
     *            the tile position
     * @return the effects, or null if there are none
     */
    public EffectGroup getLight(final Tile position) {
        return this.lightByPosition.get(position);
    }

    /**
     * Every group in the section is given the point, not only the group at that tile.
     */
    public void applyLight(final ColorAccumulator light, final Tile point) {
        for (int i = 0; i < this.lights.size(); i++) {
            this.lights.get(i).apply(light, point);
        }
    }

    /**
     * This renders with random and time; updateLight instead draws against the session.
     */
    public void refreshLight(final WorldRandom random, final long time) {
        final int size = this.lights.size();
        for (int i = 0; i < size; i++) {
            this.lights.get(i).render(random, time);
        }
    }

    public void updateLight(final GameSession2<?> session) {
        // update all current item lights for the session
        final int size = this.lights.size();
        for (int i = 0; i < size; i++) {
            this.lights.get(i).draw(session);
        }
    }
}

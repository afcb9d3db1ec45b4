package app.render.effect;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.grid.distance.DistanceField;
import app.light.spread.LightSpread;
import app.pool.ObjectPool;
import app.render.color.ColorAccumulator;
import app.state.GraphicsSettings;
import app.state.WorldRandom;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of effects that occur at a particular location.
 */
public class EffectGroup {
    private static final ObjectPool<EffectGroup> POOL;

    static {
        POOL = new ObjectPool<EffectGroup>() {
            @Override
            protected EffectGroup create() {
                return new EffectGroup();
            }

            @Override
            protected void reset(final EffectGroup eg) {
            }
        };
    }

    /**
     * One distance table shared by all groups, sized one past the configured maximum distance.
     */
    private static final DistanceField LOOKUP = new DistanceField(GraphicsSettings.getMaxLightRadius() + 1);

    private LightSpread lightSpread;
    private Tile position;
    private long seed;
    private double maxRange;
    private final List<Effect> effects = new ArrayList<Effect>();

    protected EffectGroup() {
    }

    /**
     * Retrieves an EffectGroup from a pool or creates a new one. The effect group may be manually released when it is no longer needed.
     */
    public static EffectGroup obtain(final Tile tile, final long zLevel) {
        final EffectGroup group = POOL.acquire();
        // The group owns the spread and the tile copy, and releases both in recycle().
        group.lightSpread = LightSpread.create(tile, zLevel);
        group.position = tile.copy();
        // -1 marks a group with no effects yet. draw() does nothing while maxRange is at most 0.
        group.maxRange = -1;
        // Tile (250, 307) gives 50·151 + 7·173 = 8761. Negative coordinates give negative
        // remainders.
        final long px = tile.getX();
        final long py = tile.getY();
        // per-location time offset derived from the tile coordinates
        group.seed = (px % 100) * 151 + (py % 100) * 173;
        return group;
    }

    /**
     * maxRange only grows here.
     */
    public void add(final Effect effect) {
        effects.add(effect);
        final double max = effect.getMaxRange();
        if (max > maxRange) {
            maxRange = max;
        }
    }

    /**
     * Every effect goes back to the pool, so no other holder may keep using them.
     */
    public void clearEffects() {
        maxRange = -1;
        final int size = effects.size();
        for (int i = 0; i < size; ++i) {
            effects.get(i).recycle();
        }
        effects.clear();
    }

    /**
     * Recycles the group and all of its effects.
     */
    public void recycle() {
        // Effects are pooled first, then the owned tile and spread, and last the group itself.
        clearEffects();
        position.release();
        lightSpread.release();
        POOL.release(this);
    }

    /**
     * Applies all of the maintained effects.
     */
    public void apply(final ColorAccumulator acc, final Tile tile) {
        if (!lightSpread.contains(tile)) {
            return;
        }
        // Offset from the group's origin, truncated to int. The temporary tile is released once
        // read.
        final Tile localTile = tile.minus(position);
        int x = (int) localTile.getX();
        int y = (int) localTile.getY();
        localTile.release();
        // shift positive offsets one cell toward the origin
        if (x > 0) {
            --x;
        }
        if (y > 0) {
            --y;
        }
        // Tiles beyond the largest reach are dropped before the per-effect loop. The table's
        // value, not the raw distance, is passed to applyTo.
        final double distance = LOOKUP.tileDistance(x, y);
        if (distance > maxRange) {
            return;
        }
        final double scale = LOOKUP.pointDistance(x, y);
        final int size = effects.size();
        for (int i = 0; i < size; ++i) {
            final Effect effect = effects.get(i);
            // Uses the intensity render() last wrote to the state, which can be below
            // getMaxRange().
            if (distance > effect.getState().getIntensity()) {
                continue;
            }
            effect.applyTo(acc, scale);
        }
    }

    /**
     * Returns the copy of the tile this EffectGroup was obtained at.
     */
    public Tile getPosition() {
        return position;
    }

    /**
     * Asynchronous effects run at time shifted by this group's seed, so groups at different tiles
     * differ in phase. Synchronous ones use the plain time.
     */
    public void render(final WorldRandom random, final long time) {
        final int size = effects.size();
        for (int i = 0; i < size; ++i) {
            if (!effects.get(i).isSynchronous()) {
                effects.get(i).render(random, seed + time);
            } else {
                effects.get(i).render(random, time);
            }
        }
    }

    /**
     * Only raises maxRange, never lowers it.
     */
    public void updateMaxRange() {
        final int size = effects.size();
        for (int i = 0; i < size; ++i) {
            final double t = effects.get(i).getMaxRange();
            if (t > maxRange) {
                maxRange = t;
            }
        }
    }

    public void draw(final GameSession2<?> session) {
        if (maxRange <= 0) {
            return;
        }
        // maxRange 4.7 spreads light over 5.
        lightSpread.spreadLight(session, (int) maxRange + 1);
    }
}

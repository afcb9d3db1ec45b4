/*
 * Base for staged jobs that keeps the stage and provider config given at construction, plus the
 * key being worked on and a finished flag. attach stores the key, clears the flag and then calls
 * the subclass onStart. cancel sets the flag, calls the subclass reset and drops the key. isDone
 * turns true after cancel or once the key is released. minGap is a static spacing test that
 * subclasses can use.
 */
package app.biome.layout;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileSnapshot;
import app.map.tilecache.TileStage;
import app.world.populate.GeneratorProviders;

import java.util.List;

public abstract class AbstractJob implements Job {
    private final TileStage stage;
    private final GeneratorProviders config;
    /**
     * A null key means no work is attached, and isDone treats that as done.
     */
    private GridPoint key;
    private boolean finished;

    public AbstractJob(TileStage stage, GeneratorProviders config) {
        this.stage = stage;
        this.config = config;
    }

    /**
     * Smallest gap between p and the unlocked regions of both lists,
     * or -1 when any gap is below defaultSize
     */
    protected static double minGap(Tile p, List<TileSnapshot> set, List<TileSnapshot> temp, int defaultSize) {
        // Starting at Integer.MAX_VALUE, this value is what comes back when no unlocked entry is
        // examined.
        double min = Integer.MAX_VALUE;

        // set may be null and is then skipped, but temp is read without a check.
        if (set != null) {
            for (int i = 0; i < set.size(); ++i) {
                TileSnapshot other = set.get(i);

                // Entries of set lying at p itself are ignored; temp has no such position check.
                if (!other.isLocked() && !other.getPos().equals(p)) {
                    double dist = other.getPos().distanceTo(p);
                    double size;

                    if (other.getValue() > 0) {
                        size = other.getValue();
                    } else {
                        size = defaultSize;
                    }

                    // With defaultSize 4, a neighbour 10 away with value 3 gives gap 7, and with
                    // value 0 the size falls back to 4 for gap 6. One 7 away with value 4 gives
                    // gap 3, below 4, so -1 returns at once.
                    double gap = dist - size;

                    // fail
                    if (gap < defaultSize) {
                        return -1;
                    } else if (min > gap) {
                        min = gap;
                    }
                }
            }
        }

        for (int i = 0; i < temp.size(); ++i) {
            TileSnapshot other = temp.get(i);

            if (!other.isLocked()) {
                double dist = other.getPos().distanceTo(p);
                double size;

                if (other.getValue() > 0) {
                    size = other.getValue();
                } else {
                    size = defaultSize;
                }

                double gap = dist - size;

                // fail
                if (gap < defaultSize) {
                    return -1;
                } else if (min > gap) {
                    min = gap;
                }
            }
        }

        return min;
    }

    @Override
    public TileStage getStage() {
        return stage;
    }

    @Override
    public final void attach(GridPoint key) {
        this.key = key;
        this.finished = false;

        // onStart runs after the key is stored, so the subclass can read it through getKey.
        onStart();
    }

    @Override
    public final boolean isDone() {
        return finished || key == null;
    }

    @Override
    public final void cancel() {
        finished = true;

        // reset runs while the key is still attached; the key is cleared only afterwards.
        reset();

        if (key != null) {
            key = null;
        }
    }

    protected abstract void reset();

    /**
     * The finished flag is left as is; isDone becomes true through the null key alone.
     */
    public void releaseKey() {
        key = null;
    }

    public GeneratorProviders getConfig() {
        return config;
    }

    public GridPoint getKey() {
        return key;
    }

    protected abstract void onStart();
}

package app.biome.layout;

import app.geometry.GridPoint;
import app.map.tilecache.TileStage;
import app.state.WorldRandom;

/**
 * A unit of work bound to one key at a time; step is called repeatedly until it returns true.
 */
public interface Job {
    /**
     * Finish the job and hand over its results
     */
    public void complete();

    public TileStage getStage();

    /**
     * True once {@link #complete()} has run
     */
    public boolean isCompleted();

    /**
     * Mark this job as not completed
     */
    public void markIncomplete();

    /**
     * Start working on the given key
     */
    public void attach(GridPoint key);

    public boolean isDone();

    public void cancel();

    public boolean step(WorldRandom reference);
}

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
     * Hand the held results to the populators and drop them, so the job no longer counts as completed
     */
    public void saveResults();

    /**
     * Start working on the given key
     */
    public void attach(GridPoint key);

    public boolean isDone();

    public void cancel();

    public boolean step(WorldRandom reference);
}

package app.state;

import app.geometry.GridPoint;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.store.ObjectStore;
import app.util2.ChunkList;
import world.chunk.DiscoveryMask;
import world.DiscoveryMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * StateCache — caches discovery masks per grid cell and writes the pending ones
 * back to their stores on save.
 */
public class StateCache implements SessionListener {

    private final SceneStore session;
    private final int            cacheSize;
    private final boolean        bypassChecks;

    // Primary discovery storage
    private final ObjectStore<DiscoveryMask> chunkStorage;
    // Legacy discovery storage
    private final ObjectStore<DiscoveryMask> legacyStorage;

    // Fast in-memory caches — flushed on save
    private final Map<GridPoint, DiscoveryMask> stateCache;
    private final Map<GridPoint, DiscoveryMask> legacyStateCache;

    // Pending save tracker
    private final ChunkList pendingChunks;

    public StateCache(SceneStore session, GraphicsSettings settings) {
        this.session      = session;
        this.cacheSize    = settings.getChunkCacheSize();
        this.bypassChecks = settings.isShowAllMap();

        this.chunkStorage  = session.getDiscovered();
        this.legacyStorage = session.getDiscoveredForced();

        this.stateCache       = new HashMap<>();
        this.legacyStateCache = new HashMap<>();
        this.pendingChunks     = new ChunkList();
    }

    @Override public void onInit(GameSession2<?> session) {}
    @Override public void onStart(GameSession2<?> session) {}
    @Override public void onPreSave(GameSession2<?> session) {}

    /**
     * Removes only the primary cache entry; a pending grid dropped here is skipped by the next
     * save, and its legacy entry stays.
     */
    public void forget(GridPoint coord) {
        stateCache.remove(coord);
    }

    /** Looks in the cache, then the storage, else creates a new DiscoveryMap. Saves when the cache is full. */
    public DiscoveryMask getState(GridPoint grid) {
        DiscoveryMask mask = stateCache.get(grid);
        if (mask == null) {
            mask = chunkStorage.get(grid);                       // ObjectStore lookup
            if (mask == null) {
                mask = new DiscoveryMap();
                // Only newly created primary masks get every bit set; stored masks and legacy
                // masks are left as they are.
                if (bypassChecks) Arrays.fill(mask.getBits(), (byte) 0xFF);
            }
            // Reaching the limit flushes and empties both caches, so any cached mask not marked
            // pending is lost unsaved.
            if (stateCache.size() >= cacheSize) {
                onSave(null);                                    // flush pending masks to storage
            }
            // The key is a copy, so later changes to the caller's point cannot move an entry
            // already in the map.
            stateCache.put(grid.copy(), mask);
        }
        return mask;
    }

    /** Legacy cache — identical pattern, second ObjectStore. */
    public DiscoveryMask getLegacyState(GridPoint grid) {
        DiscoveryMask mask = legacyStateCache.get(grid);
        if (mask == null) {
            mask = legacyStorage.get(grid);
            if (mask == null) {
                mask = new DiscoveryMap();
            }
            if (legacyStateCache.size() >= cacheSize) {
                onSave(null);
            }
            legacyStateCache.put(grid.copy(), mask);
        }
        return mask;
    }

    public boolean isFlagSet(GridPoint grid, int x, int y) {
        // Answers true without loading or caching any mask.
        if (bypassChecks) return true;
        DiscoveryMask disc = getState(grid);
        if (disc == null) return false;
        return disc.isDiscovered(x, y);
    }

    public void markPending(GridPoint grid) {
        if (pendingChunks.contains(grid)) return;
        pendingChunks.add(grid);
    }

    /**
     * Drops every cached primary mask without writing it back, so the next lookup reads the
     * store again; pending legacy masks are still saved.
     */
    public void clearAll(GameSession2<?> session) {
        stateCache.clear();
    }



    @Override
    public void onSave(GameSession2<?> gs) {
        Log2.infoWith("Saving discovered state to database", this);

        boolean wasReady = session.isInTransaction();
        // A session that is not in a transaction gets one for the writes, committed afterwards.
        if (!wasReady) session.beginTransaction();

        List<GridPoint> chunks = pendingChunks.getChunks();

        for (int i = 0; i < chunks.size(); i++) {
            GridPoint grid = chunks.get(i);

            // Only pending grids are written; one with no cached mask in either map is skipped.
            DiscoveryMask data = stateCache.get(grid);
            if (data != null) {
                chunkStorage.replace(grid, data);
            }

            DiscoveryMask legacyData = legacyStateCache.get(grid);
            if (legacyData != null) {
                legacyStorage.replace(grid, legacyData);
            }
        }

        if (!wasReady) session.commitTransaction();

        // Everything is cleared, so the next lookup reads back from storage.
        pendingChunks.clearAll();
        stateCache.clear();
        legacyStateCache.clear();
    }
}

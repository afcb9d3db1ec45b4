/*
 * Caches values per region, keyed by local tile position, and loads a region lazily through the
 * subclass's load the first time get or getMap asks for it. A separate list of locked regions is
 * kept alongside the values. release drops both a region's values and its lock, while reset clears
 * only the locks and leaves loaded values in place.
 */
package app.game.session;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.math.CoordinateUtil;
import app.util2.ChunkList;
import app.util2.TileMultiMap;

import java.util.Map;

public abstract class ChunkCache<T> implements SessionListener {
    private final TileMultiMap<T> positions;
    private final ChunkList locks;

    public ChunkCache() {
        positions = new TileMultiMap<>();
        locks = new ChunkList();
    }

    public void reset() {
        locks.clearAll();
    }

    /**
     * Splits the world tile into a region key (using depth z) and a tile local to that region,
     * then looks the local tile up in that region's map.
     */
    public T get(Tile worldPosition, long z) {
        GridPoint regionPosition = GridPoint.fromPosition(worldPosition, z);
        Map<Tile, T> valueMap = getMap(regionPosition);
        // The region key is recycled right after the lookup, before the null check, so both return
        // paths hand it back.
        regionPosition.recycle();
        // A region that load did not fill yields no map here, so the lookup result is null rather
        // than an exception.
        if (valueMap == null) return null;
        Tile localPosition = CoordinateUtil.toLocalCoords(worldPosition);
        T result = valueMap.get(localPosition);
        localPosition.release();
        return result;
    }

    public Map<Tile, T> getMap(GridPoint regionPosition) {
        // Only regions not yet present trigger load, so repeated calls for a cached region cost a
        // single lookup.
        if (!positions.contains(regionPosition)) {
            load(regionPosition);
        }
        return  positions.get(regionPosition);
    }

    protected TileMultiMap<T> getPositions() {
        return positions;
    }

    public ChunkList getLocks() {
        return locks;
    }

    /**
     * Subclasses must put the region's values into getPositions under chunkPosition; getMap reads
     * them straight after this returns.
     */
    protected abstract void load(GridPoint chunkPosition);

    public void lock(GridPoint regionPosition) {
        locks.add(regionPosition);
    }

    /**
     * Returns the removed map so the caller can act on the values that were dropped.
     */
    public Map<Tile, T> release(GridPoint regionPosition) {
        Map<Tile, T> unloaded = positions.remove(regionPosition);
        locks.remove(regionPosition);
        return unloaded;
    }
}

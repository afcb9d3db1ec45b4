/*
 * Resolves which biome snapshot covers a tile and which rooms belong to a snapshot. It pulls
 * per-cell lists from the generation state's region and room suppliers and memoises them in two
 * maps keyed by grid cell. A lookup searches the tile's own cell first and, only when the position
 * lies near a cell border, the adjacent cells. As a session listener it builds its chunk cache and
 * empties both memo maps in onInit, and in onSave it writes and clears the chunk cache. onInit
 * must therefore run before onSave or getChunkCache are used.
 */
package app.state;

import app.config.GameSettings;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileSnapshot;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.world.config.GeneratorSetting;
import app.world.generate.GenerationState;
import world.chunk.cache.ChunkCache;
import world.dungeon.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for loading world state from disk or from other sources
 */
public class BiomeDatabase implements SessionListener
{
    /**
     * Stays unset until onInit builds it; if the ChunkCache constructor throws, the error is only
     * logged and the field is not assigned.
     */
    private ChunkCache chunkCache;

    private final GenerationState generationState;
    private final GameSettings settings;

    /**
     * Memo of room lists per grid cell. Only non-empty supplier results are stored, and the key is
     * a copy because callers recycle their GridPoint after the lookup.
     */
    private final Map<GridPoint, List<Room>> roomCache;
    /**
     * Same caching rule as roomCache, applied to biome snapshots.
     */
    private final Map<GridPoint, List<TileSnapshot>> snapshotCache;

    private final int biomeRadius;
    private final int edgeLimit;

    public BiomeDatabase(GenerationState generationState, GameSettings settings)
    {
        this.generationState = generationState;
        this.settings = settings;
        roomCache = new HashMap<>();
        snapshotCache = new HashMap<>();

        biomeRadius = generationState.getConfig().getInt(GeneratorSetting.MAX_BIOME_RADIUS);
        // edgeLimit mirrors the radius from the far side. With a radius of 8 it is 56, so a local
        // coordinate above 56 or below 8 counts as near a border, and a neighbouring cell may hold
        // the covering biome.
        edgeLimit = 64 - biomeRadius;
    }

    @Override
    public void onInit(GameSession2<?> context)
    {
        Log2.infoWith("Loading new DatabaseWorld", this);

        try
        {
            // Rebuilt on every init from the session's database state and its chunk data.
            this.chunkCache = new ChunkCache(context.getDatabaseState(), context.getDatabaseState().getChunks(), settings);
        }
        catch (Throwable t)
        {
            Log2.errorWithCause("Failed to load world!", this, t);
        }

        // Both memo maps are emptied so lists cached in an earlier session are not served in the
        // new one.
        roomCache.clear();
        snapshotCache.clear();
    }

    @Override
    public void onStart(GameSession2<?> context)
    {

    }

    @Override
    public void onPreSave(GameSession2<?> context)
    {

    }

    @Override
    public void onSave(GameSession2<?> context)
    {
        Log2.infoWith("Saving " + this + " to database", this);

        // Only the chunk cache is persisted and cleared here; the room and snapshot memo maps are
        // left as they are.
        chunkCache.saveAndClear();
    }

    /**
     * Returns the snapshot whose radius contains the tile, checking the tile's own cell first and
     * neighbour cells second. If none contains it, returns the nearest snapshot seen across every
     * checked list, or null when no list existed.
     */
    public TileSnapshot getBiomeAt(Tile tile, long depth)
    {
        GridPoint local = GridPoint.fromPosition(tile, depth);
        TileSnapshot result = null;

        List<TileSnapshot> snapshots = getSnapshotsAt(local);
        double min = 0;
        TileSnapshot closest = null;

        if (snapshots != null)
        {
            int size = snapshots.size();
            for (int i = 0; i < size; i ++)
            {
                TileSnapshot snapshot = snapshots.get(i);
                double dst = snapshot.getPos().distanceSquaredTo(tile);
                // Containment allows one unit of slack on the squared radius. A snapshot of value
                // 3 at (0,0) contains (3,1), since 10 <= 9 + 1, but not (3,2), since 13 > 10.
                if (dst <= ((snapshot.getValue() * snapshot.getValue()) + 1))
                {
                    result = snapshot;
                    break;
                }
                else if (closest == null || min > dst)
                {
                    // min starts at 0, but the closest == null test makes the first non-containing
                    // snapshot the candidate, after which only strictly nearer ones replace it.
                    min = dst;
                    closest = snapshot;
                }
            }
        }

        // Neighbour cells are consulted only when the own cell yields no container. closest
        // carries over from the first pass, so the fallback compares snapshots from both passes.
        if (result == null)
        {
            Tile pos = CoordinateUtil.toLocalCoords(tile);
            // Local coordinates decide which borders are near. With radius 8, a tile at local (60,
            // 3) sets right and bottom, so the right, below and below-right cells are searched.
            boolean top = pos.getY() > edgeLimit;
            boolean right = pos.getX() > edgeLimit;
            boolean bottom = pos.getY() < biomeRadius;
            boolean left = pos.getX() < biomeRadius;
            // pos is released as soon as the four flags are computed, before any supplier lookup.
            pos.release();

            // A diagonal cell is added only when both of its adjacent sides are near, because it
            // is fetched inside the top and bottom branches.
            List<TileSnapshot> offsetSnapshots = new ArrayList<>();
            if (top)
            {
                GridPoint offset = local.plusY();
                List<TileSnapshot> offsets = getSnapshotsAt(offset);
                if (offsets != null)
                    offsetSnapshots.addAll(offsets);
                offset.recycle();

                if (left)
                {
                    offset = local.minusXPlusY();
                    offsets = getSnapshotsAt(offset);
                    if (offsets != null)
                        offsetSnapshots.addAll(offsets);
                    offset.recycle();
                }

                if (right)
                {
                    offset = local.plusXPlusY();
                    offsets = getSnapshotsAt(offset);
                    if (offsets != null)
                        offsetSnapshots.addAll(offsets);
                    offset.recycle();
                }
            }

            if (bottom)
            {
                GridPoint offset = local.minusY();
                List<TileSnapshot> offsets = getSnapshotsAt(offset);
                if (offsets != null)
                    offsetSnapshots.addAll(offsets);
                offset.recycle();

                if (left)
                {
                    offset = local.minusXMinusY();
                    offsets = getSnapshotsAt(offset);
                    if (offsets != null)
                        offsetSnapshots.addAll(offsets);
                    offset.recycle();
                }

                if (right)
                {
                    offset = local.plusXMinusY();
                    offsets = getSnapshotsAt(offset);
                    if (offsets != null)
                        offsetSnapshots.addAll(offsets);
                    offset.recycle();
                }
            }

            if (left)
            {
                GridPoint offset = local.minusX();
                List<TileSnapshot> offsets = getSnapshotsAt(offset);
                if (offsets != null)
                    offsetSnapshots.addAll(offsets);
                offset.recycle();
            }

            if (right)
            {
                GridPoint offset = local.plusX();
                List<TileSnapshot> offsets = getSnapshotsAt(offset);
                if (offsets != null)
                    offsetSnapshots.addAll(offsets);
                offset.recycle();
            }

            int size = offsetSnapshots.size();
            for (int i = 0; i < size; i ++)
            {
                TileSnapshot snapshot = offsetSnapshots.get(i);
                double dst = snapshot.getPos().distanceSquaredTo(tile);
                if (dst <= ((snapshot.getValue() * snapshot.getValue()) + 1))
                {
                    result = snapshot;
                    break;
                }
                else if (closest == null || min > dst)
                {
                    min = dst;
                    closest = snapshot;
                }
            }
        }

        // local is recycled only after every neighbour offset has been derived from it.
        local.recycle();

        if (result == null)
        {
            // The warning is logged on every fallback, including when closest is also null.
            Log2.warnWith("Failed to find containing biome - returning closest for " + tile + " @ " + depth, this);
            return closest;
        }

        return result;
    }

    /**
     * Returns the cached list or asks the region supplier. A null or empty result is neither
     * cached nor returned as a list, so such a cell yields null and is resolved again on every
     * call.
     */
    public List<TileSnapshot> getSnapshotsAt(GridPoint local)
    {
        List<TileSnapshot> snapshots = snapshotCache.get(local);
        if (snapshots == null)
        {
            List<TileSnapshot> ss = generationState.getCache().getRegionSupplier().resolve(local);
            if (ss != null && !ss.isEmpty())
            {
                // The cache keeps its own ArrayList copy of the supplier's list.
                snapshots = new ArrayList<>(ss);
                snapshotCache.put(local.copy(), snapshots);
            }
        }

        return snapshots;
    }

    /**
     * Collects rooms whose max corner equals the snapshot's position, searching the snapshot's
     * cell plus any neighbour cells its radius reaches past.
     */
    public List<Room> getRoomsForSnapshot(TileSnapshot snapshot)
    {
        List<Room> list = new ArrayList<>();

        Tile pos = snapshot.getPos();
        int radius = snapshot.getValue();
        GridPoint gridPoint = GridPoint.fromPosition(pos, snapshot.getZ());
        List<Room> rooms = getRoomsAt(gridPoint);
        if (rooms != null)
        {
            int size = rooms.size();

            for (int i = 0; i < size; i ++)
            {
                Room room = rooms.get(i);
                if (room.getMaxCorner().equals(pos))
                    list.add(room);
            }
        }

        Tile chunkPos = CoordinateUtil.toChunkCoords(pos);
        // The radius is widened to long before adding. Example: chunk x 62 with radius 5 gives 67
        // > 64, which sets right. Chunk y 2 gives -3 < 0, which sets bottom. Together they add the
        // below, below-right and right cells.
        boolean top = chunkPos.getY() + (long)radius > 64;
        boolean right = chunkPos.getX() + (long)radius > 64;
        boolean bottom = chunkPos.getY() - (long)radius < 0;
        boolean left = chunkPos.getX() - (long)radius < 0;
        chunkPos.release();

        List<Room> offsets = new ArrayList<>();
        if (top)
        {
            GridPoint offset = gridPoint.plusY();
            List<Room> o = getRoomsAt(offset);
            if (o != null)
                offsets.addAll(o);
            offset.recycle();

            if (left)
            {
                offset = gridPoint.minusXPlusY();
                o = getRoomsAt(offset);
                if (o != null)
                    offsets.addAll(o);
                offset.recycle();
            }

            if (right)
            {
                offset = gridPoint.plusXPlusY();
                o = getRoomsAt(offset);
                if (o != null)
                    offsets.addAll(o);
                offset.recycle();
            }
        }

        if (bottom)
        {
            GridPoint offset = gridPoint.minusY();
            List<Room> o = getRoomsAt(offset);
            if (o != null)
                offsets.addAll(o);
            offset.recycle();

            if (left)
            {
                offset = gridPoint.minusXMinusY();
                o = getRoomsAt(offset);
                if (o != null)
                    offsets.addAll(o);
                offset.recycle();
            }

            if (right)
            {
                offset = gridPoint.plusXMinusY();
                o = getRoomsAt(offset);
                if (o != null)
                    offsets.addAll(o);
                offset.recycle();
            }
        }

        if (left)
        {
            GridPoint offset = gridPoint.minusX();
            List<Room> o = getRoomsAt(offset);
            if (o != null)
                offsets.addAll(o);
            offset.recycle();
        }

        if (right)
        {
            GridPoint offset = gridPoint.plusX();
            List<Room> o = getRoomsAt(offset);
            if (o != null)
                offsets.addAll(o);
            offset.recycle();
        }

        // gridPoint is recycled only after every neighbour offset has been taken from it.
        gridPoint.recycle();

        int size = offsets.size();

        // Neighbour rooms pass the same max-corner test, so a room from any checked cell is kept
        // only if it ends exactly at the snapshot position.
        for (int i = 0; i < size; i ++)
        {
            Room room = offsets.get(i);
            if (room.getMaxCorner().equals(pos))
                list.add(room);
        }

        return list;
    }

    /**
     * Same caching rule as getSnapshotsAt, using the room supplier instead of the region supplier.
     */
    public List<Room> getRoomsAt(GridPoint local)
    {
        List<Room> m = roomCache.get(local);
        if (m == null)
        {
            List<Room> ms = generationState.getCache().getRoomSupplier().resolve(local);
            if (ms != null && !ms.isEmpty())
            {
                m = new ArrayList<>(ms);
                roomCache.put(local.copy(), m);
            }
        }

        return m;
    }

    public ChunkCache getChunkCache() { return chunkCache; }
}

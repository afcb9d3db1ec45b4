/*
 * Holds decorator stores per grid cell in memory, loading each on first request from the scene
 * store or creating a new one, and writes them back inside a scene-store transaction on save. A
 * store is written only after putStore records its cell in the chunk list, and onSave then clears
 * every store. When the number of loaded stores reaches the configured limit, getStore flushes
 * everything before loading. The static visibility helpers read chunk blocks through the session's
 * biome database to decide whether a decorator next to visited tiles should be drawn.
 */
package app.state;

import app.decorator.DecoratorStore;
import app.decorator.DecoratorDefinition;
import app.decorator.DecorationIndex;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.Direction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.services.GameServices;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.ChunkList;
import world.BlockChunk;
import world.chunk.cache.ChunkCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for loading resource state from disk or from other sources
 */
public class DecorationCache implements SessionListener
{
    private final GameServices services;
    private final SceneStore sceneStore;
    /**
     * Stores currently held in memory, keyed by copies because callers recycle their GridPoint.
     */
    private final Map<GridPoint, DecoratorStore> decoratorStores;
    /**
     * Cells whose store was set through putStore; only these are written on save.
     */
    private final ChunkList chunkList;
    /**
     * Upper bound on loaded stores, taken from the graphics settings' chunk cache size.
     */
    private final int maxStores;

    public DecorationCache(GameServices services, SceneStore sceneStore, GraphicsSettings settings) throws IOException
    {
        this.services = services;
        chunkList = new ChunkList();
        decoratorStores = new HashMap<>();
        maxStores = settings.getChunkCacheSize();
        this.sceneStore = sceneStore;
    }

    @Override
    public void onInit(GameSession2<?> context)
    {
        Log2.infoWith("Loading " + DecorationCache.class.getSimpleName() + " from database", this);
        decoratorStores.clear();
        chunkList.clearAll();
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
        // A transaction is begun on sceneStore only when none was open, and it is committed afterwards only in
        // that same case.
        boolean didStop = false;
        if (!sceneStore.isInTransaction())
        {
            didStop = true;
            sceneStore.beginTransaction();
        }

        // Each listed cell's store replaces the persisted one; a listed cell with no loaded store
        // is skipped.
        List<GridPoint> list = getChunkList().getChunks();

        for (int i = 0; i < list.size(); i ++)
        {
            GridPoint point = list.get(i);
            DecoratorStore store = decoratorStores.get(point);
            if (store != null)
                sceneStore.getDecorators().replace(point, store);
        }

        if (didStop)
            sceneStore.commitTransaction();

        // Both collections are cleared after saving, so stores never registered through putStore
        // are dropped without being written.
        chunkList.clearAll();
        decoratorStores.clear();
    }

    /**
     * Loads on a miss. When the map already holds maxStores entries, onSave(null) first writes and
     * clears everything. Example: with a limit of 16 and 16 stores loaded, requesting a 17th
     * flushes all of them, after which the map holds only the new one.
     */
    public DecoratorStore getStore(GridPoint local)
    {
        DecoratorStore store = decoratorStores.get(local);
        if (store == null)
        {
            if (decoratorStores.size() >= maxStores)
                this.onSave(null);

            loadStore(local);
            store = decoratorStores.get(local);
        }

        return store;
    }

    public List<DecoratorDefinition> getDecorations(Tile global, long depth)
    {
        GridPoint local = GridPoint.fromPosition(global, depth);
        DecoratorStore store = getStore(local);
        local.recycle();

        if (store == null) return null;

        // The global tile is converted to local coordinates to index within the store, and that
        // converted tile is released afterwards.
        global = CoordinateUtil.toLocalCoords(global);
        List<DecoratorDefinition> decos = store.decoratorsAt(global);
        global.release();

        return decos;
    }

    /**
     * Visible only if every direction the decorator is restricted to passes checkDirection; a
     * decorator with no restriction is always visible. h and k are the tile's cell coordinates,
     * passed so checkDirection can reuse the chunk already fetched for neighbours in the same
     * cell.
     */
    public static boolean isVisible(GameSession2<?> context, DecoratorDefinition decorator, Tile global, long depth)
    {
        Set<Tile> boxes = context.getItemState().getVisited();
        ChunkCache cache = context.getBiomeDatabase().getChunkCache();

        GridPoint local = GridPoint.fromPosition(global, depth);
        long h = local.getX();
        long k = local.getY();
        BlockChunk chunk = cache.getChunk(local);
        local.recycle();

        if (decorator.isOnlyRenderIfAbove())
        {
            if (!checkDirection(Direction.ABOVE_Y, boxes, cache, chunk, global, h, k, depth))
                return false;
        }

        if (decorator.isOnlyRenderIfBelow())
        {
            if (!checkDirection(Direction.BELOW_Y, boxes, cache, chunk, global, h, k, depth))
                return false;
        }

        if (decorator.isOnlyRenderIfLeft())
        {
            if (!checkDirection(Direction.LEFT_X, boxes, cache, chunk, global, h, k, depth))
                return false;
        }

        if (decorator.isOnlyRenderIfRight())
        {
            if (!checkDirection(Direction.RIGHT_X, boxes, cache, chunk, global, h, k, depth))
                return false;
        }

        return true;
    }

    /**
     * LEFT_X checks the not-right direction list, RIGHT_X the not-left list, ABOVE_Y the not-below
     * list and BELOW_Y the not-above list. The result is true as soon as one stepped neighbour is
     * in the visited set and its block byte has the top bit set, and false otherwise. Any other
     * direction logs an error and returns true.
     */
    public static boolean checkDirection(Direction dir, Set<Tile> boxes, ChunkCache cache, BlockChunk chunk, Tile global, long h, long k, long depth)
    {
        List<Direction> checks = null;
        switch (dir)
        {
            case LEFT_X:
                checks = DecoratorDefinition.getNotRightDirections();
                break;
            case RIGHT_X:
                checks = DecoratorDefinition.getNotLeftDirections();
                break;
            case ABOVE_Y:
                checks = DecoratorDefinition.getNotBelowDirections();
                break;
            case BELOW_Y:
                checks = DecoratorDefinition.getNotAboveDirections();
                break;
        }

        if (checks == null)
        {
            Log2.error("**** Unsupported direction for decorator visibility check: " + dir);
            return true;
        }

        boolean visible = false;
        int length = checks.size();
        for (int i = 0; i < length; i ++)
        {
            Direction check = checks.get(i);
            Tile n = check.step(global);
            if (boxes.contains(n))
            {
                byte physics;
                GridPoint l = GridPoint.fromPosition(n, depth);
                Tile p = CoordinateUtil.toLocalCoords(n);
                // A neighbour in the same cell reads the chunk passed in; one in another cell
                // fetches its own chunk. A missing chunk counts as byte 0, which never sets
                // visible.
                if (l.getX() == h && l.getY() == k)
                {
                    physics = chunk != null ? chunk.get((int) p.getX(), (int) p.getY()) : 0;
                }
                else
                {
                    BlockChunk offsetChunk = cache.getChunk(l);
                    if (offsetChunk != null)
                        physics = offsetChunk.get((int) p.getX(), (int) p.getY());
                    else
                        physics = 0;
                }

                // Check most significant bit
                if ((physics & Byte.MIN_VALUE) != 0)
                    visible = true;

                l.recycle();
                p.release();
            }
            // n is released for every direction, visited or not, while l and p are created and
            // released only inside the visited branch.
            n.release();

            // Stops at the first visible neighbour.
            if (visible) break;
        }

        return visible;
    }

    public DecorationIndex getDecorationIndex()
    {
        return services.getDecorationIndex();
    }

    public ChunkList getChunkList() { return chunkList; }

    /**
     * Returns true if any decorator on the tile has isNoSpawnOnTop set, and false when the store
     * or its list is missing.
     */
    public boolean hasSpawnBlocker(Tile global, long depth)
    {
        GridPoint local = GridPoint.fromPosition(global, depth);
        DecoratorStore store = getStore(local);
        local.recycle();

        if (store == null) return false;

        Tile p = CoordinateUtil.toLocalCoords(global);
        List<DecoratorDefinition> list = store.decoratorsAt(p);
        p.release();

        if (list == null)
            return false;

        boolean has = false;
        int size = list.size();

        for (int i = 0; i < size; i++)
        {
            DecoratorDefinition deco = list.get(i);
            if (deco.isNoSpawnOnTop())
            {
                has = true;
                break;
            }
        }

        return has;
    }

    /**
     * Returns true if any decoration on the tile is a trap; a null or empty list gives false.
     */
    public boolean hasTrap(Tile tile, long depth)
    {
        List<DecoratorDefinition> decos = getDecorations(tile, depth);
        if (decos == null || decos.isEmpty()) return false;

        int size = decos.size();
        for (int i = 0; i < size; i ++)
        {
            DecoratorDefinition deco = decos.get(i);
            if (deco.isTrap()) return true;
        }

        return false;
    }

    //region Getters and state management

    protected void loadStore(GridPoint local)
    {
        // When the scene store has nothing for the cell, a new store is built by fromBounds for
        // it.
        DecoratorStore store = sceneStore.getDecorators().get(local);
        if (store == null)
            store = DecoratorStore.fromBounds(local);

        decoratorStores.put(local.copy(), store);
    }

    /**
     * HashMap.put keeps the existing key object, so a copy is made only for a new key. The cell is
     * also queued in chunkList so the next save writes this store.
     */
    public void putStore(GridPoint local, DecoratorStore store)
    {
        if (decoratorStores.containsKey(local))
            decoratorStores.put(local, store);
        else
            decoratorStores.put(local.copy(), store);

        if (!chunkList.contains(local))
            chunkList.add(local);
    }

    //endregion
}

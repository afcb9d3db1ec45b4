/*
 * Caches dropped item instances per chunk on top of ChunkCache. Chunks are keyed by a grid point
 * built from a tile and level, and each chunk maps local tile coordinates to the item list there.
 * Add, place and remove calls fetch the chunk through getMap, change the tile's list, then lock
 * the chunk. Locking records it in the lock set that onSave walks to delete and reinsert chunks in
 * the map store before clearing the locks. load fetches one chunk from the store and first saves
 * pending chunks when the cache is at its configured size. The class also computes item XP per
 * level.
 */
package app.state;

import app.config.GameSetting;
import app.config.GameSettings;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.ItemDatabase;
import app.item.ItemInstance;
import app.util.log.Log2;
import loot.LootTables;
import app.util.math.CoordinateUtil;
import app.services.GameServices;
import app.game.session.ChunkCache;
import app.game.session.GameSession2;
import app.store.map.MapStore;
import app.util2.ParseUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ItemState extends ChunkCache<List<ItemInstance>> {
	
	private final SceneStore gameState;
	private final int chunkLimit;
	private final GameServices services;
	private final MapStore persistence;
	
	private final long baseXp;
	private final double xpExponent;
	
	public ItemState(GameServices services, SceneStore gameState, GraphicsSettings graphicsSettings, GameSettings settings) {
		this.gameState = gameState;
		this.chunkLimit = graphicsSettings.getChunkCacheSize();
		
		this.services = services;
		this.persistence = this.gameState.getItems();
		
		GameSetting setting1 = GameSetting.ITEM_BASE_LEVEL_XP;
		this.baseXp = ParseUtil.parseLongWithFallback(settings.getString(setting1), setting1.getDefault());
		
		GameSetting setting2 = GameSetting.ITEM_EXPONENT_LEVEL_XP;
		this.xpExponent = ParseUtil.parseDoubleWithFallback(settings.getString(setting2), setting2.getDefault());
	}
	
	@Override
	public void onInit(GameSession2<?> engine) {
		Log2.infoWith("Loading item state from databsae", this);
		
		// Empties the cached chunks on load so none from the previous game are served.
		super.getPositions().clear();
		this.reset();
	}
	
	public List<ItemInstance> getItems(Tile position, long level) {
		// The key and local coordinates are handed back through recycle and release once the
		// lookup is done, and no method keeps them after that; this is why placeItem stores a copy
		// of the coordinates.
		GridPoint chunkKey = GridPoint.fromPosition(position, level);
		Map<Tile, List<ItemInstance>> chunk = super.getMap(chunkKey);
		chunkKey.recycle();
		
		Tile chunkCoords = CoordinateUtil.toLocalCoords(position);
		List<ItemInstance> list = chunk.get(chunkCoords);
		chunkCoords.release();
		if (list == null) {
			// The shared empty list is immutable, so callers must not add to what this returns.
			return Collections.emptyList();
		}
		
		return list;
	}
	
	public LootTables getLootTables() {
		return this.services.getLootTables();
	}
	
	/**
	 * Matches by instance id and removes only the first match. The chunk is locked only on
	 * success, and the key is locked before it is recycled.
	 */
	public boolean removeItem(ItemInstance item, Tile position, long level) {
		GridPoint chunkKey = GridPoint.fromPosition(position, level);
		Map<Tile, List<ItemInstance>> chunk = super.getMap(chunkKey);
		
		Tile chunkCoords = CoordinateUtil.toLocalCoords(position);
		List<ItemInstance> list = chunk.get(chunkCoords);
		chunkCoords.release();
		String errMessage;
		if (list == null) {
			errMessage = "No list at tile, can't remove item";
		} else {
			int indexToRemove = -1;
			for (int a = 0; a < list.size(); a++) {
				ItemInstance listItem = list.get(a);
				if (listItem.getInstanceId().equals(item.getInstanceId())) {
					indexToRemove = a;
					break;
				}
			}
			if (indexToRemove > -1) {
				list.remove(indexToRemove);
				super.lock(chunkKey);
				chunkKey.recycle();
				return true;
			}
			
			errMessage = "Item not at tile, can't remove";
		}
		
		Log2.warnWith(errMessage, this);
		chunkKey.recycle();
		return false;
	}

	/**
	 * Consumes the given set: each matched instance id is removed from itemGuids, so on return the
	 * set holds only ids not found at the tile.
	 */
	public boolean removeItems(Set<String> itemGuids, Tile position, long level) {
		if (itemGuids == null || itemGuids.isEmpty()) {
			return false;
		}
		
		GridPoint chunkKey = GridPoint.fromPosition(position, level);
		Map<Tile, List<ItemInstance>> chunk = super.getMap(chunkKey);
		
		Tile chunkCoords = CoordinateUtil.toLocalCoords(position);
		List<ItemInstance> list = chunk.get(chunkCoords);
		chunkCoords.release();
		String errMessage;
		if (list == null) {
			errMessage = "No list at tile, can't remove item";
		} else {
			boolean removedAny = false;
			for (int a = 0; a < list.size(); a++) {
				ItemInstance listItem = list.get(a);
				
				boolean removed = itemGuids.remove(listItem.getInstanceId());
				if (removed == true) {
					list.remove(a);
					// Stepping back keeps the index on the element that shifted into the removed
					// slot; with ids {x, y} and the list [x, z, y], x goes at 0, z is checked at
					// 0, then y goes and the loop stops on the empty set.
					a--;
					removedAny = true;
					
					if (itemGuids.isEmpty()) {
						break;
					}
				}
			}
			
			if (removedAny == true) {
				super.lock(chunkKey);
				chunkKey.recycle();
				return true;
			}
			
			errMessage = "Item(s) not at tile, can't remove";
		}
		
		Log2.warnWith(errMessage, this);
		chunkKey.recycle();
		return false;
	}

	@Override
	public void onStart(GameSession2<?> engine) {
		
	}
	
	/**
	 * baseXp × level^exponent, floored: base 100, exponent 1.5 and level 4 give 100 × 8 = 800, and
	 * level 0 with a positive exponent gives 0.
	 */
	public long xpForLevel(long level) {
        double base = this.baseXp * Math.pow(level, this.xpExponent);
        long capped = (long) Math.floor(base);

        return capped;
    }

	@Override
	public void onPreSave(GameSession2<?> engine) {
		
	}
	
	@Override
	public void onSave(GameSession2<?> engine) {
		// If the store reports no open transaction, one is begun for the writes and committed afterwards. A
		// store already in a transaction is left untouched.
		boolean alreadyStopped = this.gameState.isInTransaction();
		if (alreadyStopped == false) {
			this.gameState.beginTransaction();
		}
		// Works in two passes: every locked chunk is deleted first, then those still in the cache
		// are inserted, so a locked chunk missing from the cache is only deleted.
		List<GridPoint> keys = super.getLocks().getChunks();
		for (int a = 0; a < keys.size(); a++) {
			GridPoint chunkCoords = keys.get(a);
			Log2.infoWith("Deleting item chunk " + chunkCoords, this);

			this.persistence.remove(chunkCoords);
		}
		
		for (int a = 0; a < keys.size(); a++) {
			GridPoint chunkCoords = keys.get(a);
			
			TreeMap<Tile, List<ItemInstance>> chunk = super.getPositions().get(chunkCoords);
			if (chunk != null) {
				Log2.infoWith("Inserting item chunk " + chunkCoords, this);
				this.persistence.put(chunkCoords, chunk);
			}
		}
		
		if (alreadyStopped == false) {
			this.gameState.commitTransaction();
		}
		
		// Locks are cleared after writing, so the next save covers only chunks locked since this
		// one.
		super.getLocks().clearAll();
	}

	@Override
    protected void load(GridPoint chunkCoords) {
		Map<Tile, List<ItemInstance>> data = persistence.get(chunkCoords);
		
		int limit = this.chunkLimit;
		
		// save pending chunks once the cache has reached its limit
        if (super.getPositions().size() >= limit) {
        	// onSave never reads its session argument, so passing null here writes the pending
        	// chunks the same way as a normal save.
        	this.onSave(null);
        }

        super.getPositions().put(chunkCoords, data);
    }
	
	public void addItem(GameSession2<?> engine, ItemInstance item, Tile position, long level) {
		this.placeItem(engine, item, position, level, true);
	}
	
	/**
	 * The tile's list is created on its first item and stored under a copy of the local
	 * coordinates, because the original is released below. Item-enter triggers run only when
	 * notify is true and a session is given, with the same tile and level passed as both source
	 * and destination.
	 */
	public void placeItem(GameSession2<?> engine, ItemInstance item, Tile position, long level, boolean notify) {
		GridPoint chunkKey = GridPoint.fromPosition(position, level);
		Map<Tile, List<ItemInstance>> chunk = super.getMap(chunkKey);
		
		Tile chunkCoords = CoordinateUtil.toLocalCoords(position);
		List<ItemInstance> list = chunk.get(chunkCoords);
		if (list == null) {
			list = new ArrayList<>();
			chunk.put(chunkCoords.copy(), list);
		}
		list.add(item);
		super.lock(chunkKey);
		chunkCoords.release();
		chunkKey.recycle();
		
		if (notify == true && engine != null) {
			engine.getTriggerDispatcher().runItemEnterTriggers(engine, position, position, level, level);
		}
	}

	/**
	 * Does the same as placeItem for a whole list, with one lock and one trigger run; an empty
	 * list still creates the tile's list and locks the chunk.
	 */
	public void addItems(GameSession2<?> engine, List<ItemInstance> items, Tile position, long level, boolean notify) {
		GridPoint chunkKey = GridPoint.fromPosition(position, level);
		Map<Tile, List<ItemInstance>> chunk = super.getMap(chunkKey);
		
		Tile chunkCoords = CoordinateUtil.toLocalCoords(position);
		List<ItemInstance> list = chunk.get(chunkCoords);
		if (list == null) {
			list = new ArrayList<>();
			chunk.put(chunkCoords.copy(), list);
		}
		list.addAll(items);
		super.lock(chunkKey);
		chunkCoords.release();
		chunkKey.recycle();
		
		if (notify == true && engine != null) {
			engine.getTriggerDispatcher().runItemEnterTriggers(engine, position, position, level, level);
		}
	}

	/**
	 * Drops cached chunks and locks without writing, so changes not yet saved are discarded.
	 */
	public void clear() {
		super.getLocks().clearAll();
		super.getPositions().clear();
	}

	public ItemDatabase getItemDefinitions() {
		return this.services.getItemDatabase();
	}
}

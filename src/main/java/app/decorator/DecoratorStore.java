/*
 * Indexes decorator definitions placed on grid tiles so they can be looked up by tile, by
 * guid-keyed type, and by role such as NPC spawn, rally, roost, interest, ambient sound, player
 * spawn or light. The main list holds one pooled entry per tile, in sorted order. Each public
 * mutation strips an entry's tiles from the derived lists, changes the entry, and then derives
 * them again, so the derived lists follow the entries. Every derived list is kept sorted by
 * binary-search insertion. Stores, per-type tile lists and scratch decorator lists come from
 * static object pools.
 */
package app.decorator;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.pool.ObjectPool;
import app.render.lighting.WaveMode;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the decorator definitions of each tile, sorted by tile, along with
 * sorted tile lists per decorator type and per decorator role.
 */
public class DecoratorStore {
	/**
	 * Set by the two factory methods right after a store is taken from the pool.
	 */
	private GridPoint bounds;
	
	/**
	 * Holds one entry per tile in ascending order, so binarySearch against a Tile can find it; the
	 * search relies on the entries comparing themselves to a Tile.
	 */
	private final List<PooledDecorationList> tiles = new ArrayList<>();
	
	/**
	 * Role lists are sorted by Tile.ORDER and hold a tile at most once, however many of its
	 * decorators carry the role, because indexDecorators inserts only when the search misses. They
	 * hold the entry's own placement tile, not a copy.
	 */
	private final List<Tile> roostTiles = new ArrayList<>();
	private final List<Tile> rallyTiles = new ArrayList<>();
	private final List<Tile> npcSpawnTiles = new ArrayList<>();
	private final List<Tile> playerSpawnTiles = new ArrayList<>();
	
	/**
	 * Maps a decorator guid to the sorted tiles carrying it. Unlike the role lists, a tile appears
	 * once per matching definition, each as its own copy that unindexByType releases. Emptied
	 * lists are removed, so a present key means at least one tile.
	 */
	private final Map<String, List<Tile>> tilesByType = new HashMap<>();
	
	private final List<Tile> npcInterestTiles = new ArrayList<>();
	private final List<Tile> ambientSoundTiles = new ArrayList<>();
	/**
	 * Holds tiles with a non-transparent light source, split by whether the light transition is
	 * WaveMode.NONE (plain) or any other mode (typed).
	 */
	private final List<Tile> plainTiles = new ArrayList<>();
	private final List<Tile> typedTiles = new ArrayList<>();
	
	private static final ObjectPool<DecoratorStore> pool = new ObjectPool<DecoratorStore>() {
		@Override
		protected DecoratorStore create() {
			return new DecoratorStore();
		}
		
		@Override
		protected void reset(DecoratorStore instance) {}
	};
	
	private static final ObjectPool<List<Tile>> tileListPool = new ObjectPool<List<Tile>>() {
		@Override
		protected List<Tile> create() {
			return new ArrayList<>();
		}
		
		@Override
		protected void reset(List<Tile> instance) {
			// Clears a list before reuse so it comes back empty; the isEmpty check skips the call
			// on lists that are already empty.
			if(!instance.isEmpty()) instance.clear();
		}
	};
	
	private static final ObjectPool<List<DecoratorDefinition>> decoratorListPool = new ObjectPool<List<DecoratorDefinition>>() {
		@Override
		protected List<DecoratorDefinition> create() {
			return new ArrayList<>();
		}
		
		@Override
		protected void reset(List<DecoratorDefinition> instance) {
			if(!instance.isEmpty()) instance.clear();
		}
	};
	
	public static DecoratorStore fromCoords(long x, long y, long z) {
		DecoratorStore store = pool.acquire();
		store.bounds = GridPoint.of(x, y, z);
		
		return store;
	}
	
	public static DecoratorStore fromBounds(GridPoint bounds) {
		DecoratorStore store = pool.acquire();
		store.bounds = bounds.copy();
		
		return store;
	}
	
	private void indexDecorators(PooledDecorationList entry) {
		List<DecoratorDefinition> list = entry.getDecorations();
		Tile tile = entry.getPlacement();
		
		DecoratorDefinition def;
		int i = 0;
		for(; i < list.size(); i++) {
			def = list.get(i);
			
			if(def.isNpcRally()) {
				// On a miss, binarySearch returns -(insertion point) - 1, so (idx + 1) * -1
				// recovers the insertion point: idx = -3 gives position 2. A hit means the tile is
				// already listed, so nothing is added.
				int idx = Collections.binarySearch(rallyTiles, tile, Tile.ORDER);
				if(idx < 0) rallyTiles.add((idx + 1) * -1, tile);
			}
			
			if(def.isNpcRoost()) {
				int idx = Collections.binarySearch(roostTiles, tile, Tile.ORDER);
				if(idx < 0) roostTiles.add((idx + 1) * -1, tile);
			}
			
			if(def.isNpcSpawn()) {
				int idx = Collections.binarySearch(npcSpawnTiles, tile, Tile.ORDER);
				if(idx < 0) npcSpawnTiles.add((idx + 1) * -1, tile);
			}
			
			if(def.isNpcInterest()) {
				int idx = Collections.binarySearch(npcInterestTiles, tile, Tile.ORDER);
				if(idx < 0) npcInterestTiles.add((idx + 1) * -1, tile);
			}
			
			if(def.getAmbientSound() != null) {
				int idx = Collections.binarySearch(ambientSoundTiles, tile, Tile.ORDER);
				if(idx < 0) ambientSoundTiles.add((idx + 1) * -1, tile);
			}
			
			if(def.isPlayerSpawn()) {
				int idx = Collections.binarySearch(playerSpawnTiles, tile, Tile.ORDER);
				if(idx < 0) playerSpawnTiles.add((idx + 1) * -1, tile);
			}
			
			// Only opaque light sources are indexed, and each goes to exactly one of the two light
			// lists, chosen by its transition mode.
			if(def.getLightSource() != null && !def.getLightSource().isTransparent()) {
				int idx;
				if(def.getLightTransition() == WaveMode.NONE) {
					idx = Collections.binarySearch(plainTiles, tile, Tile.ORDER);
					if(idx < 0) plainTiles.add((idx + 1) * -1, tile);
				} else {
					idx = Collections.binarySearch(typedTiles, tile, Tile.ORDER);
					if(idx < 0) typedTiles.add((idx + 1) * -1, tile);
				}
			}
		}
	}
	
	/**
	 * Adds one copy of the tile to the list for def's guid, taking a list from the pool on first
	 * use. A hit still inserts, at the found position, so equal tiles sit side by side.
	 */
	private void indexTypeDecorator(Tile tile, DecoratorDefinition def) {
		List<Tile> list = tilesByType.get(def.getGuid());
		
		if(list == null) {
			list = tileListPool.acquire();
			tilesByType.put(def.getGuid(), list);
		}
		
		int idx = Collections.binarySearch(list, tile, Tile.ORDER);
		if(idx < 0) idx = (idx + 1) * -1;
		
		list.add(idx, tile.copy());
	}
	
	/**
	 * Applies the same per-definition insertion as indexTypeDecorator to every definition on the
	 * entry.
	 */
	private void indexByType(PooledDecorationList entry) {
		List<DecoratorDefinition> defs = entry.getDecorations();
		Tile tile = entry.getPlacement();
		
		DecoratorDefinition def;
		int i = 0;
		for(; i < defs.size(); i++) {
			def = defs.get(i);
			
			List<Tile> list = tilesByType.get(def.getGuid());
			
			if(list == null) {
				list = tileListPool.acquire();
				tilesByType.put(def.getGuid(), list);
			}
			
			int idx = Collections.binarySearch(list, tile, Tile.ORDER);
			if(idx < 0) idx = (idx + 1) * -1;
			list.add(idx, tile.copy());
		}
	}
	
	/**
	 * Reverses indexDecorators by taking the entry's tile out of each role list that a definition
	 * marks; a miss is logged as a warning instead of thrown. It must run before the entry's
	 * decorations change, since the roles are read from that list.
	 */
	private void unindexDecorators(PooledDecorationList entry) {
		List<DecoratorDefinition> list = entry.getDecorations();
		Tile tile = entry.getPlacement();
		
		int idx;
		DecoratorDefinition def;
		
		int i = 0;
		for(; i < list.size(); i++) {
			def = list.get(i);
			
			if(def.isNpcRally()) {
				idx = Collections.binarySearch(rallyTiles, tile, Tile.ORDER);
				if(idx < 0) {
					Log2.warnWith("Duplicate decorator? Failed to find rally tile on remove! Missing: " + def.getDecorationName() + " @ " + tile, this);
				} else {
					rallyTiles.remove(idx);
				}
			}
			
			if(def.isNpcRoost()) {
				idx = Collections.binarySearch(roostTiles, tile, Tile.ORDER);
				if(idx < 0) {
					Log2.warnWith("Duplicate decorator? Failed to find roost tile on remove! Missing: " + def.getDecorationName() + " @ " + tile, this);
				} else {
					roostTiles.remove(idx);
				}
			}
			
			if(def.isNpcSpawn()) {
				idx = Collections.binarySearch(npcSpawnTiles, tile, Tile.ORDER);
				if(idx < 0) {
					Log2.warnWith("Duplicate decorator? Failed to find npc spawn tile on remove! Missing: " + def.getDecorationName() + " @ " + tile, this);
				} else {
					npcSpawnTiles.remove(idx);
				}
			}
			
			if(def.isNpcInterest()) {
				idx = Collections.binarySearch(npcInterestTiles, tile, Tile.ORDER);
				if(idx < 0) {
					Log2.warnWith("Duplicate decorator? Failed to find npc interest tile on remove! Missing: " + def.getDecorationName() + " @ " + tile, this);
				} else {
					npcInterestTiles.remove(idx);
				}
			}
			
			if(def.getAmbientSound() != null) {
				idx = Collections.binarySearch(ambientSoundTiles, tile, Tile.ORDER);
				if(idx < 0) {
					Log2.warnWith("Duplicate decorator? Failed to find ambient sound tile on remove! Missing: " + def.getDecorationName() + " @ " + tile, this);
				} else {
					ambientSoundTiles.remove(idx);
				}
			}
			
			if(def.isPlayerSpawn()) {
				idx = Collections.binarySearch(playerSpawnTiles, tile, Tile.ORDER);
				if(idx < 0) {
					Log2.warnWith("Duplicate decorator? Failed to find player spawn tile on remove! Missing: " + def.getDecorationName() + " @ " + tile, this);
				} else {
					playerSpawnTiles.remove(idx);
				}
			}
			
			if(def.getLightSource() != null && !def.getLightSource().isTransparent()) {
				if(def.getLightTransition() == WaveMode.NONE) {
					idx = Collections.binarySearch(plainTiles, tile, Tile.ORDER);
					// A missing light tile is skipped silently; since this is the last step in the
					// loop body, continue only moves on to the next definition.
					if(idx < 0) continue;
					
					plainTiles.remove(idx);
				} else {
					idx = Collections.binarySearch(typedTiles, tile, Tile.ORDER);
					if(idx < 0) continue;
					
					typedTiles.remove(idx);
				}
			}
		}
	}
	
	/**
	 * Removes one copy of the tile from the guid list of each definition and releases that copy. A
	 * missing guid list or a missing tile is logged as an error and skipped.
	 */
	private void unindexByType(PooledDecorationList entry) {
		Tile tile = entry.getPlacement();
		List<DecoratorDefinition> defs = entry.getDecorations();
		
		DecoratorDefinition def;
		
		List<Tile> typeTiles;
		
		int i = 0;
		for(; i < defs.size(); i++) {
			def = defs.get(i);
			typeTiles = tilesByType.get(def.getGuid());
			
			if(typeTiles == null) {
				Log2.errorWith("Attempt to remove decorator " + i + "/" + defs.size() + " from type lists on a definition that isn't stored." + tile + " with " + def.getDecorationName(), this);
				continue;
			}
			
			int idx = Collections.binarySearch(typeTiles, tile, Tile.ORDER);
			
			if(idx < 0) {
				Log2.errorWith("Attempt to remove decorator from type lists on a tile that's NOT stored! " + tile + " with " + def.getDecorationName(), this);
				continue;
			}
			
			typeTiles.remove(idx).release();
			
			// Dropping an emptied list from the map keeps hasType accurate and returns the list to
			// the pool, whose reset clears it.
			if(typeTiles.isEmpty()) {
				tilesByType.remove(def.getGuid());
				tileListPool.release(typeTiles);
			}
		}
	}
	
	/**
	 * Inserts one definition at a tile, keeping the tile's list in
	 * DecoratorDefinition.ORDER_COMPARATOR order. With no entry for the tile, it goes through
	 * setDecorators with a pooled one-element list that is released straight after.
	 */
	public void addDecorator(Tile tile, DecoratorDefinition decoration) {
		// find the index in existing tiles
		int e = Collections.binarySearch(tiles, tile);
		
		// found index less than 0
		if(e < 0) {
			ObjectPool<List<DecoratorDefinition>> list = decoratorListPool;
			List<DecoratorDefinition> models = list.acquire();
			models.add(decoration);
			setDecorators(tile, models);
			list.release(models);
			return;
		}
		
		PooledDecorationList entry = tiles.get(e);
		List<DecoratorDefinition> list = entry.getDecorations();
		
		e = Collections.binarySearch(list, decoration, DecoratorDefinition.ORDER_COMPARATOR);
		
		// A hit means an equal-ordered definition exists; the new one is placed at that position
		// and only the type index is updated.
		if(e >= 0) {
			indexTypeDecorator(tile, decoration);
			list.add(e, decoration);
			return;
		}
		
		// On a miss, the whole entry is unindexed, the definition is inserted, and the entry is
		// indexed again, so the role lists are derived from the full list.
		unindexDecorators(entry);
		unindexByType(entry);
		
		// Turns the search result into the insertion point: e = -4 becomes -3, then 3.
		e++;
		e *= -1;
		
		list.add(e, decoration);
		
		indexDecorators(entry);
		indexByType(entry);
	}
	
	public boolean hasType(String guid) {
		return tilesByType.containsKey(guid);
	}
	
	/**
	 * Returns the tile's live decoration list, or null when the tile has no entry.
	 */
	public List<DecoratorDefinition> decoratorsAt(Tile tile) {
		int idx = Collections.binarySearch(tiles, tile);
		if(idx < 0) return null;
		
		return tiles.get(idx).getDecorations();
	}
	
	/**
	 * @return The ambientSoundTiles
	 */
	public List<Tile> getAmbientSoundTiles() {
		// Each getter returns the field itself, so a caller that adds or removes items would upset
		// the sorted order that the index methods search on.
		return ambientSoundTiles;
	}
	
	/**
	 * @return The typedTiles
	 */
	public List<Tile> getTypedTiles() {
		return typedTiles;
	}
	
	/**
	 * @return The npcInterestTiles
	 */
	public List<Tile> getNpcInterestTiles() {
		return npcInterestTiles;
	}
	
	/**
	 * @return The rallyTiles
	 */
	public List<Tile> getRallyTiles() {
		return rallyTiles;
	}
	
	/**
	 * @return The roostTiles
	 */
	public List<Tile> getRoostTiles() {
		return roostTiles;
	}
	
	/**
	 * @return The npcSpawnTiles
	 */
	public List<Tile> getNpcSpawnTiles() {
		return npcSpawnTiles;
	}
	
	/**
	 * @return The playerSpawnTiles
	 */
	public List<Tile> getPlayerSpawnTiles() {
		return playerSpawnTiles;
	}
	
	/**
	 * @return The plainTiles
	 */
	public List<Tile> getPlainTiles() {
		return plainTiles;
	}
	
	/**
	 * @return The decorations
	 */
	public List<PooledDecorationList> getTiles() {
		return tiles;
	}
	
	/**
	 * Falls back to an immutable empty list when the guid is absent, instead of returning null as
	 * decoratorsAt does.
	 */
	public List<Tile> tilesOfType(String guid) {
		List<Tile> tiles = tilesByType.get(guid);
		
		if(tiles == null) return Collections.emptyList();
		
		return tiles;
	}
	
	/**
	 * Returns true only when the tile has an entry containing an equal definition; that entry is
	 * unindexed, the definition removed, and the entry indexed again. An entry left empty stays in
	 * tiles.
	 */
	public boolean removeDecorator(Tile tile, DecoratorDefinition decoration) {
		int e = Collections.binarySearch(tiles, tile);
		
		if(e < 0) {
			Log2.warnWith("No " + decoration.getDecorationName() + " found in " + tile, this);
			return false;
		}
		
		PooledDecorationList entry = tiles.get(e);
		List<DecoratorDefinition> list = entry.getDecorations();
		
		if(list.isEmpty()) {
			Log2.warnWith("Attempt to remove decorator definition '" + decoration.getDecorationName() + "' from " + tile + " that is empty.", this);
			return false;
		}
		
		e = Collections.binarySearch(list, decoration, DecoratorDefinition.ORDER_COMPARATOR);
		
		if(e >= 0) {
			unindexDecorators(entry);
			unindexByType(entry);
			
			list.remove(e);
			
			indexDecorators(entry);
			indexByType(entry);
			
			return true;
		}
		
		Log2.warnWith("Attempt to remove decorator definition '" + decoration.getDecorationName() + "' from " + tile + " that doesn't contain it.", this);
		
		// Reached only when the search missed, so this returns false.
		return e >= 0;
	}
	
	/**
	 * Does nothing when the tile has no entry. The entry is removed from tiles and unindexed
	 * before it is recycled, because unindexing reads its placement and decorations.
	 */
	public void removeTile(Tile tile) {
		int e = Collections.binarySearch(tiles, tile);
		if(e < 0) return;
		PooledDecorationList entry = tiles.remove(e);
		unindexByType(entry);
		unindexDecorators(entry);
		entry.recycle();
	}
	
	/**
	 * Replaces the tile's whole decoration list; a null or empty list removes the tile instead.
	 */
	public void setDecorators(Tile tile, List<DecoratorDefinition> list) {
		if(list == null || list.isEmpty()) {
			removeTile(tile);
			return;
		}
		
		PooledDecorationList dlist = PooledDecorationList.obtain(tile, list);
		
		int e = Collections.binarySearch(tiles, tile);
		
		// For a new tile, the fresh entry is indexed and then inserted at the insertion point.
		if(e < 0) {
			indexByType(dlist);
			indexDecorators(dlist);
			tiles.add((e + 1) * -1, dlist);
		} else {
			PooledDecorationList existing = tiles.get(e);
			// Each old index is removed before the new one is added. For role lists this order
			// matters: indexing first would find the tile already present and skip it, and the
			// later unindex would then remove it.
			unindexByType(existing);
			indexByType(dlist);
			unindexDecorators(existing);
			indexDecorators(dlist);
			
			tiles.set(e, dlist);
			
			// The replaced entry is recycled only after it has been unindexed and swapped out of
			// tiles.
			existing.recycle();
		}
	}
}

package app.map.gen;

import app.creature.ActionType;
import app.creature.CharacterDefinition;
import app.effects.EffectDefinition;
import app.geometry.Direction;
import app.pool.ObjectPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Pooled description of a tile placed onto the generation grid.
 */
public class MapTile {

	/**
	 * The pool's reset does nothing because recycle clears every field before releasing.
	 */
	private static final ObjectPool<MapTile> POOL = new ObjectPool<MapTile>() {

		@Override
		protected MapTile create() {
			return new MapTile();
		}

		@Override
		protected void reset(MapTile object) {}
		
	};
	
	private CharacterDefinition category;
	private long id;
	private String name;
	private ActionType bounds;
	private Direction shape;
	
	private boolean visible;
	private boolean labeled;
	private boolean flagged;
	
	private String label;
	
	private final List<EffectDefinition> modifiers = new ArrayList<>();
	
	protected MapTile() {}
	
	/**
	 * The caller's modifiers are added into this tile's own list, so later changes to the caller's
	 * list do not reach the tile.
	 */
	public static MapTile obtain(CharacterDefinition category, long id, String name, ActionType bounds, Direction shape, boolean visible, boolean labeled, boolean flagged, String label, List<EffectDefinition> modifiers) {
		MapTile mapTile = POOL.acquire();
	
		mapTile.category = category;
		mapTile.id = id;
		mapTile.name = name;
		mapTile.bounds = bounds;
		mapTile.shape = shape;

		mapTile.visible = visible;
		// A non-empty label forces labeled to true even when the flag is false.
		mapTile.labeled = labeled || (label != null && !label.isEmpty());
		mapTile.flagged = flagged;
		mapTile.label = label;
		
		if(modifiers != null && !modifiers.isEmpty()) {
			mapTile.modifiers.addAll(modifiers);
		}
		
		return mapTile;
	}

	/**
	 * Returns the tile to the pool; do not use it, or recycle it again, afterwards.
	 */
	public void recycle() {
		this.category = null;
		this.id = 0;
		this.name = null;
		this.bounds = null;
		this.shape = null;
		
		this.visible = false;
		this.labeled = false;
		this.flagged = false;
		
		this.label = null;
		this.modifiers.clear();
		
		POOL.release(this);
	}
	
	public CharacterDefinition getCategory() {
		return this.category;
	}

	public List<EffectDefinition> getModifiers() {
		return this.modifiers;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public Direction getShape() {
		return this.shape;
	}
	
	public ActionType getBounds() {
		return this.bounds;
	}

	public String getName() {
		return this.name;
	}

	public long getId() {
		return this.id;
	}

	public boolean hasLabel() {
		return this.labeled;
	}
	
	public boolean isFlagged() {
		return this.flagged;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
}

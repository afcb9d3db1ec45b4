/*
 * Pooled record of what to place on one generation tile: a character, id, item group, action
 * state, direction, flags, label and effect modifiers. obtain fills a pooled object. recycle
 * clears every field and then returns the object to the pool.
 */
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
	 * The pool's reset hook does nothing, because recycle already clears the fields before
	 * release.
	 */
	private static final ObjectPool<MapTile> POOL = new ObjectPool<MapTile>() {

		@Override
		protected MapTile create() {
			return new MapTile();
		}

		@Override
		protected void reset(MapTile object) {}
		
	};
	
	private CharacterDefinition character;
	private long id;
	private String itemGroupName;
	private ActionType state;
	private Direction direction;
	
	private boolean visible;
	private boolean labeled;
	private boolean flagged;
	
	private String label;
	
	private final List<EffectDefinition> modifiers = new ArrayList<>();
	
	protected MapTile() {}
	
	public static MapTile obtain(CharacterDefinition character, long id, String itemGroupName, ActionType state, Direction direction, boolean visible, boolean labeled, boolean flagged, String label, List<EffectDefinition> modifiers) {
		MapTile mapTile = POOL.acquire();
	
		mapTile.character = character;
		mapTile.id = id;
		mapTile.itemGroupName = itemGroupName;
		mapTile.state = state;
		mapTile.direction = direction;

		mapTile.visible = visible;
		// A non-empty label forces labeled to true even when the flag is false; a null or empty
		// label leaves the flag as given.
		mapTile.labeled = labeled || (label != null && !label.isEmpty());
		mapTile.flagged = flagged;
		mapTile.label = label;
		
		// Modifiers are copied into this tile's own list, so later changes to the caller's list do
		// not show here; recycle empties this list.
		if(modifiers != null && !modifiers.isEmpty()) {
			mapTile.modifiers.addAll(modifiers);
		}
		
		return mapTile;
	}

	public void recycle() {
		this.character = null;
		this.id = 0;
		this.itemGroupName = null;
		this.state = null;
		this.direction = null;
		
		this.visible = false;
		this.labeled = false;
		this.flagged = false;
		
		this.label = null;
		this.modifiers.clear();
		
		// The tile must not be used after this call, since the pool may hand it out again.
		POOL.release(this);
	}
	
	public CharacterDefinition getCharacter() {
		return this.character;
	}

	public List<EffectDefinition> getModifiers() {
		return this.modifiers;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public Direction getDirection() {
		return this.direction;
	}
	
	public ActionType getState() {
		return this.state;
	}

	public String getItemGroupName() {
		return this.itemGroupName;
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

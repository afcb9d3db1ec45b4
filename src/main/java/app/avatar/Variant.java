package app.avatar;

import app.pool.ObjectPool;

/**
 * A pooled option: a key, a selected flag and an index.
 */
public class Variant {

	// Specialized pool for Variant objects
	private static final ObjectPool<Variant> POOL = new ObjectPool<Variant>() {
		@Override
		protected Variant create() {
			return new Variant();
		}

		// Nothing is cleared here because obtain() overwrites every field.
		@Override
		protected void reset(Variant obj) {
			// No reset needed - fields are always set on obtain
		}
	};
	private String key;
	private boolean selected;
	private int index;

	protected Variant() {
		// Protected constructor - use obtain() to get instances
	}

	/**
	 * Obtains a Variant from the pool.
	 */
	public static Variant obtain(String key, boolean selected, int index) {
		// All three fields are assigned after acquire, so a reused instance keeps no old state.
		// Any new field must be set here too.
		Variant option = POOL.acquire();
		option.key = key;
		option.selected = selected;
		option.index = index;
		return option;
	}

	public String getKey() {
		return key;
	}

	public int getIndex() {
		return index;
	}

	public boolean isSelected() {
		return selected;
	}

}

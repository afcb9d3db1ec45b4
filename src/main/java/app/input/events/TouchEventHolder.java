package app.input.events;

import app.hud.config.Entity;
import app.pool.ObjectPool;
import app.util.Marker;

/**
 * TouchEventHolder - Thread-safe holder for TouchEvent objects.
 * Uses an object pool for reuse; the pool does no reset.
 */
public class TouchEventHolder {
	private final Marker lock = new Marker();
	/**
	 * Holds at most one event, and a set() before take() overwrites it.
	 */
	private volatile TouchEvent pending;

	public TouchEvent take() {
		synchronized (lock) {
			// Reading and clearing under one lock hands each event to only one taker.
			TouchEvent result = pending;
			if (result != null) {
				pending = null;
			}
			return result;
		}
	}

	public void set(Entity actor, float screenX, float screenY) {
		// Any event not yet taken is replaced.
		synchronized (lock) {
			// Obtain from pool
			pending = TouchEvent.obtain(actor, screenX, screenY);
		}
	}

	/**
	 * TouchEvent - Pooled value object with minimal state.
	 * Fields are set via obtain().
	 * No reset() needed - objects are always fully reinitialized on obtain().
	 */
	public static class TouchEvent {

		// Specialized pool for TouchEvent objects
		private static final ObjectPool<TouchEvent> POOL = new ObjectPool<TouchEvent>() {
			@Override
			protected TouchEvent create() {
				return new TouchEvent();
			}

			@Override
			protected void reset(TouchEvent obj) {
				// No reset needed - fields are always set on obtain
			}
		};

		private float screenX;
		private float screenY;
		private Entity actor;

		protected TouchEvent() {
			// Protected constructor - use obtain() to get instances
		}

		/**
		 * Obtains a TouchEvent from the pool.
		 */
		public static TouchEvent obtain(Entity actor, float screenX, float screenY) {
			// Every field is written after acquire, so a reused instance never carries values from
			// an earlier touch.
			TouchEvent event = POOL.acquire();
			event.actor = actor;
			event.screenX = screenX;
			event.screenY = screenY;
			return event;
		}

		public float getScreenX() {
			return screenX;
		}

		public float getScreenY() {
			return screenY;
		}

		public Entity getActor() {
			return actor;
		}
	}
}

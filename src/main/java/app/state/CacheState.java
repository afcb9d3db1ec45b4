package app.state;

import app.config.GameSettings;
import app.render.lighting.LightState;
import app.grid.distance.LightPropagator;
import app.grid.distance.LightUpdater;
import app.game.session.GameSession2;
import app.game.session.SessionListener;

/**
 * Owns the light state, propagator and updater. Only onInit does any work.
 */
public class CacheState implements SessionListener {
	
	private final LightState spriteCache;
	private final LightPropagator fontCache;
	private final LightUpdater imageCache;
	
	public CacheState(GameSettings worldData) {
		this.spriteCache = new LightState(worldData);
		this.fontCache = new LightPropagator();
		this.imageCache = new LightUpdater();
	}
	
	@Override
	public void onInit(GameSession2<?> engine) {
		// reset cached state on game load
		this.spriteCache.resetGlobal();
		// On load, global and not-visible light state are reset and the propagator is cleared. The
		// updater is kept as is.
		this.spriteCache.resetNotVisible();
		this.fontCache.clear();
	}

	@Override
	public void onStart(GameSession2<?> engine) {
		
	}

	@Override
	public void onPreSave(GameSession2<?> engine) {
		
	}

	@Override
	public void onSave(GameSession2<?> engine) {
		
	}
	
	public LightUpdater getLightUpdater() {
		return this.imageCache;
	}
	
	public LightPropagator getLightPropagator() {
		return this.fontCache;
	}
	
	public LightState getLightState() {
		return this.spriteCache;
	}

}

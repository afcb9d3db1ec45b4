/*
 * Owns the session's lighting state, light propagator and light updater, and hands each out
 * through a getter. As a session listener it acts only on init. There it resets the lighting
 * state's global and not-visible data and clears the propagator, so a newly loaded game starts
 * without lighting left over from the last one.
 */
package app.state;

import app.config.GameSettings;
import app.render.lighting.LightState;
import app.grid.distance.LightPropagator;
import app.grid.distance.LightUpdater;
import app.game.session.GameSession2;
import app.game.session.SessionListener;

public class CacheState implements SessionListener {
	
	private final LightState lightState;
	private final LightPropagator lightPropagator;
	private final LightUpdater lightUpdater;
	
	public CacheState(GameSettings settings) {
		this.lightState = new LightState(settings);
		this.lightPropagator = new LightPropagator();
		this.lightUpdater = new LightUpdater();
	}
	
	@Override
	public void onInit(GameSession2<?> session) {
		// reset cached state on game load
		this.lightState.resetGlobal();
		this.lightState.resetNotVisible();
		this.lightPropagator.clear();
	}

	@Override
	public void onStart(GameSession2<?> session) {
		
	}

	@Override
	public void onPreSave(GameSession2<?> session) {
		
	}

	@Override
	public void onSave(GameSession2<?> session) {
		
	}
	
	public LightUpdater getLightUpdater() {
		return this.lightUpdater;
	}
	
	public LightPropagator getLightPropagator() {
		return this.lightPropagator;
	}
	
	public LightState getLightState() {
		return this.lightState;
	}

}

/*
 * Counts down an intro whose length is read from settings in whole seconds. Once the time fed
 * through advance passes that length, it switches the session's mode to the outside-game menu;
 * reset starts the count again.
 */
package app.state;

import app.config.GameSetting;
import app.config.GameSettings;
import app.engine.GameState;
import app.util.log.Log2;
import app.game.session.GameSession2;

public class IntroState {
	
	private long elapsedMillis;
	private final long introDurationMillis;
	private final GameSession2<?> engine;
	
	public IntroState(GameSession2<?> engine, GameSettings worldData) {
		this.elapsedMillis = 0L;
		
		// Long.valueOf throws NumberFormatException if the stored text is not a whole number, so a
		// bad setting fails construction; a value of "5" gives 5000 ms.
		long seconds = Long.valueOf(worldData.getStringOrDefault(GameSetting.INTRO_PLAY_TIME_SECONDS)).longValue();
		this.introDurationMillis = seconds * 1000L;
		
		this.engine = engine;
		this.reset();
	}
	
	public long getRemainingMillis() {
		return this.introDurationMillis - this.elapsedMillis;
	}

	public void reset() {
		this.elapsedMillis = 0;
	}
	
	public void advance(long millieseconds) {
		if (millieseconds > 0) {
			this.elapsedMillis += millieseconds;
			
			// The test is strictly below zero: with a 5000 ms intro, reaching exactly 5000 elapsed
			// does not switch, but the next positive advance does, and every later advance calls
			// changeMode again.
			if (this.getRemainingMillis() < 0) {
				Log2.infoWith("IntroState setting engine state to game menu", this);
				engine.getModeState().changeMode(this.engine, GameState.OUTSIDE_GAME_MENU);
			}
		}
	}
}

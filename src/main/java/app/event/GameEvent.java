/*
 * Enumerates game events, each with a lowercase, underscore-separated key. fromKey searches a
 * cached list of all constants in order and returns null when no key matches, including for a null
 * key.
 */
package app.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum GameEvent {

	NEW_GAME("new_game"),
	CONTINUE_GAME("continue_game"),
	PLAYER_KILLED("player_killed"),
	BOSS_KILLED("boss_killed"),
	PLAYER_RESPAWN("player_respawn"),
	NPC_KILLED("npc_killed");

	private final String key;
	
	private GameEvent(String key) {
		// Spaces become underscores and the result is lowercased, so "New Game" would give
		// "new_game".
		this.key = key.replaceAll(" ", "_").toLowerCase();
	}
	
	public String getKey() {
		return key;
	}
	public static GameEvent fromKey(String key) {
		for (int i = 0; i < VALUE_COUNT; i ++) {
			final GameEvent event = VALUES.get(i);
			if (event.getKey().equals(key)) {
				return event;
			}
		}
		return null;
	}
	/**
	 * Set during class initialization after the constants exist, so fromKey can read both fields.
	 */
	private static final List<GameEvent> VALUES = Collections.unmodifiableList(Arrays.asList(values()));
	private static final int VALUE_COUNT = VALUES.size();
}

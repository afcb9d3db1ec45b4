package com.brararix.core.ai.manager;

import app.game.session.GameSession2;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.ai.manager.io.AiTriggeredGroupIniField;
import com.brararix.core.ai.manager.timer.StandardTimer;
import com.brararix.core.ai.manager.timer.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AiTriggeredGroup {

	/**
	 * Every timer from StandardTimer.getOrderedTimers() needs an entry here. Otherwise the lookup
	 * in the constructor returns null and throws.
	 */
	private static final Map<StandardTimer, AiTriggeredGroupIniField> TIMER_FIELDS;
	static {
		// Maps each timer type to the ini flag that enables it.
		final Map<StandardTimer, AiTriggeredGroupIniField> fields = new HashMap<StandardTimer, AiTriggeredGroupIniField>();
		fields.put(StandardTimer.CHANCE, AiTriggeredGroupIniField.IS_CHANCE_TIMER);
		fields.put(StandardTimer.DEPTH, AiTriggeredGroupIniField.IS_DEPTH_TIMER);
		fields.put(StandardTimer.NPC_LIMIT, AiTriggeredGroupIniField.IS_NPC_LIMIT_TIMER);
		fields.put(StandardTimer.NPC_ROOST_LIMIT, AiTriggeredGroupIniField.IS_NPC_ROOST_TIMER);
		fields.put(StandardTimer.RESOURCE_LIMIT, AiTriggeredGroupIniField.IS_RESOURCE_TIMER);
		fields.put(StandardTimer.TIME, AiTriggeredGroupIniField.IS_TIME_TIMER);
		fields.put(StandardTimer.TURN, AiTriggeredGroupIniField.IS_TURN_TIMER);
		TIMER_FIELDS = Collections.unmodifiableMap(fields);
	}

	private final String guid;
	private final String name;
	private final long lifeTurns;
	private final long lifeMs;
	private final List<String> onBirth;
	private final List<String> onDeath;
	private final List<String> onTimer;
	private final List<Timer<?>> timers;
	private final int timerCount;

	// Created from INI fields.
	public AiTriggeredGroup(Map<String, String> configMap) {
		final String setGuid = configMap.get(AiTriggeredGroupIniField.GUID.getKey());
		// A missing or empty guid is replaced by a random UUID, so unnamed groups never collide.
		this.guid = setGuid == null || setGuid.isEmpty() ? UUID.randomUUID().toString() : setGuid;
		this.name = configMap.get(AiTriggeredGroupIniField.NAME.getKey());

		// Both lifetimes default to -1 when the key is absent.
		this.lifeTurns = ParseUtil.parseLongOrDefault(configMap.get(AiTriggeredGroupIniField.LIFE_TURNS.getKey()), -1);
		this.lifeMs = ParseUtil.parseLongOrDefault(configMap.get(AiTriggeredGroupIniField.LIFE_MS.getKey()), -1);

		this.onBirth = Collections.unmodifiableList(ListCodec.decode(configMap.get(AiTriggeredGroupIniField.ON_BIRTH
				.getKey())));
		this.onDeath = Collections.unmodifiableList(ListCodec.decode(configMap.get(AiTriggeredGroupIniField.ON_DEATH
				.getKey())));
		this.onTimer = Collections.unmodifiableList(ListCodec.decode(configMap.get(AiTriggeredGroupIniField.ON_TIMER
				.getKey())));

		// Load timers.
		final List<Timer<?>> timerField = new ArrayList<Timer<?>>();
		// Timers are created in the standard order, but only those whose enabling flag is true.
		// Every timer loads from the same config map.
		final List<StandardTimer> timers = StandardTimer.getOrderedTimers();
		for (int i = 0; i < timers.size(); i++) {
			final StandardTimer st = timers.get(i);
			if (!ParseUtil.parseBooleanOrDefault(configMap.get(TIMER_FIELDS.get(st).getKey()), false)) continue;
			final Timer timer = st.createTimer();
			timer.loadIni(configMap);
			timerField.add(timer);
		}
		this.timers = Collections.unmodifiableList(timerField);
		// Cached once; the timer list is unmodifiable, so the count cannot drift.
		this.timerCount = this.timers.size();
	}

	/* Return true if every timer that is neither time-based nor turn-based is triggered. */
	public boolean canTrigger(GameSession2<?> gs) {
		// A group with no such timers, or no timers at all, can always trigger.
		for (int i = 0; i < this.timerCount; i++) {
			final Timer<?> tt = this.timers.get(i);
			if (tt.isTimeBased()) continue;
			if (tt.isTurnBased()) continue;
			if (!tt.isTriggered(gs)) return false;
		}
		return true;
	}
	
	public String getGuid() { return this.guid; }
	
	public long getLifeMs() { return this.lifeMs; }
	
	public long getLifeTurns() { return this.lifeTurns; }
	
	/* Return the longest remaining delay of the time-based timers, or -1 if there are none. */
	public long getNextTimeDelay(GameSession2<?> gs) {
		// Starts at -1 so that "no time-based timers" stays distinguishable from a delay of 0.
		// Example: remaining delays of 4 and 9 give 9.
		long longestDelay = -1;
		for (int i = 0; i < this.timerCount; i++) {
			final Timer<?> tt = this.timers.get(i);
			if (tt.isTimeBased()) {
				final long remaining = tt.getRemaining(gs);
				if (remaining > longestDelay) longestDelay = remaining;
			}
		}
		return longestDelay;
	}

	/* Return the longest initial delay of the turn-based timers, or -1 if there are none. */
	public long getNextTurnDelay(GameSession2<?> gs) {
		// Starts at -1 for the same reason, and keeps the largest initial delay among the turn-based
		// timers.
		long longestTurnDelay = -1;
		for (int i = 0; i < this.timerCount; i++) {
			final Timer<?> tt = this.timers.get(i);
			if (tt.isTurnBased()) {
				final long remaining = tt.getInitialDelay(gs);
				if (remaining > longestTurnDelay) longestTurnDelay = remaining;
			}
		}
		return longestTurnDelay;
	}

	public List<String> getOnBirth() { return this.onBirth; }
	
	public List<String> getOnDeath() { return this.onDeath; }
	
	public List<String> getOnTimer() { return this.onTimer; }

	@Override
	public String toString() {
		return this.name;
	}
}

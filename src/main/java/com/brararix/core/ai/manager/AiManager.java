/*
 * Schedules and fires AI event groups for a game session. fromConfig reads three lists of groups
 * from settings, builds each group's timers, and the constructor keeps them as new-game,
 * continue-game and periodic groups. When activation is requested, the next update calls
 * setActive, which fires the new-game or continue-game groups once, resets the periodic groups'
 * timers and computes when to check next. Later updates return early until the stored next time or
 * turn has passed, then fire every periodic group whose timers are all ready and recompute the
 * schedule.
 */
package com.brararix.core.ai.manager;

import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.ai.manager.timer.StandardTimer;
import com.brararix.core.ai.manager.timer.Timer;
import com.brararix.core.ai.manager.timer.base.StandardTimerIniField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AiManager {

	/**
	 * Set from outside and consumed by the next update, which clears it and activates the manager.
	 */
	private boolean pendingActivation;

	private final List<AiManagerEventGroup> eventGroups;
	private final List<AiManagerEventGroup> newGameGroups;
	private final List<AiManagerEventGroup> continueGameGroups;
	/**
	 * False until setActive(gs, true); while false, update does nothing except handle a pending
	 * activation.
	 */
	private boolean active;

	/**
	 * Absolute time and turn after which update next checks the periodic groups; set by
	 * recomputeSchedule and can be pulled earlier by scheduleNextEvent.
	 */
	private long nextEventTime;
	private long nextEventTurn;

	/**
	 * Fixed at construction from the periodic list only, while the two trigger flags below are
	 * recomputed on every schedule pass.
	 */
	private final boolean hasEventGroups;
	private boolean hasTimeTriggers;
	private boolean hasTurnTriggers;

	/* Provide precomputed event groups. */
	public AiManager(List<AiManagerEventGroup> newGame, List<AiManagerEventGroup> continueGame,
			List<AiManagerEventGroup> periodic) {
		// Null or empty lists become the shared empty list; others are wrapped as unmodifiable
		// views rather than copied.
		this.newGameGroups = newGame == null || newGame.isEmpty() ? Collections.<AiManagerEventGroup> emptyList()
				: Collections.unmodifiableList(newGame);
		this.continueGameGroups = continueGame == null || continueGame.isEmpty() ? Collections
				.<AiManagerEventGroup> emptyList() : Collections.unmodifiableList(continueGame);
		this.eventGroups = periodic == null || periodic.isEmpty() ? Collections.<AiManagerEventGroup> emptyList()
				: Collections.unmodifiableList(periodic);
		this.active = false;
		this.hasEventGroups = !this.eventGroups.isEmpty();
	}

	public static AiManager fromConfig(SettingsProto.Batch mapConfig) {
		final List<AiManagerEventGroup> newGame = new ArrayList<AiManagerEventGroup>();
		final List<AiManagerEventGroup> continueGame = new ArrayList<AiManagerEventGroup>();
		final List<AiManagerEventGroup> periodic = new ArrayList<AiManagerEventGroup>();

		final SettingsProto.AiEventGroups builder = mapConfig.getOptions();
		if (builder != null) {

			List<SettingsProto.CacheEntry> mapEntries;
			int mapEntryCount;

			// Tertiary entries become continue-game groups, and their timer types are looked up by
			// guid, unlike the two lists below, which look types up by name.
			mapEntries = builder.getTertiaryList();
			mapEntryCount = builder.getTertiaryCount();
			for (int i = 0; i < mapEntryCount; i++) {
				final SettingsProto.CacheEntry agm = mapEntries.get(i);

				final List<Timer<?>> mgTimers = new ArrayList<Timer<?>>();
				final List<SettingsProto.Entry2> timerEntries = agm.getPagesList();
				final int timerCount = agm.getPagesCount();
				for (int j = 0; j < timerCount; j++) {
					final SettingsProto.Entry2 rawTimer = timerEntries.get(j);
					final Map<String, String> timerIni = AnimationParser.toStringMap(rawTimer);
					final String timerGuid = timerIni.get(StandardTimerIniField.TYPE_GUID.getKey());
					final StandardTimer tt = StandardTimer.findByGuid(timerGuid);
					// An unknown timer type is logged and skipped; the group is still built from
					// the remaining timers, even if none are left.
					if (tt == null) {
						Log2.error("Unknown AiManagerEventGroup Timer type with guid '" + timerGuid + "', dropping...");
						continue;
					}
					final Timer timer = tt.createTimer();
					// Each timer reads its own settings from the entry's string map before it is
					// added.
					timer.loadIni(timerIni);
					mgTimers.add(timer);
				}
				final AiManagerEventGroup aeg = new AiManagerEventGroup(agm.getTitle(), agm.getName(),
						agm.getTagsList(), mgTimers);
				continueGame.add(aeg);
			}

			// Primary entries become new-game groups.
			mapEntries = builder.getPrimaryList();
			mapEntryCount = builder.getPrimaryCount();
			for (int i = 0; i < mapEntryCount; i++) {
				final SettingsProto.CacheEntry agm = mapEntries.get(i);

				final List<Timer<?>> mgTimers = new ArrayList<Timer<?>>();
				final List<SettingsProto.Entry2> timerEntries = agm.getPagesList();
				final int timerCount = agm.getPagesCount();
				for (int j = 0; j < timerCount; j++) {
					final SettingsProto.Entry2 rawTimer = timerEntries.get(j);
					final Map<String, String> timerIni = AnimationParser.toStringMap(rawTimer);
					final String timerName = timerIni.get(StandardTimerIniField.TYPE_NAME.getKey());
					final StandardTimer tt = StandardTimer.findByName(timerName);
					if (tt == null) {
						Log2.error("Unknown AiManagerEventGroup Timer type '" + timerName + "', dropping...");
						continue;
					}
					final Timer timer = tt.createTimer();
					timer.loadIni(timerIni);
					mgTimers.add(timer);
				}
				final AiManagerEventGroup aeg = new AiManagerEventGroup(agm.getTitle(), agm.getName(),
						agm.getTagsList(), mgTimers);
				newGame.add(aeg);
			}

			// Secondary entries become the periodic groups that update checks.
			mapEntries = builder.getSecondaryList();
			mapEntryCount = builder.getSecondaryCount();
			for (int i = 0; i < mapEntryCount; i++) {
				final SettingsProto.CacheEntry agm = mapEntries.get(i);

				final List<Timer<?>> mgTimers = new ArrayList<Timer<?>>();
				final List<SettingsProto.Entry2> timerEntries = agm.getPagesList();
				final int timerCount = agm.getPagesCount();
				for (int j = 0; j < timerCount; j++) {
					final SettingsProto.Entry2 rawTimer = timerEntries.get(j);
					final Map<String, String> timerIni = AnimationParser.toStringMap(rawTimer);
					final String timerName = timerIni.get(StandardTimerIniField.TYPE_NAME.getKey());
					final StandardTimer tt = StandardTimer.findByName(timerName);
					if (tt == null) {
						Log2.error("Unknown AiManagerEventGroup Timer type '" + timerName + "', dropping...");
						continue;
					}
					final Timer timer = tt.createTimer();
					timer.loadIni(timerIni);
					mgTimers.add(timer);
				}
				final AiManagerEventGroup aeg = new AiManagerEventGroup(agm.getTitle(), agm.getName(),
						agm.getTagsList(), mgTimers);
				periodic.add(aeg);
			}
		}
		return new AiManager(newGame, continueGame, periodic);
	}

	/* Recompute the time and turn we want to trigger this group. */
	private void recomputeSchedule(GameSession2<?> gs) {
		// All of a group's timers must be ready before it fires, so the largest delay within a
		// group counts. The smallest of those across groups sets the next check. Example: groups
		// with delays {3, 7} and {5} give 7 and 5, so the next check is 5 from now. A group
		// without time-based timers contributes 0.
		boolean needsTime = false;
		boolean needsTurn = false;
		long nextTimeDelay = Long.MAX_VALUE;
		long nextTurnDelay = Long.MAX_VALUE;
		for (int i = 0; i < this.eventGroups.size(); i++) {
			final AiManagerEventGroup group = eventGroups.get(i);		
			// Get the longest times with this group.
			long groupTimeDelay = 0;
			long groupTurnDelay = 0;
			for (int j = 0; j < group.getTimers().size(); j++) {
				final Timer<?> t = group.getTimers().get(j);
				if (t.isTimeBased()) {
					needsTime = true;
					final long remaining = t.getNextDelay(gs);
					if (remaining > groupTimeDelay) groupTimeDelay = remaining;
				}
				if (t.isTurnBased()) {
					needsTurn = true;
					final long remaining = t.getDuration(gs);
					if (remaining > groupTurnDelay) groupTurnDelay = remaining;
				}
			}
			// If this group has shorter delays, save them.
			if (groupTimeDelay < nextTimeDelay) nextTimeDelay = groupTimeDelay;
			if (groupTurnDelay < nextTurnDelay) nextTurnDelay = groupTurnDelay;
		}
		// When no group has time-based or turn-based timers, the matching flag is false and update()
		// skips that gate. The stale next time or turn is then left untouched.
		this.hasTimeTriggers = needsTime;
		this.hasTurnTriggers = needsTurn;
		// Next time and turn are absolute: the current clock plus the smallest group delay, so
		// with the delays above and a clock of 10000 the next check is 10005.
		if (needsTime) this.nextEventTime = gs.getEphemeralStore().getTimeMs() + nextTimeDelay;
		if (needsTurn) this.nextEventTurn = gs.getEphemeralStore().getTurn() + nextTurnDelay;
		
		// With no periodic groups the loop does nothing and needsTime stays false, so only this
		// line sets the time, to Long.MAX_VALUE, which getNextEventTime then reports.
		if (!this.hasEventGroups) this.nextEventTime = Long.MAX_VALUE;
	}

	public long getNextEventTime() {
		return this.nextEventTime;
	}

	public long getNextEventTurn() {
		return this.nextEventTurn;
	}

	/**
	 * Deactivating only clears the flag; activating also fires the one-off groups and restarts the
	 * periodic schedule.
	 */
	public void setActive(GameSession2<?> gs, boolean active) {
		this.active = active;
		if (active) {
			// All one-off events are scheduled at the player's current tile, used as both
			// positions, with the player's creation value.
			final Tile playerTile = gs.getItemState().getPlayerEntity().getLocation();
			final long playerCreatedAt = gs.getItemState().getPlayerEntity().getCreatedAt();
			if (gs.getQuestState().getNewGame()) {
				// The flag is cleared before saveGame runs, so later activations in this session
				// take the continue branch.
				gs.getQuestState().setNewGame(false);
				// Save the game now that it's started the first time.
				Log2.infoWith("AiManager - saving game now that it's started", this);
				gs.saveGame();
				// Then run the fresh game events.
				Log2.infoWith("AiManager - firing new game events", this);
				Log2.infoWith("Running " + this.newGameGroups.size() + " groups on new game.", this);
				for (int i = 0; i < this.newGameGroups.size(); i++) {
					final AiManagerEventGroup group = this.newGameGroups.get(i);
					Log2.infoWith("Ai manager running: " + group.getName() + " with " + group.getEvents().size() + " events.", this);
					for (String eventName : group.getEvents()) {
						gs.getEffectState().scheduleEvent(gs, eventName, playerTile, playerTile, playerCreatedAt);
					}
				}
			} else {
				// Fire event groups on load game instead.
				Log2.infoWith("AiManager - firing continue game events", this);
				Log2.infoWith("Running " + this.continueGameGroups.size() + " groups on continue game.", this);
				for (int i = 0; i < this.continueGameGroups.size(); i++) {
					final AiManagerEventGroup group = this.continueGameGroups.get(i);
					Log2.infoWith("Ai manager running: " + group.getName() + " with " + group.getEvents().size() + " events.", this);
					for (String eventName : group.getEvents()) {
						gs.getEffectState().scheduleEvent(gs, eventName, playerTile, playerTile, playerCreatedAt);
					}
				}
			}
			// Reset all timers either way.
			for (int i = 0; i < this.eventGroups.size(); i++) {
				this.eventGroups.get(i).resetTimers(gs);
			}
			this.recomputeSchedule(gs);
		}
	}

	public void setPendingActivation(boolean pendingActivation) {
		this.pendingActivation = pendingActivation;
	}

	/**
	 * Only moves the next time or turn earlier and ignores zero or negative values; with
	 * nextEventTime 9000, a time of 5000 replaces it, but 12000 or 0 leaves it.
	 */
	public void scheduleNextEvent(long time, long turn) {
		if (time > 0 && this.nextEventTime > time) {
			Log2.infoWith("Loading next AI event time to " + time + " (replacing " + this.nextEventTime + ")", this);
			this.nextEventTime = time;
		}
		if (turn > 0 && this.nextEventTurn > turn) {
			Log2.infoWith("Loading next AI event turn to " + turn + " (replacing " + nextEventTurn + ")", this);
			this.nextEventTurn = turn;
		}
	}

	public void update(GameSession2<?> gs) {
		// Activation returns at once, so no periodic group fires in the same call that activates.
		if (this.pendingActivation) {
			this.pendingActivation = false;
			Log2.infoWith("Activating AiManager", this);
			this.setActive(gs, true);
			return;
		}

		if (!this.active) return;

		// Ignore if time hasn't elapsed yet.
		if (this.hasTimeTriggers && gs.getEphemeralStore().getTimeMs() <= this.nextEventTime) return;
		if (this.hasTurnTriggers && gs.getEphemeralStore().getTurn() <= this.nextEventTurn) return;

		// Check if all timers are ready for any group and fire it if so.
		if (this.hasEventGroups) {
			// Every ready group fires in list order within one pass; allTimersReady may itself
			// reset a group whose conditional timer is not met.
			for (int i = 0; i < this.eventGroups.size(); i++) {
				final AiManagerEventGroup group = this.eventGroups.get(i);
				if (group.allTimersReady(gs)) {
					group.fire(gs);
				}
			}
		}

		// Recalculate the time and turn we need to checkback at.
		this.recomputeSchedule(gs);
	}
}

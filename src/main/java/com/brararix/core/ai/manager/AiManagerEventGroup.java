package com.brararix.core.ai.manager;

import app.game.session.GameSession2;
import app.geometry.Tile;

import com.brararix.core.ai.manager.timer.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A set of event names fired together once every timer in the group reports triggered.
 */
public class AiManagerEventGroup {

	private final String name;
	private final List<String> events;
	private final List<Timer<?>> timers;

	public AiManagerEventGroup(String guid, String name, List<String> events, List<Timer<?>> timers) {
		this.name = name;
		// The guid is not stored; a generated one is discarded.
		if (guid == null || guid.isEmpty()) {
			UUID.randomUUID().toString();
		}
		// Copies the lists, so later changes by the caller have no effect. Both lists must be
		// non-null.
		this.events = Collections.unmodifiableList(new ArrayList<String>(events));
		this.timers = Collections.unmodifiableList(new ArrayList<Timer<?>>(timers));
	}

	public boolean allTimersReady(GameSession2<?> gs) {
		for (int i = 0; i < this.timers.size(); i++) {
			final Timer<?> tt = this.timers.get(i);
			// Stops at the first timer that is not triggered, so later timers in the list are not
			// queried on this pass.
			if (!tt.isTriggered(gs)) {
				// A conditional timer that isn't met restarts all timers of the group.
				if (tt.isConditional()) this.resetTimers(gs);
				return false;
			}
		}
		return true;
	}

	/** Fire all effects for this group and reset all timers. */
	public void fire(GameSession2<?> gs) {
		// Every event fires with the player's tile as both positions.
		final Tile playerTile = gs.getItemState().getPlayerEntity().getLocation();
		final long playerCreatedAt = gs.getItemState().getPlayerEntity().getCreatedAt();
		for (int i = 0; i < this.events.size(); i++) {
			final String eventName = this.events.get(i);
			gs.getEffectState().scheduleEvent(gs, eventName, playerTile, playerTile, playerCreatedAt);
		}
		// Reset all timers.
		this.resetTimers(gs);
	}

	/*
	 * Return the effects that will fire in this group.
	 */
	public List<String> getEvents() {
		return this.events;
	}

	public String getName() {
		return this.name;
	}

	public List<Timer<?>> getTimers() {
		return this.timers;
	}

	/** Reset all timers. */
	public void resetTimers(GameSession2<?> gs) {
		for (int i = 0; i < this.timers.size(); i++) {
			this.timers.get(i).reset(gs);
		}
	}

	@Override
	public String toString() {
		return this.name;
	}
}

package com.brararix.core.ai.manager.timer;

import app.game.session.GameSession2;

import java.util.Map;

/**
 * Self-typed, so copy() returns the concrete timer class instead of a plain Timer.
 */
public interface Timer <T extends Timer<T>>{

    String getName();
    T copy();
    String getGuid();

    /**
     * Is this timer counted in turns (its delay is drawn in turns and compared with the turn).
     * @return true if this is turn-based.
     */
    boolean isTurnBased();

    /**
     * Is this Timer meant to be used as a condition.
     * Not all Timers specifically need to be flagged as such.
     * @return true if this timer is intended for conditional evaluation.
     */
    boolean isConditional();

    void reset(GameSession2<?> session);
    long getInitialDelay(GameSession2<?> session);
    long getDuration(GameSession2<?> session);
    boolean isTimeBased();
    long getRemaining(GameSession2<?> session);

    long getNextDelay(GameSession2<?> session);
    boolean isTriggered(GameSession2<?> session);

    /**
     * Reads the timer's own keys from the map. A missing key shows up as a null value, which each
     * timer handles itself.
     */
    void loadIni(Map<String,String> mapStrings);
}

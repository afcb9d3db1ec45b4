package com.brararix.core.ai.manager.timer.base;

import app.game.session.GameSession2;

import com.brararix.core.ai.manager.timer.Timer;

/**
 * Holds the identity and flags common to every timer. Initial delay and remaining time default to
 * 0.
 */
public abstract class TimerBase<T extends Timer<T>> implements Timer<T> {

    private final String name;
    private final String guid;
    private final boolean isTurnBased;
    private final boolean isTimeBased;

    /**
     * isTimeBased comes before isTurnBased here, the reverse of the field order. Swapping the
     * arguments silently flips both flags.
     */
    public TimerBase(String name, String guid, boolean isTimeBased, boolean isTurnBased) {
        this.name = name;
        this.guid = guid;
        this.isTurnBased = isTurnBased;
        this.isTimeBased = isTimeBased;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public boolean isTurnBased() {
        return isTurnBased;
    }

    @Override
    public long getInitialDelay(GameSession2<?> session) {
        //Default implementation no delay. Can be overridden.
        return 0L;
    }

    @Override
    public boolean isTimeBased() {
        return isTimeBased;
    }

    @Override
    public long getRemaining(GameSession2<?> session) {
        //return 0L by default.
        return 0L;
    }

}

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
    private final boolean isOneShot;
    private final boolean isRepeatable;

    /**
     * isRepeatable comes before isOneShot here, the reverse of the field order. Swapping the
     * arguments silently flips both flags.
     */
    public TimerBase(String name, String guid, boolean isRepeatable, boolean isOneShot) {
        this.name = name;
        this.guid = guid;
        this.isOneShot = isOneShot;
        this.isRepeatable = isRepeatable;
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
    public boolean isOneShot() {
        return isOneShot;
    }

    @Override
    public long getInitialDelay(GameSession2<?> session) {
        //Default implementation no delay. Can be overridden.
        return 0L;
    }

    @Override
    public boolean isRepeatable() {
        return isRepeatable;
    }

    @Override
    public long getRemaining(GameSession2<?> session) {
        //return 0L by default.
        return 0L;
    }

}

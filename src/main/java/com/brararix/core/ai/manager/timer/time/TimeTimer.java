/*
 * Non-conditional timer that fires once session time in milliseconds reaches a deadline. loadIni
 * builds a min-max delay range from config; reset draws a random delay from that range and fixes
 * the deadline relative to the current time. isTriggered and getNextDelay then both measure
 * against that deadline. loadIni must run before reset, since the range is null until then.
 */
package com.brararix.core.ai.manager.timer.time;

import app.game.session.GameSession2;
import app.util2.LongRange;
import app.util2.ParseUtil;

import com.brararix.core.ai.manager.timer.base.TimerBase;

import java.util.Map;

public class TimeTimer extends TimerBase<TimeTimer>
{
    private LongRange delay;

    /**
     * Stays 0 until the first reset.
     */
    private long deadline;

    public TimeTimer()
    {
        super(TimeTimer.class.getSimpleName(), "a7aa758e-da75-44ff-9c99-6b7eb244defb", true, false);
    }

    @Override
    public boolean isConditional()
    {
        return false;
    }

    @Override
    public void reset(GameSession2<?> gameSession)
    {
        // With time 10000 and a drawn delay of 2500, the deadline becomes 12500.
        this.deadline = gameSession.getEphemeralStore().getTimeMs() + this.getRemaining(gameSession);
    }

    @Override
    public long getRemaining(GameSession2<?> gameSession)
    {
        // Each call draws a fresh value from the game random, so this is not the time left until
        // the deadline.
        return this.delay.next(gameSession.getWorldRandom().getGameRandom());
    }

    @Override
    public void loadIni(Map<String, String> params)
    {
        long min = ParseUtil.parseLongOrDefault(params.get(TimeTimerIniField.MIN_TIME_DELAY_MS
                .getKey()), 0);
        long max = ParseUtil.parseLongOrDefault(params.get(TimeTimerIniField.MAX_TIME_DELAY_MS
                .getKey()), 0);
        // With neither key present both bounds fall back to 0.
        this.delay = new LongRange(min, max);
    }

    @Override
    public long getNextDelay(GameSession2<?> gameSession)
    {
        // Goes negative once the deadline has passed, e.g. deadline 12500 at time 13000 gives
        // -500.
        return this.deadline - gameSession.getEphemeralStore().getTimeMs();
    }

    @Override
    public boolean isTriggered(GameSession2<?> gameSession)
    {
        return this.deadline <= gameSession.getEphemeralStore().getTimeMs();
    }

    @Override
    public long getDuration(GameSession2<?> gameSession)
    {
        return 0;
    }

    @Override
    public TimeTimer copy()
    {
        // Returns an instance with no range loaded, so loadIni is needed before reset.
        return new TimeTimer();
    }

}

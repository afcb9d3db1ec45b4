package com.brararix.core.ai.manager.timer.turn;

import app.game.session.GameSession2;
import app.util2.LongRange;
import app.util2.ParseUtil;

import com.brararix.core.ai.manager.timer.base.TimerBase;

import java.util.Map;

/**
 * Non-conditional timer that fires once the session turn count reaches a deadline. loadIni builds
 * a min-max range of turns from config; reset draws a delay from it with the game random and sets
 * the deadline to the current turn plus that delay. isTriggered and getDuration both compare the
 * current turn with the deadline, while getNextDelay is always zero. loadIni must run before
 * reset, since the range is null until then.
 */
public class TurnTimer extends TimerBase<TurnTimer>
{
    private LongRange delay;

    private long deadline;

    public TurnTimer()
    {
        super(TurnTimer.class.getSimpleName(), "c7bcbd38-876e-4839-9c22-1b0e5897ace2", false, true);
    }

    @Override
    public boolean isConditional()
    {
        return false;
    }

    @Override
    public void reset(GameSession2<?> gameSession)
    {
        // With turn 7 and a drawn delay of 3, the deadline is 10; isTriggered is true from turn 10
        // on.
        this.deadline = gameSession.getEphemeralStore().getTurn() + this.getInitialDelay(gameSession);
    }

    @Override
    public long getInitialDelay(GameSession2<?> gameSession)
    {
        // Each call draws a new value, so this is only the delay used when reset sets the
        // deadline.
        return this.delay.next(gameSession.getWorldRandom().getGameRandom());
    }

    @Override
    public void loadIni(Map<String, String> params)
    {
        long min = ParseUtil.parseLongOrDefault(params.get(TurnTimerIniField.MIN_TURN_DELAY_MS
                .getKey()), 0);
        long max = ParseUtil.parseLongOrDefault(params.get(TurnTimerIniField.MAX_TURN_DELAY_MS
                .getKey()), 0);
        // Both bounds fall back to 0 when their keys are missing or unparsable.
        this.delay = new LongRange(min, max);
    }

    @Override
    public long getNextDelay(GameSession2<?> gameSession)
    {
        return 0;
    }

    @Override
    public boolean isTriggered(GameSession2<?> gameSession)
    {
        return this.deadline <= gameSession.getEphemeralStore().getTurn();
    }

    @Override
    public long getDuration(GameSession2<?> gameSession)
    {
        // Turns left until the deadline, e.g. 2 at turn 8 for deadline 10, and negative after it
        // has passed.
        return this.deadline - gameSession.getEphemeralStore().getTurn();
    }

    @Override
    public TurnTimer copy()
    {
        // Returns an instance with no range loaded, so loadIni is needed before reset.
        return new TurnTimer();
    }
}

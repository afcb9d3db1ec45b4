/*
 * Condition timer that fires at random. loadIni stores a chance value, and on every call
 * isTriggered compares it against a fresh float drawn from the session's game random. It has no
 * delay or duration, so those methods return zero and reset does nothing.
 */
package com.brararix.core.ai.manager.timer.chance;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.ai.manager.timer.base.TimerBase;

import java.util.Map;

public class ChanceTimer extends TimerBase<ChanceTimer> {

    private float chance;

    //Chance is a conditional timer.
    //getDuration 0
    //reset nothing
    //getNext 0

    public ChanceTimer() {
        super("ChanceTimer",
              "3dea1538-7011-4fe8-a2ac-a0fe55d05e2d",
              false,
              false);
    }

    @Override
    public boolean isConditional() {
        return true;
    }

    @Override
    public void reset(GameSession2<?> session) {

    }

    @Override
    public void loadIni(Map<String, String> mapStrings) {
        String value = mapStrings.get(ChanceTimerIniField.CHANCE.getKey());
        chance = ParseUtil.parseFloatOrDefault(value, 0.0f);
    }

    @Override
    public long getNextDelay(GameSession2<?> session) {
        return 0L;
    }

    @Override
    public boolean isTriggered(GameSession2<?> session) {
        // Triggers when the chance is at least the draw, so a chance of 0.25 fires on a draw of
        // 0.1 but not on a draw of 0.4.
        if (this.chance >= session.getWorldRandom().getGameRandom().nextFloat()) {
            return true;
        }
        return false;
    }

    @Override
    public long getDuration(GameSession2<?> session) {
        return 0L;
    }

    @Override
    public ChanceTimer copy() {
        // The copy starts with chance at 0.0 until loadIni runs on it.
        return new ChanceTimer();
    }
}

/*
 * Condition timer that compares one number from the player entity with a configured limit, using a
 * configured comparison operator. loadIni must run before isTriggered because it fills in the
 * limit and operator the check uses. The timer has no delay or duration, so those methods return
 * zero.
 */
package com.brararix.core.ai.manager.timer.depth;

import app.game.session.GameSession2;
import app.util2.ParseUtil;
import app.query.filter.ComparisonOperator;

import com.brararix.core.ai.manager.timer.base.TimerBase;

import java.util.Map;

public class DepthTimer extends TimerBase<DepthTimer> {

    private int limit;
    private ComparisonOperator operator;

    public DepthTimer() {
        super("DepthTimer","db7841e0-0efd-496d-b968-cfffb13a231d", false,false);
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
        String sInput = mapStrings.get(DepthTimerIniField.DEPTH_LIMIT.getKey());
        this.limit = ParseUtil.parseIntOrDefault(sInput, 0);

        sInput = mapStrings.get(DepthTimerIniField.OPERATOR.getKey());
        // A missing or unrecognised operator symbol falls back to the field default "<=", so a bad
        // entry still produces an operator instead of leaving it null.
        this.operator = ComparisonOperator.fromSymbol(sInput);
        if (this.operator == null) {
            sInput = DepthTimerIniField.OPERATOR.getDefault();
            this.operator = ComparisonOperator.fromSymbol(sInput);
        }
    }

    /**
     * Not used for DepthTimer
     * @param session the game session.
     * @return 0
     */
    @Override
    public long getNextDelay(GameSession2<?> session) {
        return 0L;
    }

    @Override
    public boolean isTriggered(GameSession2<?> session) {
        // The value compared is the player entity's getCreatedAt result. With limit 5 and operator
        // "<=", a value of 3 is tested as 3 <= 5.
        long currentDepth = session.getItemState().getPlayerEntity().getCreatedAt();

        return ParseUtil.applyOperator(currentDepth,this.operator, this.limit);
    }

    /**
     * Get the amount of time that this timer takes to run/trigger.
     * Same as next delay
     *
     * @return 0
     */
    @Override
    public long getDuration(GameSession2<?> session) {
        return 0L;
    }

    @Override
    public DepthTimer copy() {
        // The copy starts with limit 0 and no operator until loadIni runs on it.
        return new DepthTimer();
    }
}

/*
 * Timer that fires when the player's summed count of one configured resource satisfies a
 * comparison against a configured number. loadIni stores the resource type, operator and
 * right-hand value from the config map. isTriggered re-checks that setup on every call, then
 * compares the player's stat calculator sum against the value. Because the condition is read live,
 * it reports itself conditional, reset keeps nothing, and its delay and duration are both zero.
 */
package com.brararix.core.ai.manager.timer.resource;

import app.game.session.GameSession2;
import app.util.log.Log2;
import app.util2.ParseUtil;
import app.query.filter.ComparisonOperator;

import com.brararix.core.ai.manager.timer.base.TimerBase;

import java.util.Map;

public class PlayerResourceTimer extends TimerBase<PlayerResourceTimer>
{
    private String resourceType;
    private ComparisonOperator operator;
    private long value;

    public PlayerResourceTimer()
    {
        super(PlayerResourceTimer.class.getSimpleName(),
                "b97d1512-3514-405a-b6b1-a604b2f30642", false, false);
    }

    @Override
    public boolean isConditional()
    {
        return true;
    }

    @Override
    public void reset(GameSession2<?> gameSession)
    {
        // Nothing to reset; the condition is evaluated each time it is checked.
    }

    @Override
    public void loadIni(Map<String, String> params)
    {
        this.resourceType = params.get(PlayerResourceTimerIniField.CONCRETE_RESOURCE_TYPE.getKey());
        // A missing or unparsable right-hand value is parsed with 0 as the fallback, so the
        // comparison then runs against zero.
        this.value = ParseUtil.parseLongOrDefault(params.get(PlayerResourceTimerIniField.VALUE.getKey()), 0);
        // If this yields no operator, isTriggered logs an error and returns false rather than
        // comparing.
        this.operator = ComparisonOperator.fromSymbol(params.get(PlayerResourceTimerIniField.OPERATOR.getKey()));
    }

    @Override
    public long getNextDelay(GameSession2<?> gameSession)
    {
        return 0;
    }

    @Override
    public boolean isTriggered(GameSession2<?> gameSession)
    {
        // A null or empty resource type or a null operator makes every check fail, which also
        // covers a timer whose loadIni never ran.
        if (this.resourceType == null || "".equals(this.resourceType) || this.operator == null)
        {
            Log2.errorWith("Missing resource type or operator for " + this.getName()
                    + ". Timer will always fail!", this);
            return false;
        }

        // The player's sum is the left operand and the configured value the right, so type Gold
        // with ">=" and 100 fires once the player holds at least 100 Gold.
        return ParseUtil.applyOperator(gameSession.getItemState().getPlayerEntity().getStatCalculator().sumCount(this.resourceType), this.operator, this.value);
    }

    @Override
    public long getDuration(GameSession2<?> gameSession)
    {
        return 0;
    }

    @Override
    public PlayerResourceTimer copy()
    {
        // The new instance carries no resource type, operator or value, so loadIni must run on it
        // before isTriggered can pass.
        return new PlayerResourceTimer();
    }
}

/*
 * Config keys for TurnTimer's delay range, each with default "0". Their values are counted in
 * turns, since TurnTimer adds the drawn delay to the session's current turn.
 */
package com.brararix.core.ai.manager.timer.turn;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum TurnTimerIniField implements ConfigKey
{
    MIN_TURN_DELAY_MS("min_delay_turns", "0", "config", AttributeType.LONG),
    MAX_TURN_DELAY_MS("max_delay_turns", "0", "config", AttributeType.LONG);

    private final String key;
    private final String defaultValue;

    TurnTimerIniField(final String key, final String defaultValue, final String section, final AttributeType attributeType)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return this.key;
    }

    @Override
    public String getDefault()
    {
        return this.defaultValue;
    }
}

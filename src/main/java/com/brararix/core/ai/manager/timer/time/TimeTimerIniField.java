/*
 * Config keys for the minimum and maximum delay in milliseconds that TimeTimer.loadIni reads to
 * build its random range, each with a default text value of "0".
 */
package com.brararix.core.ai.manager.timer.time;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum TimeTimerIniField implements ConfigKey
{
    MIN_TIME_DELAY_MS("min_delay_ms", "0", "config", AttributeType.LONG),
    MAX_TIME_DELAY_MS("max_delay_ms", "0", "config", AttributeType.LONG);

    private final String key;
    private final String defaultValue;

    TimeTimerIniField(final String key, final String defaultValue, final String section, final AttributeType attributeType)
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

/*
 * Defines the single chance key, with a default of "0" and a percent attribute type. When parsing
 * fails, ChanceTimer falls back to its own 0.0 literal rather than this default.
 */
package com.brararix.core.ai.manager.timer.chance;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum ChanceTimerIniField implements ConfigKey {

    CHANCE( "chance",        "0",    "config", AttributeType.PERCENT ),

    ;

    private final String key;
    private final String defaultValue;

    ChanceTimerIniField(String key, String defaultValue, String section, AttributeType type) {

        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }
}

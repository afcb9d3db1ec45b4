/*
 * Keys for the depth timer: an integer limit defaulting to "0" and a comparison operator symbol
 * defaulting to "<=". DepthTimer falls back to the operator default when the configured symbol
 * does not parse, but it hardcodes 0 for the limit.
 */
package com.brararix.core.ai.manager.timer.depth;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum DepthTimerIniField implements ConfigKey {

    DEPTH_LIMIT( "depth_limit",     "0",                 "config",  AttributeType.INTEGER      ),
    OPERATOR(    "operator",       "<=",                 "config", AttributeType.LEAF_OPERATOR ),

    ;

    private final String key;
    private final String defaultValue;

    DepthTimerIniField(String key, String defaultValue, String section, AttributeType type) {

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

/*
 * Keys for the NPC limit timer: the active NPC limit as an integer defaulting to "0", and a
 * comparison operator symbol defaulting to "<=". NpcLimitTimer reads both and uses the operator
 * default when the configured symbol does not parse.
 */
package com.brararix.core.ai.manager.timer.npc;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum NpcLimitTimerIniField implements ConfigKey {

    NPC_LIMIT( "active_npc_limit",     "0",              "config", AttributeType.INTEGER      ),
    OPERATOR(  "operator",            "<=",              "config", AttributeType.LEAF_OPERATOR),

    ;

    private final String key;
    private final String defaultValue;

    NpcLimitTimerIniField(String key, String defaultValue, String section, AttributeType type) {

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

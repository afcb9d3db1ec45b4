/*
 * An enum with no constants, so it has no instances and its key and default getters can never run.
 */
package com.brararix.core.ai.manager.timer.npc;

import b.b.a.t.config.ConfigKey;

public enum NpcRoostLimitTimerIniField implements ConfigKey {

    ;

    private String key;
    private String defaultValue;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
       return this.defaultValue;
    }
}

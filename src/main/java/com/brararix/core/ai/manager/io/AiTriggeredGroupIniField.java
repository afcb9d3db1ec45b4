/*
 * Lists the configuration keys read for a triggered group, each constant pairing a key string with
 * its default text. Identity and event-list keys default to an empty string, and so do the two
 * life limits, which are typed as longs. The seven timer switches default to "false", so a group
 * turns a timer on only by setting its flag.
 */
package com.brararix.core.ai.manager.io;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum AiTriggeredGroupIniField implements ConfigKey {
    GUID(          "guid",                    "",    "config",  AttributeType.GUID      ),
    NAME(          "name",                    "",    "config",  AttributeType.STRING    ),
    ON_BIRTH(      "on_birth",                "",    "events",  AttributeType.EVENT_LIST),
    ON_DEATH(      "on_death",                "",    "events",  AttributeType.EVENT_LIST),
    ON_TIMER(      "on_timer",                "",    "events",  AttributeType.EVENT_LIST),

    /**
     * Two separate life limits are kept, one counted in turns and one in milliseconds. Both
     * default to empty text, so code reading these keys has to handle a missing value before
     * parsing a number.
     */
    LIFE_TURNS(    "life_turns",              "",    "life",    AttributeType.LONG      ),
    LIFE_MS(       "life_time_ms",            "",    "life",    AttributeType.LONG      ),

    IS_CHANCE_TIMER(   "is_use_chance_timer",     "false",   "timers",  AttributeType.BOOLEAN ),
    IS_DEPTH_TIMER(    "is_use_depth_timer",      "false",   "timers",  AttributeType.BOOLEAN ),
    IS_NPC_LIMIT_TIMER("is_use_npc_limit_timer",  "false",   "timers",  AttributeType.BOOLEAN ),
    IS_NPC_ROOST_TIMER("is_use_npc_roost_timer",  "false",   "timers",  AttributeType.BOOLEAN ),
    IS_RESOURCE_TIMER( "is_use_resource_timer",   "false",   "timers",  AttributeType.BOOLEAN ),
    IS_TIME_TIMER(     "is_use_time_timer",       "false",   "timers",  AttributeType.BOOLEAN ),
    IS_TURN_TIMER(     "is_use_turn_timer",       "false",   "timers",  AttributeType.BOOLEAN );

    private final String key;
    private final String defaultValue;

    AiTriggeredGroupIniField(String key, String defaultValue, String section, AttributeType type) {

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

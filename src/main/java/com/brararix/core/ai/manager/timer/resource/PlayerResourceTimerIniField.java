/*
 * Config keys for the resource timer, each pairing a key string with a default text value. They
 * name the left-hand resource type, the comparison operator and the right-hand number used by
 * PlayerResourceTimer.
 */
package com.brararix.core.ai.manager.timer.resource;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum PlayerResourceTimerIniField implements ConfigKey
{
    /**
     * PlayerResourceTimer.loadIni reads these keys straight from the params map and does not
     * consult the defaults here.
     */
    CONCRETE_RESOURCE_TYPE("left_hand_resource_type", "Gold", "config",
            AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
    OPERATOR("operator", "==", "config", AttributeType.LEAF_OPERATOR),

    VALUE("right_hand_value", "0", "config", AttributeType.LONG);

    private final String key;
    private final String defaultValue;

    PlayerResourceTimerIniField(final String key, final String defaultValue, final String section, final AttributeType attributeType)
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

/*
 * Enumerates the configuration keys that TileZRestriction reads, each with its key text and
 * default; every layer and NPC flag defaults to false. Only the key and the default are stored;
 * category and attribute type are accepted by the constructor and then dropped.
 */
package com.brararix.core.map.decorator.restriction.z;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum TileZRestrictionIniField implements ConfigKey
{
    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
    IS_BLOCKED_BY_NPC("isCheckNpc", "false", "Config", AttributeType.BOOLEAN),

    IS_SHALLOWER_OPEN("requireShallowerOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_SHALLOWER_WALL("requireShallowerWall", "false", "Wall", AttributeType.BOOLEAN),

    IS_DEEPER_OPEN("requireDeeperOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_DEEPER_WALL("requireDeeperWall", "false", "Wall", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Takes key, default, category and type from the shared restriction field, so the name setting
     * uses the same key and default as that field.
     */
    TileZRestrictionIniField(final StandardDecoratorRestrictionIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getCategory(), field.getValueType());
    }

    TileZRestrictionIniField(final String key, final String defaultForType, final String category, final AttributeType attributeType)
    {
        this.key = key;
        this.defaultValue = defaultForType;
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

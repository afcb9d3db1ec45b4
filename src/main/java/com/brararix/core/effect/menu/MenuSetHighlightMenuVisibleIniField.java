/*
 * Defines the configuration keys for an effect that sets a highlight menu's visibility, with each
 * constant supplying a key name and default string through ConfigKey. The name entry copies its
 * values from the shared tile effect field through the delegating constructor, while the
 * visibility entry declares its own values.
 */
package com.brararix.core.effect.menu;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MenuSetHighlightMenuVisibleIniField
implements ConfigKey
{

    /**
     * Takes its key and default from the shared tile effect name field, so this effect's name is
     * read the same way as that field.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * Boolean entry stored under the key is_make_visible, with the string "true" as its default.
     */
    IS_SET_VISIBLE(

        "is_make_visible",
        "true",
        "config",
        AttributeType.BOOLEAN
    ),
    ;

    private final String configKey;
    private final String defaultValue;

    MenuSetHighlightMenuVisibleIniField(final StandardTileEffectIniField field)
    {
        this(
            field.getKey(),
            field.getDefault(),
            field.getSection(),
            field.getValueType()
        );
    }

    /**
     * Keeps only the key and the default, which are the two values that getKey and getDefault
     * return.
     */
    MenuSetHighlightMenuVisibleIniField(final String configKey,
                                        final String defaultValue,
                                        final String section,
                                        final AttributeType type)
    {
        this.configKey = configKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return configKey;
    }

    @Override
    public String getDefault()
    {
        return defaultValue;
    }
}

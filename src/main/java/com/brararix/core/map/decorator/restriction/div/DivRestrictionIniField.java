/*
 * Lists the ini keys for the grid-spacing restriction with their default strings, copying the
 * standard name key so display names load the same way across restrictions.
 */
package com.brararix.core.map.decorator.restriction.div;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum DivRestrictionIniField implements ConfigKey {

    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
    /**
     * The default of 2 allows every second position on each axis.
     */
    ONLY_ALLOW_EVERY_X_TILES("allow_every_x_tiles", "2", "Div", AttributeType.INTEGER),
    /**
     * Defaults to false, so unless it is set the divisor applies to chunk coordinates from
     * GridPoint rather than to raw tile coordinates.
     */
    IS_USE_TILES("is_use_tile_coordinates", "false", "Div", AttributeType.BOOLEAN);

    private final String key;
    private final String defaultValue;

    DivRestrictionIniField(StandardDecoratorRestrictionIniField baseField) {
        this(baseField.getKey(), baseField.getDefault(), baseField.getCategory(), baseField.getValueType());
    }

    DivRestrictionIniField(String key, String defaultValue, String category, AttributeType type) {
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

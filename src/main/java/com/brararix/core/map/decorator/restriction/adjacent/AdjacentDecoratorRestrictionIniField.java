/*
 * Names the config keys read by AdjacentDecoratorRestriction: the restriction name, the required
 * decorator GUID, the invert flag and eight direction flags, each with its raw string key and
 * default. That class's configure reads the boolean flags with a literal false default rather than
 * getDefault, which agrees with the false defaults listed here, and reads the decorator value with
 * no default at all.
 */
package com.brararix.core.map.decorator.restriction.adjacent;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum AdjacentDecoratorRestrictionIniField implements ConfigKey {
    /**
     * Takes its key and default from the shared restriction-name field so the display name is read
     * under that shared key.
     */
    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),

    /**
     * Read under the key requiredDecorator; the value is compared with decorator GUIDs.
     */
    OTHER_DECORATOR_NAME(
            "requiredDecorator",
            "",
            "Config",
            AttributeType.DECORATOR_DEFINITION
    ),

    /**
     * Read under the key isInvert; when true the restriction forbids the decorator instead of
     * requiring it.
     */
    IS_REQUIRE_NOT_THERE(
            "isInvert",
            "false",
            "Config",
            AttributeType.BOOLEAN
    ),

    /**
     * Every direction entry defaults to false, so a config that sets none of them examines no
     * neighbours and allows placement.
     */
    LEFT_X(
            "left_x",
            "false",
            "Direction",
            AttributeType.BOOLEAN
    ),

    RIGHT_X(
            "right_x",
            "false",
            "Direction",
            AttributeType.BOOLEAN
    ),

    ABOVE_Y(
            "above_y",
            "false",
            "Direction",
            AttributeType.BOOLEAN
    ),

    BELOW_Y(
            "below_y",
            "false",
            "Direction",
            AttributeType.BOOLEAN
    ),

    ABOVE_LEFT_XY(
            "above_left_xy",
            "false",
            "Direction",
            AttributeType.BOOLEAN
    ),

    ABOVE_RIGHT_XY(
            "above_right_xy",
            "false",
            "Direction",
            AttributeType.BOOLEAN
    ),

    BELOW_LEFT_XY(
            "below_left_xy",
            "false",
            "Direction",
            AttributeType.BOOLEAN
    ),

    BELOW_RIGHT_XY(
            "below_right_xy",
            "false",
            "Direction",
            AttributeType.BOOLEAN
    );

    private final String key;
    private final String defaultValue;

    AdjacentDecoratorRestrictionIniField(StandardDecoratorRestrictionIniField restrictionName) {
        this(restrictionName.getKey(), restrictionName.getDefault(), restrictionName.getCategory(), restrictionName.getValueType());
    }

    /**
     * Only key and defaultValue are kept per constant.
     */
    AdjacentDecoratorRestrictionIniField(String key, String defaultValue, String category, AttributeType valueType) {
        // category/valueType are unused for this class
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

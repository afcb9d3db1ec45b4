/*
 * Names the config keys read by AdjacentDecoratorCountRestriction, pairing each raw string key
 * with the default that its configure method falls back to for the count and diagonal flag.
 */
package com.brararix.core.map.decorator.restriction.adjacent;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum AdjacentDecoratorCountRestrictionIniField implements ConfigKey {
    /**
     * Takes its key and default from the shared restriction-name field, so this restriction reads
     * its display name under that shared key.
     */
    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),

    /**
     * Default 1 means a single matching neighbour is enough.
     */
    NUMBER_REQUIRED(
            "requiredNumber",
            "1",
            "Config",
            AttributeType.INTEGER
    ),

    /**
     * Default true includes diagonals, giving eight neighbours to examine.
     */
    IS_CHECK_DIAGONALS(
            "is_check_diagonals",
            "true",
            "Config",
            AttributeType.BOOLEAN
    ),

    SPECIFIC_DECORATORS(
            "specific_decorators", "",
            "Matches",
            AttributeType.DECORATOR_ORDERED_LIST
    ),

    DECORATOR_TAGS(
            "decorator_tags", "",
            "Matches",
            AttributeType.DECORATOR_TAGS
    );

    private final String key;
    private final String defaultValue;

    AdjacentDecoratorCountRestrictionIniField(StandardDecoratorRestrictionIniField restrictionName) {
        this(restrictionName.getKey(), restrictionName.getDefault(), restrictionName.getCategory(), restrictionName.getValueType());
    }

    /**
     * Only key and defaultValue are kept per constant.
     */
    AdjacentDecoratorCountRestrictionIniField(String key, String defaultValue, String category, AttributeType valueType) {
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

/*
 * Names the configuration keys for the restriction that demands certain decorators, each with its
 * key text and default.
 */
package com.brararix.core.map.decorator.restriction.other;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum RequireOtherDecoratorIniField implements ConfigKey {
    /**
     * Reuses the shared name field's key and default.
     */
    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
    /**
     * Read by load and decoded into the set of GUIDs the tile must hold.
     */
    MUST_HAVE_THESE_DECORATORS("require_one_or_all_of_these", "", "Specific", AttributeType.DECORATOR_ORDERED_LIST),
    /**
     * The default text "false" means one match suffices; load passes its own literal false when
     * parsing this value.
     */
    IS_REQUIRE_ALL("is_require_all", "false", "Specific", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    RequireOtherDecoratorIniField(final StandardDecoratorRestrictionIniField e) {
        this(e.getKey(), e.getDefault(), e.getCategory(), e.getValueType());
    }

    RequireOtherDecoratorIniField(final String key, final String defaultValue, String ignoredCategory, AttributeType ignoredType) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getDefault() {
        return this.defaultValue;
    }
}

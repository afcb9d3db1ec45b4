/*
 * Lists the configuration keys for the restriction that forbids specific decorators, each carrying
 * its key text and default.
 */
package com.brararix.core.map.decorator.restriction.other;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum NoSpecificDecoratorIniField implements ConfigKey {
    /**
     * Takes key and default from the shared name field, so every restriction reads its name under
     * the same key.
     */
    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
    /**
     * The restriction's load reads this key's value and matches the decoded entries against each
     * decorator's GUID.
     */
    NOT_THESE_DECORATORS("fail_if_these_are_there", "", "NoSpecific", AttributeType.DECORATOR_ORDERED_LIST),
    ;

    private final String key;
    private final String defaultValue;

    NoSpecificDecoratorIniField(final StandardDecoratorRestrictionIniField e) {
        this(e.getKey(), e.getDefault(), e.getCategory(), e.getValueType());
    }

    NoSpecificDecoratorIniField(final String key, final String defaultValue, String ignoredCategory, AttributeType ignoredType) {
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

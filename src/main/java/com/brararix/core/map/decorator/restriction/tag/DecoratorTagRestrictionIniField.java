/*
 * Declares the configuration keys for the tag restriction, each carrying the key text and the
 * default the restriction falls back to when parsing its mode flags.
 */
package com.brararix.core.map.decorator.restriction.tag;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum DecoratorTagRestrictionIniField implements ConfigKey {
    /**
     * Shares key and default with the standard name field.
     */
    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
    /**
     * Decoded by load into the ordered tag list tested against each decorator.
     */
    TAGS("tags", "", "Tags", AttributeType.DECORATOR_TAGS),
    IS_REQUIRE_ALL("require_all", "false", "Specific", AttributeType.BOOLEAN),
    IS_REQUIRE_ONE("is_require_one", "false", "Specific", AttributeType.BOOLEAN),
    /**
     * The only flag defaulting to true, so an unconfigured restriction rejects tiles whose
     * decorators carry any listed tag.
     */
    IS_REQUIRE_NONE("is_require_none", "true", "Specific", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    DecoratorTagRestrictionIniField(final StandardDecoratorRestrictionIniField e) {
        this(e.getKey(), e.getDefault(), e.getCategory(), e.getValueType());
    }

    DecoratorTagRestrictionIniField(final String key, final String defaultValue, String ignoredCategory, AttributeType ignoredType) {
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

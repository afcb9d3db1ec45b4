/*
 * Lists the ini keys for the per-chunk count restriction with their default strings, copying the
 * standard name field so its key matches the other restrictions.
 */
package com.brararix.core.map.decorator.restriction.count;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum LimitPerChunkRestrictionIniField implements ConfigKey {

    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
    /**
     * load reads this key with map.get alone, so this empty default is not applied there; only
     * MAX_PER_CHUNK goes through the fallback parser.
     */
    LIMITER("thing_to_count", "", "Count", AttributeType.DECORATOR_DEFINITION),
    MAX_PER_CHUNK("max_per_chunk", "1", "Count", AttributeType.INTEGER);

    private final String key;
    private final String defaultValue;

    LimitPerChunkRestrictionIniField(StandardDecoratorRestrictionIniField baseField) {
        this(baseField.getKey(), baseField.getDefault(), baseField.getCategory(), baseField.getValueType());
    }

    LimitPerChunkRestrictionIniField(String key, String defaultValue, String category, AttributeType type) {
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

/*
 * Lists the ini keys the chance restriction reads, each with the default string used when the key
 * is absent from the loaded values.
 */
package com.brararix.core.map.decorator.restriction.chance;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum ChanceRestrictionIniField implements ConfigKey {

    /**
     * Copies the key and default from the shared standard name field, so every restriction reads
     * its display name under the same key.
     */
    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
    /**
     * The default "1" parses to 1.0, which allows every draw.
     */
    CHANCE("chance_to_allow", "1", "Chance", AttributeType.PERCENT);

    private final String key;
    private final String defaultValue;

    ChanceRestrictionIniField(StandardDecoratorRestrictionIniField baseField) {
        this(baseField.getKey(), baseField.getDefault(), baseField.getCategory(), baseField.getValueType());
    }

    ChanceRestrictionIniField(String key, String defaultValue, String category, AttributeType type) {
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

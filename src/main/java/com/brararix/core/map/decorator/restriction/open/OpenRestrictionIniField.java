/*
 * Lists every ini key OpenRestriction reads, each with its default string. The name field copies
 * the standard restriction key and default so it matches the other restrictions.
 */
package com.brararix.core.map.decorator.restriction.open;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum OpenRestrictionIniField implements ConfigKey {

    RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),
    /**
     * These keys are camelCase, so ini files must use these exact spellings. Decoration checks
     * default to on and NPC checks to off.
     */
    IS_CHECK_DECORATORS("isCheckDecorators", "true", "Open", AttributeType.BOOLEAN),
    IS_CHECK_NPCS("isCheckNpcs", "false", "Open", AttributeType.BOOLEAN),
    /**
     * All eight direction flags default to false, so a restriction that sets none of them checks
     * no neighbour and allows every position.
     */
    IS_LEFT_OPEN("isLeftOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_RIGHT_OPEN("isRightOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_TOP_OPEN("isTopOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_BOTTOM_OPEN("isBottomOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_TOP_LEFT_OPEN("isTopLeftOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_BOTTOM_LEFT_OPEN("isBottomLeftOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_TOP_RIGHT_OPEN("isTopRightOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_BOTTOM_RIGHT_OPEN("isBottomRightOpen", "false", "Open", AttributeType.BOOLEAN),
    IS_INVERT("isInvert", "false", "Open", AttributeType.BOOLEAN);

    private final String key;
    private final String defaultValue;

    OpenRestrictionIniField(StandardDecoratorRestrictionIniField baseField) {
        this(baseField.getKey(), baseField.getDefault(), baseField.getCategory(), baseField.getValueType());
    }

    /**
     * Category and type are accepted by this constructor, but only the key and default are stored.
     */
    OpenRestrictionIniField(String key, String defaultValue, String category, AttributeType type) {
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

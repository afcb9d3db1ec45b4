/*
 * Names the configuration keys and default strings read by the ground-item removal effect,
 * exposing each through ConfigKey.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemRemoveIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    IS_RUN_IN_TARGET("is_run_in_target_tile",
            "false", "config", AttributeType.BOOLEAN),
    IS_REMOVE_ALL("is_remove_all_matches",
            "false", "config", AttributeType.BOOLEAN),
    /**
     * ItemRemoveEffect falls back to the declared default only for the four boolean keys;
     * ITEM_TAGS and SPECIFIC_ITEM are read raw, so their empty defaults are never substituted for
     * missing values.
     */
    ITEM_TAGS("item_tags", "", "search", AttributeType.ITEM_TAGS),
    IS_USE_FIND_ITEM("use_find_item", "false", "search", AttributeType.BOOLEAN),
    IS_ANY_ITEM("use_any_item", "false", "search", AttributeType.BOOLEAN),
    SPECIFIC_ITEM("specific_item", "", "search", AttributeType.ITEM_DEFINITION_GUID),
    ;

    private final String iniKey;
    private final String defaultValue;

    /**
     * Takes key, default, section and value type from the shared effect-name field.
     */
    ItemRemoveIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Stores the key and default returned by getKey and getDefault.
     */
    ItemRemoveIniField(final String iniKey, final String defaultValue,
                       final String section, final AttributeType itemTags) {
        this.iniKey = iniKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return this.iniKey;
    }

    @Override
    public String getDefault() {
        return this.defaultValue;
    }
}

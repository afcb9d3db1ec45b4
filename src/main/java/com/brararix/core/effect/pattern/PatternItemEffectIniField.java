/*
 * Declares the config keys and string defaults for the item pattern effect; loadParams parses both
 * booleans against these defaults. TILE_EFFECT_NAME takes the key and default of the shared
 * standard field.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternItemEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN),
    /**
     * The empty default goes straight to AttackPattern.findPattern; a null result ends as
     * SINGLE_TILE in applyDirectional.
     */
    ITEM_PATTERN("item_pattern", "", "optional", AttributeType.ITEM_PATTERN),
    /**
     * With true, the hand-held items decide the pattern and item_pattern is ignored.
     */
    IS_USE_LARGEST_EQUIPPED("is_use_largest_equipped_pattern", "true", "optional", AttributeType.BOOLEAN),
    /**
     * On each pattern tile, the effects in this list run before the events from event_list are
     * scheduled.
     */
    EFFECT_LIST("effect_list", "", "run", AttributeType.EFFECT_LIST_ORDERABLE),
    EVENT_LIST("event_list", "", "run", AttributeType.EVENT_LIST),
    ;

    private final String key;
    private final String def;

    PatternItemEffectIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    PatternItemEffectIniField(String key, String def, String set, AttributeType type) {
        this.key = key;
        this.def = def;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return def;
    }
}

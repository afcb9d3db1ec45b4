/*
 * Config keys, sections, value types and defaults for ResourceTempAddEffect, whose loadParams
 * passes each getDefault as the fallback when parsing.
 */
package com.brararix.core.effect.resource;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** Adds or subtract a modifier for an existing stat. */
public enum ResourceTempAddIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The empty default makes loadParams log an error and generate a random key.
     */
    MODIFIER_KEY      (      "modifier_key"  ,    "", "config"  , AttributeType.STRING),
    /**
     * Setting this false removes the modifier instead of adding one.
     */
    IS_ADD      (      "is_add_effect"  ,    "true", "config"  , AttributeType.BOOLEAN),
    /**
     * True applies the effect to the player's tile rather than the action tile.
     */
    IS_REVERSED  (      "is_reversed"  ,    "false", "config"  , AttributeType.BOOLEAN),
// these scale the modifier value by the player's or the host's level
    PLAYER_LEVEL_MULTIPLIER  (      "player_level_multiplier"  , "0", "level"  , AttributeType.PERCENT),
    /**
     * Host means the character found on the targeted tile; values of 0 or less turn scaling off.
     */
    HOST_LEVEL_MULTIPLIER  (      "host_level_multiplier"  ,    "0", "level"  , AttributeType.PERCENT),
    // the actual resource being modified
    RESOURCE  (      "resource"  , "", "resource", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
    AMOUNT  (      "fixed_value"  ,    "0", "resource_fixed"  , AttributeType.DOUBLE),
    /**
     * Ignored for built-in stats that are not percent types.
     */
    PERCENT_OF_MAX      (      "percent_of_max"  , "0", "resource_percent"  , AttributeType.PERCENT),
    PERCENT_OF_CURRENT      (      "percent_of_current"  ,    "0", "resource_percent"  , AttributeType.PERCENT),
    /**
     * Negates the computed amount before it is stored.
     */
    IS_SUBTRACT      (      "subtract_from_resource"  , "false", "resource"  , AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    ResourceTempAddIniField(StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    /**
     * Only key and default are stored; section and type go unused here.
     */
    ResourceTempAddIniField(String key, String defaultValue, String section, AttributeType type) {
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

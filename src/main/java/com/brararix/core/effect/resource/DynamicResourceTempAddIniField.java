/*
 * Lists the configuration keys read by DynamicResourceTempAddEffect, with key text and default for
 * each. With nothing configured the effect adds rather than removes and acts on the caster. It
 * then applies no level scaling, a zero fixed amount, no percent share and no subtraction.
 */
package com.brararix.core.effect.resource;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DynamicResourceTempAddIniField implements ConfigKey {

  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  /**
   * The empty default makes the effect generate a random key on load, so removal needs an explicit
   * shared key here.
   */
  MODIFIER_KEY("modifier_key", "", "config", AttributeType.STRING),


  IS_ADD("is_add_effect", "true", "config", AttributeType.BOOLEAN),
  IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN),

  /**
   * Level multipliers are fractions applied per level, and only values above 0 have any effect.
   */
  PLAYER_LEVEL_MULTIPLIER("player_level_multiplier", "0", "level", AttributeType.PERCENT),
  HOST_LEVEL_MULTIPLIER("host_level_multiplier", "0", "level", AttributeType.PERCENT),

  RESOURCE("resource", "", "resource", AttributeType.DYNAMIC_RESOURCE_TYPE_WITH_CUSTOM),
  AMOUNT("fixed_value", "0", "resource_fixed", AttributeType.DOUBLE),
  PERCENT_OF_CURRENT("percent_of_current", "0", "resource_percent", AttributeType.PERCENT),
  IS_SUBTRACT("subtract_from_resource", "false", "resource", AttributeType.BOOLEAN),
  ;

  private final String key;

  @Override
  public String getKey() {
    return key;
  }

  private final String defaultValue;

  @Override
  public String getDefault() {
    return defaultValue;
  }

  DynamicResourceTempAddIniField(StandardTileEffectIniField standardField) {
    this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
  }

  DynamicResourceTempAddIniField(String key, String defaultValue, String section, AttributeType valueType) {
    this.key = key;
    this.defaultValue = defaultValue;
  }
}

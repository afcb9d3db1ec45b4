/*
 * Lists the configuration keys read by ResourceAddEffect, with key text and default for each
 * entry. Each lump and percent pair bounds a random amount: the plain-named key is the minimum and
 * the max_ key the upper end. A zero upper end disables randomizing.
 */
package com.brararix.core.effect.resource;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ResourceAddEffectIniField implements ConfigKey {

  /**
   * Reuses the shared tile effect name entry so it matches other effects.
   */
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  RESOURCE_TYPE("resource_type", "", "config", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
  MIN_LUMP_AMOUNT("lump_amount", "0", "config", AttributeType.LONG),
  MAX_LUMP_AMOUNT("max_lump_amount", "0", "config", AttributeType.LONG),
  /**
   * The 0.0 default turns the percent part off entirely, whatever the maximum percent is.
   */
  MIN_PERCENT_AMOUNT("percent_amount", "0.0", "config", AttributeType.PERCENT),
  MAX_PERCENT_AMOUNT("max_percent_amount", "0.0", "config", AttributeType.PERCENT),
  IS_ADD_TO_MAXIMUM("is_add_to_maximum", "false", "config", AttributeType.BOOLEAN),
  IS_SHOW_FLOATING_TEXT("is_show_floating_text", "true", "config", AttributeType.BOOLEAN),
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

  /**
   * Delegates to the full constructor with every attribute of the standard field.
   */
  ResourceAddEffectIniField(StandardTileEffectIniField standardField) {
    this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
  }

  ResourceAddEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
    this.key = key;
    this.defaultValue = defaultValue;
  }
}

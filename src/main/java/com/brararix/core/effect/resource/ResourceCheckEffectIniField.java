/*
 * Lists the configuration keys read by ResourceCheckEffect, each with its key text and default.
 * Entries in the check section describe the comparison, while the config entries name the event
 * and effect to fire on either outcome. Blank defaults mean nothing fires for that outcome.
 */
package com.brararix.core.effect.resource;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ResourceCheckEffectIniField implements ConfigKey {

  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  RESOURCE_TYPE("a_resource_type", "", "check", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
  /**
   * The operator is stored as its symbol text, such as ==, and converted by
   * ComparisonOperator.fromSymbol when loaded.
   */
  OPERATOR("operator", "==", "check", AttributeType.LEAF_OPERATOR),
  AMOUNT("value", "0", "check", AttributeType.LONG),
  IF_TRUE_EVENT("if_true_event", "", "config", AttributeType.EVENT_GUID),
  IF_FALSE_EVENT("if_false_event", "", "config", AttributeType.EVENT_GUID),
  IF_TRUE_EFFECT("if_true_effect", "", "config", AttributeType.EFFECT_GUID),
  IF_FALSE_EFFECT("if_false_effect", "", "config", AttributeType.EFFECT_GUID),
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
   * Copies all four attributes from the shared standard field so the name entry matches the other
   * effects.
   */
  ResourceCheckEffectIniField(StandardTileEffectIniField standardField) {
    this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
  }

  ResourceCheckEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
    this.key = key;
    this.defaultValue = defaultValue;
  }
}

/*
 * Config keys for DecoratorAddIfRestrictionEffect: how the decorator is chosen, whether duplicates
 * are skipped, and where placement starts and searches.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorAddIfRestrictionIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

  /**
   * When empty, DECORATOR_TAGS drives a random pick instead.
   */
  DECORATOR_GUID("specific_decorator", "", "decorator", AttributeType.DECORATOR_DEFINITION),
  DECORATOR_TAGS("tags_for_decorator", "", "decorator", AttributeType.DECORATOR_TAGS),

  /**
   * Defaults to true, so a duplicate guid at the tile blocks the add unless this is turned off.
   */
  IGNORE_IF_ALREADY_THERE("dont_add_if_already_exists", "true", "config", AttributeType.BOOLEAN),

  /**
   * True starts from the target tile rather than the origin.
   */
  IS_REVERSED("is_run_in_target", "false", "config", AttributeType.BOOLEAN),
  PATHABLE_TILE_RANGE("pathable_tile_range", "0", "config", AttributeType.DOUBLE), // 0 or less adds at the start tile, otherwise searches within this range

  ;

  private final String key;
  private final String defaultValue;

  DecoratorAddIfRestrictionIniField(StandardTileEffectIniField field) {
    this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
  }

  DecoratorAddIfRestrictionIniField(String key, String defaultValue, String section, AttributeType valueType) {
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

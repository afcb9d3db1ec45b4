/*
 * Lists the config keys and string defaults that DealMagicDamageEffect.loadParams reads.
 * TILE_EFFECT_NAME takes its key and default from the shared standard field.
 */
package com.brararix.core.effect.damage;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DealMagicDamageEffectIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  /**
   * Defaults 0 and 1 give a roll of 0 or 1 when neither bound is configured.
   */
  MIN_AMOUNT("min_amount", "0", "damage", AttributeType.LONG),
  MAX_AMOUNT("max_amount", "1", "damage", AttributeType.LONG),
  PER_LEVEL_MULT("per_level_mult", "0", "damage", AttributeType.PERCENT),
  IS_IGNORE_RESISTS("is_ignore_resists", "false", "damage", AttributeType.BOOLEAN),
  IS_REQUIRE_LINE_OF_SIGHT("is_require_line_of_sight", "false", "damage", AttributeType.BOOLEAN),
  LOG_DAMAGE_NAME("source_name_in_log", "", "damage", AttributeType.STRING_CLEAN),
  NO_DAMAGE_FLAG("no_damage_with_flag", "", "immune", AttributeType.CHARACTER_FLAG_WITH_CUSTOM)
  ;

  private final String key;
  private final String defaultValue;

  DealMagicDamageEffectIniField(StandardTileEffectIniField field) {
    this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
  }

  /**
   * Only the key and default are kept; getKey and getDefault return them for lookups in the params
   * map.
   */
  DealMagicDamageEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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

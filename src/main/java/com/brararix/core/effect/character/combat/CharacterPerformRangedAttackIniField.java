/*
 * Lists the configuration keys and their default string values for the ranged attack effect;
 * loadParams in the effect reads IS_SPEND_TURN_COST through getKey and getDefault.
 */
package com.brararix.core.effect.character.combat;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterPerformRangedAttackIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  IS_SPEND_TURN_COST("is_spend_turn_cost", "true", "config", AttributeType.BOOLEAN);

  /**
   * Copies key, default, section and value type from the standard field, so TILE_EFFECT_NAME uses
   * the same key and default as StandardTileEffectIniField.
   */
  CharacterPerformRangedAttackIniField(final StandardTileEffectIniField field) {
    this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
  }
  
  CharacterPerformRangedAttackIniField(final String key, final String defaultVal, final String section, final AttributeType valueType) {
    this.key = key;
    this.defaultValue = defaultVal;
  }

  private final String key;
  private final String defaultValue;

  @Override
  public String getKey() {
    return this.key;
  }

  @Override
  public String getDefault() {
    return this.defaultValue;
  }
}

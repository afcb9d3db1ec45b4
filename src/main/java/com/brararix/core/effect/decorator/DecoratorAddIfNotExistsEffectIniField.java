/*
 * Config keys for DecoratorAddIfNotExistsEffect: the shared effect name and the decorator to
 * place.
 */
package com.brararix.core.effect.decorator;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorAddIfNotExistsEffectIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

  /**
   * Its value is passed to getByName and also compared with decorator guids; the default is empty.
   */
  DECORATOR_GUID("decorator_name", "", "config", AttributeType.DECORATOR_DEFINITION)
  ;

  private final String key;
  private final String defaultValue;

  DecoratorAddIfNotExistsEffectIniField(StandardTileEffectIniField field) {
    this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
  }

  DecoratorAddIfNotExistsEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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

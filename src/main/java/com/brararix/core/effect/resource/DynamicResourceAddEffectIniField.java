/*
 * Names the configuration keys that DynamicResourceAddEffect reads, each with its key text and the
 * default returned by getDefault; the first constant reuses the shared tile effect name entry.
 */
package com.brararix.core.effect.resource;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DynamicResourceAddEffectIniField implements ConfigKey {

  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  RESOURCE_NAME("resource_name", "", "config", AttributeType.DYNAMIC_RESOURCE_TYPE_WITH_CUSTOM),
  AMOUNT("amount", "0", "config", AttributeType.DOUBLE),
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
   * Copies key, default, section and type from the shared standard field, so the name entry
   * matches across effects.
   */
  DynamicResourceAddEffectIniField(StandardTileEffectIniField standardField) {
    this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
  }

  DynamicResourceAddEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
    this.key = key;
    this.defaultValue = defaultValue;
  }
}

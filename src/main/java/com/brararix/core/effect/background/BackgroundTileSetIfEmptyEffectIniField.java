/*
 * Config keys for the set-if-empty effect: the shared effect-name entry and one tile GUID that
 * defaults to empty. Each entry keeps only its key and default string, and its section and
 * attribute type are ignored.
 */
package com.brararix.core.effect.background;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum BackgroundTileSetIfEmptyEffectIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  TILE_TO_SET("tile_to_set", "", "config",
      AttributeType.TILE_DEFINITION_GUID),

  ;
  private final String key;
  private final String defaultValue;

  /**
   * Takes key, default, section and type from the shared standard field.
   */
  BackgroundTileSetIfEmptyEffectIniField(StandardTileEffectIniField field) {
    this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
  }

  /**
   * The section and type are accepted but not stored.
   */
  BackgroundTileSetIfEmptyEffectIniField(String key, String defaultValue, String section, AttributeType type) {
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

/*
 * Config keys for the tile-set placement effect: the shared effect-name entry, the tile-set GUID
 * (default empty), is_floor (default "true") and is_reversed (default "false"). The flag defaults
 * are strings that the effect's loadParams parses as fallbacks. Only the key and default are
 * stored per entry.
 */
package com.brararix.core.effect.background;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum BackgroundTileSetSetIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  TILE_SET("tile_set", "", "config", AttributeType.TILE_SET_GUID),
  IS_FLOOR("is_floor", "true", "config", AttributeType.BOOLEAN),
  IS_REVERSED("is_reversed", "false", "config",
      AttributeType.BOOLEAN),
  ;

  private final String key;
  private final String defaultValue;

  /**
   * Reuses the shared standard field's key, default, section and type.
   */
  BackgroundTileSetSetIniField(StandardTileEffectIniField field) {
    this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
  }

  /**
   * The section and type are accepted but not kept.
   */
  BackgroundTileSetSetIniField(String key, String defaultValue, String section, AttributeType type) {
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

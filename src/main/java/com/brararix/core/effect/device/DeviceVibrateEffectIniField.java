package com.brararix.core.effect.device;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Defines configurable fields for device vibrate effects.
 *
 * This enum provides field definitions with default values and metadata for vibrate effects.
 */
public enum DeviceVibrateEffectIniField implements ConfigKey {
  /**
   * Reuses the standard field so the name key matches the one the base loader reads.
   */
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  DURATION_MS("duration_ms", "100", "config", AttributeType.LONG),
  AMPLITUDE("amplitude", "120", "config", AttributeType.INTEGER);

  private final String key;
  private final String defaultValue;

  /**
   * Constructs a field from a standard tile effect field.
   *
   * @param base the base field definition
   */
  DeviceVibrateEffectIniField(StandardTileEffectIniField base) {
    this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType());
  }

  /**
   * Constructs a new DeviceVibrateEffectIniField with the specified parameters.
   *
   * @param key the INI key for this field
   * @param defaultValue the default value for this field
   * @param category the category/section in the INI file
   * @param valueType the expected value type for this field
   */
  DeviceVibrateEffectIniField(String key, String defaultValue, String category, AttributeType valueType) {
    this.key = key;
    this.defaultValue = defaultValue;
  }

  /**
   * Returns the INI key for this field.
   * 
   * @return the field key
   */
  @Override
  public String getKey() {
    return this.key;
  }
  
  /**
   * Returns the default value for this field.
   * 
   * @return the field default value
   */
  @Override
  public String getDefault() {
    return this.defaultValue;
  }
}

package com.brararix.core.effect.direction;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Defines configurable fields for forward direction effects.
 *
 * This enum provides field definitions with default values and metadata for forward direction
 * effect configurations.
 */
public enum ForwardDirectionEffectIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  /**
   * When false, effects and events run from the target tile toward the forward tile.
   */
  IS_TARGET_TO_SOURCE("is_target_to_source", "false", "config", AttributeType.BOOLEAN),
  EFFECT_TO_RUN("effect_to_run", "", "config", AttributeType.EFFECT_GUID),
  /**
   * Events are typed as event identifiers, and effects as effect identifiers.
   */
  EVENT_TO_RUN("event_to_run", "", "config", AttributeType.EVENT_GUID);

  private final String key;
  private final String defaultValue;

  /**
   * Constructs a field from a standard tile effect field.
   *
   * @param base the base field definition
   */
  ForwardDirectionEffectIniField(StandardTileEffectIniField base) {
    this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType());
  }

  /**
   * Constructs a new ForwardDirectionEffectIniField with the specified parameters.
   *
   * @param key the INI key for this field
   * @param defaultValue the default value for this field
   * @param category the category/section in the INI file
   * @param valueType the expected value type for this field
   */
  ForwardDirectionEffectIniField(String key, String defaultValue, String category, AttributeType valueType) {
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

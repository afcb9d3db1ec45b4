package com.brararix.core.effect.direction;

import app.geometry.Direction;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Defines configurable fields for directional effects.
 *
 * This enum provides field definitions with default values and metadata for directional effect
 * configurations.
 */
public enum DirectionalEffectIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  /**
   * Non-directional fields carry a null direction, and loadParams skips those.
   */
  IS_SOURCE_TO_TARGET("is_source_to_target", "true", "config", AttributeType.BOOLEAN, null),
  /**
   * The effect and event fields both cover the same eight directions. Each direction occurs
   * exactly once per category, so every lookup finds at most one entry.
   */
  ABOVE_Y_EFFECT("above_y_effect", "", "effects", AttributeType.EFFECT_GUID, Direction.ABOVE_Y),
  BELOW_Y_EFFECT("below_y_effect", "", "effects", AttributeType.EFFECT_GUID, Direction.BELOW_Y),
  LEFT_X_EFFECT("left_x_effect", "", "effects", AttributeType.EFFECT_GUID, Direction.LEFT_X),
  RIGHT_X_EFFECT("right_x_effect", "", "effects", AttributeType.EFFECT_GUID, Direction.RIGHT_X),
  ABOVE_LEFT_YX_EFFECT("above_left_yx_effect", "", "effects", AttributeType.EFFECT_GUID, Direction.ABOVE_LEFT_XY),
  BELOW_LEFT_YX_EFFECT("below_left_yx_effect", "", "effects", AttributeType.EFFECT_GUID, Direction.BELOW_LEFT_XY),
  ABOVE_RIGHT_YX_EFFECT("above_right_yx_effect", "", "effects", AttributeType.EFFECT_GUID, Direction.ABOVE_RIGHT_XY),
  BELOW_RIGHT_YX_EFFECT("below_right_yx_effect", "", "effects", AttributeType.EFFECT_GUID, Direction.BELOW_RIGHT_XY),
  /**
   * The "events" category sends these values to the event map. Any other category counts as an
   * effect.
   */
  ABOVE_Y_EVENT("above_y_event", "", "events", AttributeType.EFFECT_GUID, Direction.ABOVE_Y),
  BELOW_Y_EVENT("below_y_event", "", "events", AttributeType.EFFECT_GUID, Direction.BELOW_Y),
  LEFT_X_EVENT("left_x_event", "", "events", AttributeType.EFFECT_GUID, Direction.LEFT_X),
  RIGHT_X_EVENT("right_x_event", "", "events", AttributeType.EFFECT_GUID, Direction.RIGHT_X),
  ABOVE_LEFT_YX_EVENT("above_left_yx_event", "", "events", AttributeType.EFFECT_GUID, Direction.ABOVE_LEFT_XY),
  BELOW_LEFT_YX_EVENT("below_left_yx_event", "", "events", AttributeType.EFFECT_GUID, Direction.BELOW_LEFT_XY),
  ABOVE_RIGHT_YX_EVENT("above_right_yx_event", "", "events", AttributeType.EFFECT_GUID, Direction.ABOVE_RIGHT_XY),
  BELOW_RIGHT_YX_EVENT("below_right_yx_event", "", "events", AttributeType.EFFECT_GUID, Direction.BELOW_RIGHT_XY);

  private final String key;
  private final Direction direction;
  private final String defaultValue;
  private final String category;

  /**
   * Constructs a field from a standard tile effect field.
   *
   * @param base the base field definition
   */
  DirectionalEffectIniField(StandardTileEffectIniField base) {
    this(base.getKey(), base.getDefault(), base.getSection(), base.getValueType(), null);
  }

  /**
   * Constructs a new DirectionalEffectIniField with the specified parameters.
   *
   * @param key the INI key for this field
   * @param defaultValue the default value for this field
   * @param category the category/section in the INI file
   * @param valueType the expected value type for this field
   * @param direction the direction associated with this field
   */
  DirectionalEffectIniField(String key, String defaultValue, String category, AttributeType valueType, Direction direction) {
    this.key = key;
    this.category = category;
    this.defaultValue = defaultValue;
    this.direction = direction;
  }

  /**
   * Returns the category string for event-related fields.
   *
   * @return the events category identifier
   */
  public static String getEventsCategory() {
    return "events";
  }

  /**
   * Returns the configuration key for this field.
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
  
  /**
   * Returns the direction associated with this field.
   * 
   * @return the associated direction, or null if not direction-based
   */
  public Direction getDirection() {
    return this.direction;
  }

  /**
   * Returns the category/section this field belongs to.
   * 
   * @return the category string
   */
  public String getCategory() {
    return this.category;
  }
}

/*
 * Lists the ini keys for the surrounding-wall restriction: one name key, a wall count with four
 * comparison switches, and eight switches that each demand a wall on one neighbouring side. These
 * switches fill the comparison flags and the required-direction set when the restriction loads.
 */
package com.brararix.core.map.decorator.restriction.wall;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum SurroundingWallRestrictionIniField implements ConfigKey
{
  /**
   * Takes its key and default from the shared standard name field.
   */
  RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),

  // Wall Count Rules
  NUMBER_OF_WALLS("NumberOfWallTiles", "0", "Walls", AttributeType.INTEGER),
  /**
   * All four switches default to false and the count defaults to 0, so an unedited restriction
   * enables no comparison and fails every tile.
   */
  IS_GREATER_THAN("IsGreaterThanWallCountRequired", "false", "Walls", AttributeType.BOOLEAN),
  IS_LESS_THAN("IsLessThanWallCountRequired", "false", "Walls", AttributeType.BOOLEAN),
  IS_GREATER_THAN_OR_EQUAL("IsGreaterOrEqualThanWallCountRequired", "false", "Walls", AttributeType.BOOLEAN),
  IS_LESS_THAN_OR_EQUAL("IsLessThanOrEqualWallCountRequired", "false", "Walls", AttributeType.BOOLEAN),

  // Specific Wall Requirements
  ABOVE_Y("RequireWallAbove", "false", "Specific", AttributeType.BOOLEAN),
  /**
   * Each switch maps to the Direction constant of the same name when the restriction loads its
   * fields.
   */
  BELOW_Y("RequireWallBelow", "false", "Specific", AttributeType.BOOLEAN),
  LEFT_X("RequireWallLeft", "false", "Specific", AttributeType.BOOLEAN),
  RIGHT_X("RequireWallRight", "false", "Specific", AttributeType.BOOLEAN),

  ABOVE_LEFT_XY("RequireWallAboveLeft", "false", "Specific", AttributeType.BOOLEAN),
  ABOVE_RIGHT_XY("RequireWallAboveRight", "false", "Specific", AttributeType.BOOLEAN),
  BELOW_LEFT_XY("RequireWallBelowLeft", "false", "Specific", AttributeType.BOOLEAN),
  BELOW_RIGHT_XY("RequireWallBelowRight", "false", "Specific", AttributeType.BOOLEAN);

  private final String key;
  private final String defaultValue;

  SurroundingWallRestrictionIniField(StandardDecoratorRestrictionIniField iniField)
  {
    this(iniField.getKey(), iniField.getDefault(), iniField.getCategory(), iniField.getValueType());
  }

  /**
   * Only key and defaultValue are stored; category and valueType are accepted and not kept.
   */
  SurroundingWallRestrictionIniField(String key, String defaultValue, String category, AttributeType valueType)
  {
    this.key = key;
    this.defaultValue = defaultValue;
  }

  @Override
  public String getKey()
  {
    return key;
  }

  @Override
  public String getDefault()
  {
    return defaultValue;
  }
}

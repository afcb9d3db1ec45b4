/*
 * Lists the ini keys that configure the source-tile restriction, each with a default value that
 * ConfigLookup can fall back on. By default only the decorator check is on.
 */
package com.brararix.core.map.decorator.restriction.wall;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

public enum SourceTileRestrictionIniField implements ConfigKey
{
  /**
   * Takes its key and default from the shared standard name field, so every restriction reads its
   * name the same way.
   */
  RESTRICTION_NAME(StandardDecoratorRestrictionIniField.RESTRICTION_NAME),

  IS_CHECK_DECORATORS("isCheckDecorators", "true", "Open", AttributeType.BOOLEAN),
  IS_CHECK_NPCS("isCheckNpcs", "false", "Open", AttributeType.BOOLEAN),

  REQUIRE_WALKABLE("isRequireWalkable", "false", "Require", AttributeType.BOOLEAN),
  REQUIRE_NOT_WALKABLE("isRequireNOTWalkable", "false", "Require", AttributeType.BOOLEAN);

  private final String key;
  private final String defaultValue;

  SourceTileRestrictionIniField(StandardDecoratorRestrictionIniField iniField)
  {
    this(iniField.getKey(), iniField.getDefault(), iniField.getCategory(), iniField.getValueType());
  }

  /**
   * category and valueType are accepted so each entry can list them, but only key and defaultValue
   * are stored.
   */
  SourceTileRestrictionIniField(String key, String defaultValue, String category, AttributeType valueType)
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

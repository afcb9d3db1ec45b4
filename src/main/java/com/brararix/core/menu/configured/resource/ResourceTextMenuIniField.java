/*
 * Declares the configuration keys for the resource text menu with their default strings, which
 * ResourceTextMenuDefinition reads through getKey and getDefault. The constructor keeps only the
 * key and the default, dropping the section and attribute type. toString returns the key.
 */
package com.brararix.core.menu.configured.resource;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum ResourceTextMenuIniField implements ConfigKey {

  DEFINITION_NAME("def_name", "", "config", AttributeType.STRING),
  ENGINE_MODE("game_play_mode", "game_play", "config", AttributeType.ENGINE_MODE),
  IS_ALWAYS_VISIBLE("is_always_visible", "true", "config", AttributeType.BOOLEAN),

  EVENT_ON_CLICK("event_on_click", "", "config", AttributeType.EVENT_GUID),

  /**
   * The bounds and aspect entries share keys and defaults with ToggleMuteMenuIniField but are
   * declared in another order; the order only affects values() and ordinal().
   */
  PORTRAIT_MIN_X("portrait_min_x", "-1","Portrait Min", AttributeType.FLOAT),
  PORTRAIT_MAX_X("portrait_max_x", "1","Portrait Max", AttributeType.FLOAT),
  PORTRAIT_LOCK_X("portrait_maintain_aspect_keep_x", "false", "Portrait Aspect", AttributeType.BOOLEAN),
  PORTRAIT_LOCK_Y("portrait_maintain_aspect_keep_y", "false", "Portrait Aspect", AttributeType.BOOLEAN),

  LANDSCAPE_LOCK_X("landscape_maintain_x_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),
  LANDSCAPE_LOCK_Y("landscape_maintain_y_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),

  PORTRAIT_MIN_Y("portrait_min_y", "-1", "Portrait Min", AttributeType.FLOAT),
  PORTRAIT_MAX_Y("portrait_max_y", "1", "Portrait Max", AttributeType.FLOAT),

  LANDSCAPE_MIN_X("landscape_min_x", "-1", "Landscape Min", AttributeType.FLOAT),
  LANDSCAPE_MAX_X("landscape_max_x", "1", "Landscape Max", AttributeType.FLOAT),
  LANDSCAPE_MIN_Y("landscape_min_y", "-1", "Landscape Min", AttributeType.FLOAT),
  LANDSCAPE_MAX_Y("landscape_max_y", "1", "Landscape Max", AttributeType.FLOAT),

  Z_ORDER("z_order", "0", "Z Order", AttributeType.INTEGER),


  /**
   * load does not use this default when the key is missing or empty; it substitutes the key of
   * CharacterStat.GOLD instead.
   */
  RESOURCE_TYPE("resource_type", "Gold", "menu", AttributeType.CONCRETE_RESOURCE_TYPE_WITH_CUSTOM),
  TEXT_COLOR("text_color", "0xffffffff", "text", AttributeType.COLOR),
  /**
   * load parses this default and FONT_SIZE's as fallbacks, giving 5 characters and a font size of
   * 10.
   */
  TEXT_CHARACTER_COUNT("character_count", "5", "text", AttributeType.INTEGER),
  /**
   * load passes this text on unchanged; the default here is not applied by load when the key is
   * missing.
   */
  TEXT_TOO_LONG_MESSAGE("too_long_message", "Much Text", "text", AttributeType.STRING_CLEAN),
  TEXT_HORIZ_ALIGNMENT("text_horiz_alignment", "Center", "text", AttributeType.TEXT_HORIZ_ALIGNMENT),
  TEXT_VERT_ALIGNMENT("text_vert_alignment", "Center", "text", AttributeType.TEXT_VERT_ALIGNMENT),
  FONT_SIZE("font_size", "10", "text", AttributeType.FLOAT);

  private final String key;
  private final String defaultValue;

  /**
   * section and attributeType are accepted but never kept.
   */
  ResourceTextMenuIniField(String key, String defaultValue, String section, AttributeType attributeType) {
    this.key = key;
    this.defaultValue = defaultValue;
  }

  @Override
  public String getKey() {
    return this.key;
  }

  @Override
  public String getDefault() {
    return this.defaultValue;
  }

  @Override
  public String toString() {
    return this.key;
  }

}

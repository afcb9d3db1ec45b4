/*
 * Lists the configuration keys that the mute toggle menu reads, each with a default string. Only
 * the key and the default are stored; the section and attribute type given to the constructor are
 * discarded. toString returns the key, so an entry prints as the text used to look it up.
 */
package com.brararix.core.menu.configured.mute;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum ToggleMuteMenuIniField implements ConfigKey {

  /**
   * The entries up to Z_ORDER have the same keys and defaults as in ResourceTextMenuIniField.
   */
  DEFINITION_NAME("def_name", "", "config", AttributeType.STRING),
  ENGINE_MODE("game_play_mode", "game_play", "config", AttributeType.ENGINE_MODE),
  IS_ALWAYS_VISIBLE("is_always_visible", "true", "config", AttributeType.BOOLEAN),

  EVENT_ON_CLICK("event_on_click", "", "config", AttributeType.EVENT_GUID),

  PORTRAIT_MIN_X("portrait_min_x", "-1","Portrait Min", AttributeType.FLOAT),
  PORTRAIT_MAX_X("portrait_max_x", "1","Portrait Max", AttributeType.FLOAT),
  PORTRAIT_MIN_Y("portrait_min_y", "-1", "Portrait Min", AttributeType.FLOAT),
  PORTRAIT_MAX_Y("portrait_max_y", "1", "Portrait Max", AttributeType.FLOAT),

  LANDSCAPE_MIN_X("landscape_min_x", "-1", "Landscape Min", AttributeType.FLOAT),
  LANDSCAPE_MAX_X("landscape_max_x", "1", "Landscape Max", AttributeType.FLOAT),
  LANDSCAPE_MIN_Y("landscape_min_y", "-1", "Landscape Min", AttributeType.FLOAT),
  LANDSCAPE_MAX_Y("landscape_max_y", "1", "Landscape Max", AttributeType.FLOAT),

  PORTRAIT_LOCK_X("portrait_maintain_aspect_keep_x", "false", "Portrait Aspect", AttributeType.BOOLEAN),
  PORTRAIT_LOCK_Y("portrait_maintain_aspect_keep_y", "false", "Portrait Aspect", AttributeType.BOOLEAN),

  LANDSCAPE_LOCK_X("landscape_maintain_x_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),
  LANDSCAPE_LOCK_Y("landscape_maintain_y_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),

  Z_ORDER("z_order", "0", "Z Order", AttributeType.INTEGER),


  // Graphics
  FOREGROUND_MUTED("foreground_graphic_if_muted", "Mute Audio", "graphic if muted", AttributeType.MENU_GRAPHIC),
  BACKGROUND_MUTED("background_graphic_if_muted", "Mute Audio", "graphic if muted", AttributeType.MENU_GRAPHIC),
  /**
   * The key reads "to_unmute", unlike the "if_unmuted" of its background pair; configs must use
   * this exact spelling.
   */
  FOREGROUND_UNMUTED("foreground_graphic_to_unmute", "Un - Mute Audio", "graphic if unmuted", AttributeType.MENU_GRAPHIC),
  BACKGROUND_UNMUTED("background_graphic_if_unmuted", "Un - Mute Audio", "graphic if unmuted", AttributeType.MENU_GRAPHIC),
  /**
   * Defaults to false. With no event_on_click as well, the button is click-through.
   */
  TOGGLE_MUTE("is_toggle_mute", Boolean.FALSE.toString(), "config", AttributeType.BOOLEAN),

  ;

  private final String key;
  private final String defaultValue;

  /**
   * section and attributeType are accepted but never kept.
   */
  ToggleMuteMenuIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

/*
 * Lists the config keys an XP drop effect reads, each with its default string, section and value
 * type. XpDropEffect looks values up by getKey and passes getDefault as the fallback when parsing.
 */
package com.brararix.core.effect.xp;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum XpDropIniField implements ConfigKey {

  /**
   * Reuses the standard tile-effect name field's key, default, section and type, so the effect
   * name is read the same way as for other tile effects.
   */
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  /**
   * The default "0" makes the effect take its amount from the character's XP stat.
   */
  FIXED_AMOUNT("fixed_amount", "0", "config", AttributeType.INTEGER),
  DROP_1("drop_1_effect", "", "drops", AttributeType.EFFECT_GUID),
  DROP_5("drop_5_effect", "", "drops", AttributeType.EFFECT_GUID),
  DROP_10("drop_10_effect", "", "drops", AttributeType.EFFECT_GUID),
  IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN),
  PICKUP_SOUND_1("pickup_sound_1", "", "sound", AttributeType.SOUND_EFFECT_ALL),
  PICKUP_SOUND_2("pickup_sound_2", "", "sound", AttributeType.SOUND_EFFECT_ALL),
  PICKUP_SOUND_3("pickup_sound_3", "", "sound", AttributeType.SOUND_EFFECT_ALL),
  ;

  private final String key;
  private final String defaultValue;

  /**
   * Delegates to the main constructor with the values the standard field reports.
   */
  XpDropIniField(final StandardTileEffectIniField standardField) {
    this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
  }

  XpDropIniField(final String key, final String defaultValue, final String section, final AttributeType valueType) {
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

}

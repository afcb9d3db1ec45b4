/*
 * Config keys for AudioEnableEffect with their default strings, which the effect passes to
 * ParseUtil as fallbacks. All four local entries are booleans; the name entry comes from the
 * shared definition.
 */
package com.brararix.core.effect.audio;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum AudioEnableEffectIniField implements ConfigKey {
   // Base enum for name.
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
   // Local config
   IS_SET_ENABLED("is_set_enabled", "true", "config", AttributeType.BOOLEAN),
   /**
    * A default of false for toggle and true for the other three means an unconfigured effect sets
    * both music and sound to enabled.
    */
   IS_TOGGLE("is_toggle", "false", "config", AttributeType.BOOLEAN),
   IS_SET_MUSIC("set_music", "true", "config", AttributeType.BOOLEAN),
   IS_SET_SOUND("set_sound", "true", "config", AttributeType.BOOLEAN),

   ;

   private final String key;
   private final String defaultValue;

   AudioEnableEffectIniField(StandardTileEffectIniField baseField) {
      this(baseField.getKey(), baseField.getDefault(), baseField.getSection(), baseField.getValueType());
   }

   AudioEnableEffectIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

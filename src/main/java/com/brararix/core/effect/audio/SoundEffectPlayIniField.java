/*
 * Config keys shared by SoundEffectPlay and SoundEffectPlayLocalized: the standard name entry and
 * the sound effect id, read under sound_effect with an empty default that both effects treat as no
 * sound.
 */
package com.brararix.core.effect.audio;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum SoundEffectPlayIniField implements ConfigKey {
   // Base enum for name.
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
   // Local config
   SOUND_EFFECT_GUID("sound_effect", "", "config", AttributeType.SOUND_EFFECT_ALL),

   ;

   private final String key;
   private final String defaultValue;

   SoundEffectPlayIniField(StandardTileEffectIniField baseField) {
      this(baseField.getKey(), baseField.getDefault(), baseField.getSection(), baseField.getValueType());
   }

   SoundEffectPlayIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

/*
 * Config keys for DecoratorSoundEffectPlay: the shared name entry and the decorator label, stored
 * under the key text decorator_name with an empty default.
 */
package com.brararix.core.effect.audio;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DecoratorSoundEffectPlayIniField implements ConfigKey {
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
   /**
    * The constant is called SOUND_EFFECT_NAME, but the map key actually read is decorator_name.
    */
   SOUND_EFFECT_NAME("decorator_name", "", "config", AttributeType.SOUND_DEFINED);

   private final String key;
   private final String defaultValue;

   DecoratorSoundEffectPlayIniField(StandardTileEffectIniField baseField) {
      this(baseField.getKey(), baseField.getDefault(), baseField.getSection(), baseField.getValueType());
   }

   DecoratorSoundEffectPlayIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

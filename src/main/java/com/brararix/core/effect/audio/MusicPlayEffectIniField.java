/*
 * Config keys for MusicPlayEffect: the shared name entry and the music tag name, which has an
 * empty default.
 */
package com.brararix.core.effect.audio;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MusicPlayEffectIniField implements ConfigKey {
   // Base enum for name.
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
   // Local config
   MUSIC_TAG("music_tag_name", "", "config", AttributeType.MUSIC_TAG_ALL),

   ;

   private final String key;
   private final String defaultValue;

   MusicPlayEffectIniField(StandardTileEffectIniField baseField) {
      this(baseField.getKey(), baseField.getDefault(), baseField.getSection(), baseField.getValueType());
   }

   MusicPlayEffectIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

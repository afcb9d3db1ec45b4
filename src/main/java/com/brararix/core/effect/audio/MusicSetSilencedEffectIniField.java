/*
 * Config keys for MusicSetSilencedEffect. Their "true" defaults agree with the effect's field
 * initialisers, so an empty map silences and releases the current track.
 */
package com.brararix.core.effect.audio;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MusicSetSilencedEffectIniField implements ConfigKey {
   // Base enum for name.
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
   // Local config
   IS_SILENCE("is_silence", "true", "config", AttributeType.BOOLEAN),
   /**
    * The key text is is_stop_current_music_track, longer than the constant name.
    */
   IS_STOP_MUSIC("is_stop_current_music_track", "true", "config", AttributeType.BOOLEAN),

   ;

   private final String key;
   private final String defaultValue;

   MusicSetSilencedEffectIniField(StandardTileEffectIniField baseField) {
      this(baseField.getKey(), baseField.getDefault(), baseField.getSection(), baseField.getValueType());
   }

   MusicSetSilencedEffectIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

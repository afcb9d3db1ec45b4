/*
 * Config keys for AlbumPlayOrSkipEffect: the shared effect name entry plus the album id key, whose
 * default is an empty string.
 */
package com.brararix.core.effect.audio;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum AlbumPlayOrSkipEffectIniField implements ConfigKey {
   // Base enum for name.
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
   // Local config
   ALBUM_GUID("album_guid", "", "config", AttributeType.ALBUM_GUID),

   ;

   private final String key;
   private final String defaultValue;

   /**
    * Takes key and default from the shared name entry, so this enum's name key matches the shared
    * definition.
    */
   AlbumPlayOrSkipEffectIniField(StandardTileEffectIniField baseField) {
      this(baseField.getKey(), baseField.getDefault(), baseField.getSection(), baseField.getValueType());
   }

   AlbumPlayOrSkipEffectIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

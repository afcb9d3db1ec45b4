/*
 * Declares the two config keys that EphemeraSpawnFloatingEffect reads, plus the shared tile effect
 * name, each keeping only its key and its default string.
 */
package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EphemeraSpawnFloatingIniField implements ConfigKey
{
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

   /**
    * The empty default is turned into null on load, so an unset ephemera makes application log an
    * error and do nothing.
    */
   EPHEMERA("ephemera", "", "config", AttributeType.EPHEMERA_NAME),
   IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN),

   ;

   private final String key;
   private final String defaultValue;

   EphemeraSpawnFloatingIniField(StandardTileEffectIniField field)
   {
      this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
   }

   EphemeraSpawnFloatingIniField(String key, String defaultValue, String section, AttributeType valueType)
   {
      this.key = key;
      this.defaultValue = defaultValue;
   }

   @Override
   public String getKey()
   {
      return this.key;
   }

   @Override
   public String getDefault()
   {
      return this.defaultValue;
   }
}

/*
 * Lists the config keys AttributeAddEffect reads, each with its key text and default string; the
 * name entry copies its key and default from the shared StandardTileEffectIniField entry.
 */
package com.brararix.core.effect.attribute;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum AttributeAddEffectIniField implements ConfigKey {
   // Base enum for name.
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
   // Local config
   ATTRIBUTE_NAME("attribute_name", "", "config", AttributeType.ATTRIBUTE_TYPE_NAME),
   /**
    * The default "0" agrees with the value AttributeAddEffect falls back to when the amount cannot
    * be parsed.
    */
   AMOUNT("amount", "0", "config", AttributeType.LONG),

   ;

   private final String key;
   private final String defaultValue;

   AttributeAddEffectIniField(StandardTileEffectIniField baseField) {
      this(baseField.getKey(), baseField.getDefault(), baseField.getSection(), baseField.getValueType());
   }

   AttributeAddEffectIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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

/*
 * Declares the config keys and default strings for EphemeraSpawnFlowDestructibleEffect; only the
 * key and the default are stored, and the section and attribute type arguments are dropped.
 */
package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EphemeraSpawnFlowDestructibleIniField implements ConfigKey
{
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

   EPHEMERA_DEFINITION_NAME("ephemera_name", "", "config", AttributeType.EPHEMERA_NAME),
   EPHEMERA_LAYER("ephemera_layer", "Foreground Effect", "config", AttributeType.EPHEMERA_LAYER_NAME),

   IS_FILL_CENTER("is_fill_center", "true", "Config", AttributeType.BOOLEAN),
   /**
    * The radius in tiles for the ray search, parsed as a double.
    */
   RADIUS_TILE_SIZE("radius_tile_size", "2", "Config", AttributeType.DOUBLE),

   ON_DEATH_PER_TILE_EFFECTS("on_death_per_tile_effects", "", "config", AttributeType.EFFECT_LIST_ORDERABLE),
   ON_BIRTH_PER_TILE_EFFECTS("on_birth_per_tile_effects", "", "config", AttributeType.EFFECT_LIST_ORDERABLE),
   IMMEDIATE_TILE_EFFECTS("immediate_per_tile_effects", "", "config", AttributeType.EFFECT_LIST_ORDERABLE),
   /**
    * Swaps the tile pair handed to each immediate effect.
    */
   IS_REVERSE_IMMEDIATES("is_reverse_immediate", "false", "Config", AttributeType.BOOLEAN),

   /**
    * Should be positive; the loader logs an error otherwise but keeps the value.
    */
   ALIVE_FOR_TIME_MS("alive_for_time_ms", "200", "config", AttributeType.LONG),
   /**
    * Shares the key delay_birth_ms with the spawn effect's flat delay, but here the value is
    * multiplied by each tile's whole-tile distance from the origin.
    */
   DELAY_LIFE_BY_DISTANCE_MS("delay_birth_ms", "100", "config", AttributeType.LONG),

   IS_ALWAYS_VISIBLE("is_always_visible", "false", "config", AttributeType.BOOLEAN);

   private final String key;
   private final String defaultValue;

   EphemeraSpawnFlowDestructibleIniField(StandardTileEffectIniField field)
   {
      this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
   }

   EphemeraSpawnFlowDestructibleIniField(String key, String defaultValue, String section, AttributeType valueType)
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

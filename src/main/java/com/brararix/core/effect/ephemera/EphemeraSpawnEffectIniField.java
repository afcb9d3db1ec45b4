/*
 * Lists the configuration keys read by EphemeraSpawnEffect.loadParams, each paired with the
 * default string used as the parse fallback. The constructor accepts a section and an attribute
 * type, but only the key and the default are kept.
 */
package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EphemeraSpawnEffectIniField implements ConfigKey
{
   /**
    * Copies key and default from the shared standard field through the delegating constructor.
    */
   TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

   // Display properties

   EPHEMERA_DEFINITION_NAME("ephemera_name", "", "config", AttributeType.EPHEMERA_NAME),
   EPHEMERA_LAYER("ephemera_layer", "Foreground Effect", "config", AttributeType.EPHEMERA_LAYER_NAME),

   // Light properties

   IS_LIGHT_SINK("is_light_sink", "true", "config", AttributeType.BOOLEAN),
   /**
    * The light fields below are only read when this is true, so with the default they are ignored.
    */
   IS_LIGHT_SOURCE("is_light_source", "false", "config", AttributeType.BOOLEAN),

   SOURCE_BRIGHTNESS("source_brightness", "1", "light", AttributeType.DOUBLE),
   SOURCE_RADIUS_TILES("source_distance_tiles", "3", "light", AttributeType.LIGHT_RADIUS_TILES),
   SOURCE_LIGHT_SOURCE_COLOR("source_light_color", "0xffffffff", "light", AttributeType.COLOR),

   DYNAMIC_BRIGHTNESS("dynamic_brightness", "4", "light", AttributeType.DOUBLE),
   /**
    * The default of 1 is below the loader's lower bound of 2, so an unset dynamic radius is raised
    * to 2 with a warning.
    */
   DYNAMIC_RADIUS_TILES("dynamic_distance_tiles", "1", "light", AttributeType.LIGHT_RADIUS_TILES),
   DYNAMIC_LIGHT_SOURCE_COLOR("dynamic_light_color", "0xffffffff", "light", AttributeType.COLOR),
   LIGHT_TRANSITION("light_transition", "smooth", "light", AttributeType.TRANSITION),
   LIGHT_TRANISITION_MS("light_transition_time_ms", "200", "light", AttributeType.LONG),

   // Trigger / Existence properties

   ALIVE_FOR_TIME_MS("alive_for_time_ms", "-1", "config", AttributeType.LONG),
   /**
    * This and the time lifetime above default to -1 (unset); if both stay at their defaults,
    * applyDirectional spawns nothing and logs an error.
    */
   ALIVE_FOR_TURN("alive_for_turns", "-1", "config", AttributeType.LONG),
   /**
    * Both delays are in milliseconds and only shift time-limited spawns.
    */
   DELAY_BIRTH_MS("delay_birth_ms", "0", "delay", AttributeType.LONG),
   DELAY_PER_TILE_MS("delay_per_tile_ms", "0", "delay", AttributeType.LONG),
   IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN),

   // Trigger properties

   TRIGGER_TYPE("trigger_type", "onClick", "config", AttributeType.TRIGGER_TYPE),
   TRIGGER_EVENT("trigger_event", "", "config", AttributeType.EVENT_GUID),
   PER_TURN_EVENT("per_turn_event", "", "config", AttributeType.EVENT_GUID),

   // On create properties

   ON_CREATE_EFFECTS("on_create_effects", "", "config", AttributeType.EFFECT_LIST_ORDERABLE),

   // Special properties

   IS_ALWAYS_VISIBLE("is_always_visible", "false", "config", AttributeType.BOOLEAN);

   private final String key;
   private final String defaultValue;

   EphemeraSpawnEffectIniField(StandardTileEffectIniField field)
   {
      this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
   }

   EphemeraSpawnEffectIniField(String key, String defaultValue, String section, AttributeType valueType)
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

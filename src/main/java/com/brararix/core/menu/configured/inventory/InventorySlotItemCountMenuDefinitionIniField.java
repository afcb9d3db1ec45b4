/*
 * Lists the INI keys that the slot-count overlay menu reads, each paired with its default string.
 * The ConfigKey methods return the key and the default, and toString returns the key.
 */
package com.brararix.core.menu.configured.inventory;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum InventorySlotItemCountMenuDefinitionIniField implements ConfigKey {

   DEFINITION_NAME("def_name", "", "config", AttributeType.STRING),
   ENGINE_MODE("game_play_mode", "game_play", "config", AttributeType.ENGINE_MODE),
   IS_ALWAYS_VISIBLE("is_always_visible", "true", "config", AttributeType.BOOLEAN),
   /**
    * An empty value is what createElements treats as having no click event, which marks the
    * overlay as click-through.
    */
   EVENT_ON_CLICK("event_on_click", "", "config", AttributeType.EVENT_GUID),
   /**
    * The min defaults of -1 and max defaults of 1 span -1 to 1 on each axis for both orientations.
    */
   PORTRAIT_MIN_X("portrait_min_x", "-1", "Portrait Min", AttributeType.FLOAT),
   PORTRAIT_MAX_X("portrait_max_x", "1", "Portrait Max", AttributeType.FLOAT),
   PORTRAIT_MIN_Y("portrait_min_y", "-1", "Portrait Min", AttributeType.FLOAT),
   PORTRAIT_MAX_Y("portrait_max_y", "1", "Portrait Max", AttributeType.FLOAT),
   LANDSCAPE_MIN_X("landscape_min_x", "-1", "Landscape Min", AttributeType.FLOAT),
   LANDSCAPE_MAX_X("landscape_max_x", "1", "Landscape Max", AttributeType.FLOAT),
   LANDSCAPE_MIN_Y("landscape_min_y", "-1", "Landscape Min", AttributeType.FLOAT),
   /**
    * All four aspect-lock flags default to "false".
    */
   PORTRAIT_LOCK_X("portrait_maintain_aspect_keep_x", "false", "Portrait Aspect", AttributeType.BOOLEAN),
   PORTRAIT_LOCK_Y("portrait_maintain_aspect_keep_y", "false", "Portrait Aspect", AttributeType.BOOLEAN),
   LANDSCAPE_LOCK_X("landscape_maintain_x_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),
   LANDSCAPE_LOCK_Y("landscape_maintain_y_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),
   LANDSCAPE_MAX_Y("landscape_max_y", "1", "Landscape Max", AttributeType.FLOAT),
   Z_ORDER("z_order", "0", "Z Order", AttributeType.INTEGER),

   /**
    * This default string is read twice: in the definition's constructor and as the fallback in its
    * load. Changing it affects both paths.
    */
   INVENTORY_SLOT("inventory_slot", "0", "config", AttributeType.INTEGER);

   private final String key;
   private final String defaultValue;

   /**
    * propertyGroup and type are accepted but not stored. Only the key and the default string are
    * kept.
    */
   InventorySlotItemCountMenuDefinitionIniField(final String key, final String defaultValue, final String propertyGroup, final AttributeType type) {
      this.key = key;
      this.defaultValue = defaultValue;
   }

   @Override
   public String getKey() {
      return key;
   }

   @Override
   public String getDefault() {
      return defaultValue;
   }

   @Override
   public String toString() {
      // Because toString returns the raw key, concatenating a constant gives, for example,
      // "inventory_slot" rather than "INVENTORY_SLOT".
      return key;
   }
}

/*
 * Enumerates on/off status effects such as disabled movement or invincibility. Each has a
 * case-insensitive key, a display label, an optional menu graphic, and a SimpleStatId built from
 * its key and a "World" or "Config" category string. fromKey finds an effect from its key, and
 * getStatId gives the id, whose equality rests on key and category.
 */
package app.metrics.filter;

import app.hud.config.MenuGraphic;

public enum StatusEffect {
   DISABLE_ATTACK("disable_attack", "World", false, MenuGraphic.STAT_DISABLE_ATTACK,
      "Can't Attack", "No Attack"),
   DISABLE_BURNABLE("disable_burnable", "World", true, MenuGraphic.STAT_DISABLE_BURNING,
      "Can't Burn", "No Burn"),
   DISABLE_FREEZE("disable_freeze", "World", true, MenuGraphic.STAT_DISABLE_FREEZE,
      "Can't Freeze", "No Freeze"),
   DISABLE_DESTROYABLE("disable_destroyable", "World", true, MenuGraphic.STAT_DISABLE_DESTROYABLE,
      "", ""),
   DISABLE_MOVE("disable_move", "World", false, MenuGraphic.STAT_DISABLE_MOVE,
      "Can't Move", "No Move"),
   DISABLE_POISON("disable_poison", "World", true, MenuGraphic.STAT_DISABLE_POISON,
      "Can't Poison", "No Poison"),
   ENABLE_TAKE_NO_DAMAGE("enable_take_no_damage", "Config", true, MenuGraphic.STAT_ENABLE_TAKE_NO_DAMAGE,
      "Invincible", "Invincible"),
   ENABLE_ALWAYS_BLOCK("enable_always_block", "Config", true, MenuGraphic.STAT_ENABLE_ALWAYS_BLOCK,
      "Always Block", "Block All"),
   ENABLE_ALWAYS_CRIT_MELEE("enable_always_crit_melee", "Config", true, MenuGraphic.STAT_ENABLE_ALWAYS_CRIT_MELEE,
      "Always Crit - Melee", "Crit Melee"),
   ENABLE_ALWAYS_CRIT_RANGED("enable_always_crit_ranged", "Config", true, MenuGraphic.STAT_ENABLE_ALWAYS_CRIT_RANGED,
      "Always Crit - Ranged", "Crit Ranged"),
   ENABLE_ALWAYS_DODGE("enable_always_dodge", "Config", true, MenuGraphic.STAT_ENABLE_ALWAYS_DODGE,
      "Always Dodge", "Dodge All"),
   ENABLE_ALWAYS_HIT_MELEE("enable_always_hit_melee", "Config", true, MenuGraphic.STAT_ENABLE_ALWAYS_HIT_MELEE,
      "Always Hit - Melee", "Melee All"),
   ENABLE_ALWAYS_HIT_RANGED("enable_always_hit_ranged", "Config", true, MenuGraphic.STAT_ENABLE_ALWAYS_HIT_RANGED,
      "Always Hit - Ranged", "Range All"),
   ENABLE_ALWAYS_MISS("enable_always_miss", "Config", false, MenuGraphic.STAT_ENABLE_ALWAYS_MISS,
      "Always Miss", "Miss All"),
   ENABLE_FEAR("enable_fear", "Config", false, MenuGraphic.STAT_ENABLE_FEAR,
      "Feared", "Feared"),
   ENABLE_FLY("enable_fly", "World", true, MenuGraphic.STAT_ENABLE_FLY,
      "Flying", "Flying"),
   /**
    * ENABLE_IGNORE_CLICKS, ENABLE_IGNORE_PLAYER_PATHING and DISABLE_LEVEL_UPDATES pass a null
    * graphic, so getStat returns null for them.
    */
   ENABLE_IGNORE_CLICKS("enable_ignore_clicks", "Config", false, null,
      "", ""),
   ENABLE_IGNORE_PLAYER_PATHING("enable_ignore_player_pathing", "Config", false, null,
      "", ""),
   DISABLE_LEVEL_UPDATES("disable_level_updates", "Config", false, null,
      "", ""),
   ENABLE_INVISIBLE("enable_invisible", "Config", true, MenuGraphic.STAT_ENABLE_INVISIBLE,
      "Invisible", "Invis"),
   ENABLE_PASS_THROUGH_WALL("enable_pass_through_walls", "World", true, MenuGraphic.STAT_ENABLE_WALL_WALK,
      "Wall Walk", "Wall Walk");

   private final String key;
   private final String displayName;
   private final MenuGraphic stat;
   private final SimpleStatId statId;


   StatusEffect(String key, String category, boolean visible, MenuGraphic stat, String displayName, String shortName) {
      this.key = key;
      this.displayName = displayName;
      this.stat = stat;
      // The id pairs the key with the category string, so two ids are equal only if both match.
      // Every key here differs, so each effect gets a distinct id.
      statId = new SimpleStatId(key, category);
   }

   /**
    * Case-insensitive scan in declaration order: "ENABLE_FLY" finds ENABLE_FLY, and an unknown or
    * null key returns null.
    */
   public static StatusEffect fromKey(String key) {

      for (StatusEffect effect : StatusEffect.values()) {
         if (effect.getKey().equalsIgnoreCase(key)) {
            return effect;
         }
      }
      return null;
   }

   /**
    * Returns the same SimpleStatId instance on every call, created once along with the constant.
    */
   public SimpleStatId getStatId() {
      return statId;
   }

   public String getKey() {
      return key;
   }

   public String getDisplayName() {
      return displayName;
   }

   public MenuGraphic getStat() {
      return stat;
   }
}

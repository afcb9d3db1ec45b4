/*
 * Gives each HUD texture kind a fixed integer id and builds a read-only map from id to constant
 * once, when the class loads, so ids read from configuration can be turned back into constants.
 */
package app.hud.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum HudTexture {
  SPECIAL_ATTACK_ORB_FILLED(1),

  BAG_SLOT_UNAVAILABLE_BG(2),

  HUD_MENU_HIGHLIGHT(3),

  ITEM_LEVEL_UP_BUTTON(4),
  PLAYER_LEVEL_UP_BUTTON(5),

  BOSS_COMPASS_ARROW(6),
  BOSS_COMPASS_ARROW_BACKGROUND(7),
  BOSS_COMPASS_PULSE_ARROW(8),

  COSMETIC_LOCKED_BADGE(9),
  COSMETIC_ACTIVE_BADGE(10),
  PREVIEW_COSMETIC(11),
  PREVIEW_COSMETIC_ACTIVE(12),
  ;

  /**
   * Filled from values() in the static block; the ids 1 to 12 are distinct, so no entry overwrites
   * another.
   */
  private static final Map<Integer,HudTexture> BY_ID;

  static {
    Map<Integer,HudTexture> byId = new HashMap<>();
    for (HudTexture hudTexture : HudTexture.values()) {
      byId.put(hudTexture.getId(), hudTexture);
    }

    BY_ID = Collections.unmodifiableMap(byId);
  }

  private final int id;

  HudTexture(int id) {
    this.id = id;
  }

  /**
   * Returns null for an id with no constant, for example 0 or 13, so callers must check the
   * result.
   */
  public static HudTexture fromId(int id) {
    return BY_ID.get(id);
  }

  public int getId() {
    return id;
  }
}

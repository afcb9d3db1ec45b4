/*
 * Lists the menu categories, each paired with a display label that getLabel returns; no lookup
 * from a label back to a constant is defined here.
 */
package app.hud.config;

public enum MenuCategory {
  BOTTOM_LEFT("Bottom Left"),
  BOTTOM_RIGHT("Bottom Right"),
  BOTTOM_CENTER("Bottom Center"),
  COSMETICS("Cosmetics"),
  CREDITS("Credits"),
  DONATE("Donate"),
  EDITOR("Editor"),
  GAME_OVER("Game Over"),
  GENERAL("General"),
  GENERIC_POPUP("Generic Popup"),
  GENERIC_CHECKBOX("Generic Checkbox"),
  GENERIC_SLIDER("Generic Slider"),
  INTRO("Intro"),
  ITEM_ACTION("Item Action"),
  ITEM_PATTERN("Item Pattern"),
  LEVEL_UP("Level Up"),
  LOADING("Loading"),
  NPC_HIGHLIGHT("NPC Highlight"),
  RIGHT_SIDE("Right Side"),
  STATS_CONCRETE("Stats - Concrete"),
  STATS_DYNAMIC("Stats - Dynamic"),
  STATS_FLAGS("Stats - Flags"),
  STORE("Store"),
  TABBED_BAG_MENU("Tabbed Bag Menu"),
  /**
   * The equip, gear and stat tab labels end in the plural "Menus" while TABBED_BAG_MENU's label
   * does not, so a label cannot be derived from its constant name.
   */
  TABBED_EQUIP_MENU("Tabbed Equip Menus"),
  TABBED_GEAR_MENU("Tabbed Gear Menus"),
  TABBED_STAT_MENU("Tabbed Stat Menus"),
  TOP_LEFT("Top Left"),
  TOP_RIGHT("Top Right"),
  ;

  private final String label;

  MenuCategory(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}

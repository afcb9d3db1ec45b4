/*
 * Names the menu tabs by lower-case string values and finds a tab from a string regardless of
 * case.
 */
package app.hud.config;

public enum MenuTab {
  SETTINGS("settings"),
  INVENTORY("inventory"),
  DONATE("donate"),
  STORE("store"),
  ;

  private final String value;

  MenuTab(String value) {
    this.value = value;
  }

  /**
   * "Store" and "STORE" both give STORE, but "shop" or a null value gives null, so callers must
   * handle a missing tab.
   */
  public static MenuTab fromValue(String value) {
    for (MenuTab menuTab : MenuTab.values()) {
      if (menuTab.getValue().equalsIgnoreCase(value)) {
        return menuTab;
      }
    }

    return null;
  }

  public String getValue() {
    return value;
  }
}

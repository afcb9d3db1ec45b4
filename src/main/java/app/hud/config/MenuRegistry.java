/*
 * Builds immutable lookup tables once from a settings batch: configured menu definitions,
 * hard-coded HUD menus and HUD texture paths. The constructor runs in passes. Menu filters are
 * parsed into definitions and grouped by engine mode, HUD menu entries are matched to HUD
 * elements, each mode's list is sorted by z-order, and texture entries are mapped by id. Bad
 * entries are logged or dropped without stopping construction. Every map and list is wrapped
 * unmodifiable before it is stored, so the getters return views that callers cannot change.
 */
package app.hud.config;

import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.engine.GameState;
import app.hud.layout.HudElement;
import app.menu.placement.HardcodedMenuDefinition;
import app.util.log.Log2;
import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.StandardMenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;
import com.brararix.core.menu.configured.base.StandardMenuIniField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuRegistry {
  private final Map<HudElement,HardcodedMenuDefinition> hudMenus;
  // keyed by definition guid
  private final Map<String, MenuDefinition<?>> menusByName;
  /**
   * One list per engine mode, sorted by Z_ORDER_COMPARATOR; a mode with no menus has no key at
   * all.
   */
  private final Map<GameState,List<MenuDefinition<?>>> menusByScreen;
  private final Map<HudTexture,String> texturePaths;

  public MenuRegistry(SettingsProto.Batch properties) {
    Map<String, MenuDefinition<?>> menusByName = new HashMap<>();
    Map<String, MenuDefinition<?>> menusByGuid = new HashMap<>();
    Map<GameState,List<MenuDefinition<?>>> menusByScreen = new HashMap<>();
    Map<HudElement,HardcodedMenuDefinition> hudMenus = new HashMap<>();
    Map<HudTexture,String> texturePaths = new HashMap<>();

    int menuCount = properties.getFilterCount();

    for (int i = 0; i < menuCount; i++) {
      SettingsProto.Entry2 menuSettings = properties.getFilter(i);

      Map<String,String> settings = AnimationParser.toStringMap(menuSettings);

      // The definition type name selects which StandardMenuDefinition builds this entry; an entry
      // whose type findByName cannot resolve is logged and skipped.
      String typeName = settings.get(StandardMenuIniField.DEFINITION_TYPE_NAME.getKey());

      StandardMenuDefinition menuDefType = StandardMenuDefinition.findByName(typeName);
      if (menuDefType == null) {
        Log2.error("Unable to load menu definition of unknown type '" + typeName + "'");
        continue;
      }

      // getDefinition supplies the object that load then fills from the string map; the raw type
      // is used because the definition's type parameter is not known here.
      MenuDefinition menuDefinition = menuDefType.getDefinition();
      menuDefinition.load(settings);

      menusByName.put(menuDefinition.getName(), menuDefinition);
      menusByGuid.put(menuDefinition.getGuid(), menuDefinition);

      // Creates a mode's list on first use, so each engine mode collects all of its definitions
      // before the sorting pass.
      List<MenuDefinition<?>> slots = menusByScreen.get(menuDefinition.getEngineMode());
      if (slots == null) {
        slots = new ArrayList<>();
        menusByScreen.put(menuDefinition.getEngineMode(), slots);
      }

      slots.add(menuDefinition);
    }

    int hudCount = properties.getHudMenuCount();
    for (int i = 0; i < hudCount; i++) {
      SettingsProto.Entry2 hudSettings = properties.getHudMenu(i);

      Map<String,String> allProps = AnimationParser.toStringMap(hudSettings);

      // The HUD element is looked up by the value stored under the definition guid key; an entry
      // with no matching element is warned about and skipped.
      String menuName = allProps.get(StandardMenuIniField.DEFINITION_GUID.getKey());

      HudElement hudMenu = HudElement.findByLabel(menuName);
      if (hudMenu == null) {
        Log2.warnWith("Skipping unknown hud menu '" + menuName + "'", this);
        continue;
      }

      // Each matched entry gets its own HardcodedMenuDefinition; a second entry for the same
      // element replaces the first in the map.
      HardcodedMenuDefinition menuDefinition = new HardcodedMenuDefinition();
      menuDefinition.load(allProps);

      hudMenus.put(hudMenu, menuDefinition);
    }

    // Sorting runs after every filter has been read, so each list is complete; setValue swaps in
    // the sorted copy, which works because the map is still a mutable HashMap at this point.
    for (Map.Entry<GameState, List<MenuDefinition<?>>> menuList : menusByScreen.entrySet()) {
      List<MenuDefinition<?>> slots = new ArrayList<>(menuList.getValue());
      Collections.sort(slots, MenuDefinitionBase.Z_ORDER_COMPARATOR);

      slots = Collections.unmodifiableList(slots);
      menuList.setValue(slots);
    }

    int menuTextureCount = properties.getMenuTextureCount();
    for (int i = 0; i < menuTextureCount; i++) {
      SettingsProto.Counter menuTexture = properties.getMenuTexture(i);

      // The counter's count field holds the texture id and its label holds the path; ids with no
      // HudTexture are ignored without a log.
      HudTexture mappedTexture = HudTexture.fromId(menuTexture.getCount());
      if (mappedTexture != null) {
        texturePaths.put(mappedTexture, menuTexture.getLabel());
      }
    }

    // Wrapping comes last because the earlier passes still write into these maps.
    hudMenus = Collections.unmodifiableMap(hudMenus);
    menusByName = Collections.unmodifiableMap(menusByName);
    menusByGuid = Collections.unmodifiableMap(menusByGuid);
    menusByScreen = Collections.unmodifiableMap(menusByScreen);
    texturePaths = Collections.unmodifiableMap(texturePaths);

    this.hudMenus = hudMenus;
    this.menusByName = menusByGuid;
    this.menusByScreen = menusByScreen;
    this.texturePaths = texturePaths;
  }

  /**
   * Returns null both for a null element and for an element that has no configured HUD menu.
   */
  public HardcodedMenuDefinition getHudMenu(HudElement hudElement) {
    if (hudElement == null) {
      return null;
    }
    return this.hudMenus.get(hudElement);
  }

  public MenuDefinition<?> getMenuByName(String menuId) {
    return this.menusByName.get(menuId);
  }

  /**
   * Returns null, not an empty list, for a mode with no menus; a returned list is unmodifiable.
   */
  public List<MenuDefinition<?>> getMenusForScreen(GameState screen) {
    return this.menusByScreen.get(screen);
  }

  /**
   * Null when the batch had no texture entry for this kind.
   */
  public String getTexturePath(HudTexture textureType) {
    return this.texturePaths.get(textureType);
  }
}

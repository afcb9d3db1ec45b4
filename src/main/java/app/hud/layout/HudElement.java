/*
 * Enumerates configurable HUD elements, each tagged with a category and a display label. A static
 * block gathers the distinct categories into a sorted, unmodifiable list, and findByLabel maps a
 * label back to its constant.
 */
package app.hud.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum HudElement {
    BAG_HUD_MENU("Equipment", "Bag Hud"), BOSS_PORTAL_COMPASS("HUD", "Boss Portal Compass"),
    ITEM_LEVEL_UP("Level Up", "Item Level Up"), ITEM_LEVEL_UP_TEXT_BOX("Level Up", "Item Level Up Text Box"),
    PLAYER_LEVEL_UP("Level Up", "Player Level Up"), PLAYER_LEVEL_UP_TEXT_BOX("Level Up", "Player Level Up Text Box"),
    ITEM_PICKUP_ARROW_DOWN("Item Pickup", "Item Pickup Arrow Down"), ITEM_PICKUP_1("Item Pickup", "Item Pickup Slot 1"),
    ITEM_PICKUP_2("Item Pickup", "Item Pickup Slot 2"), ITEM_PICKUP_3("Item Pickup", "Item Pickup Slot 3"),
    ITEM_PICKUP_ARROW_UP("Item Pickup", "Item Pickup Arrow Up"), NPC_HIGHLIGHT_ARROW_DOWN("Npc Highlight", "Npc Arrow Down"),
    NPC_HIGHLIGHT_1("Npc Highlight", "Npc Hightlight Slot 1"), NPC_HIGHLIGHT_2("Npc Highlight", "Npc Hightlight Slot 2"),
    NPC_HIGHLIGHT_3("Npc Highlight", "Npc Hightlight Slot 3"), NPC_HIGHLIGHT_ARROW_UP("Npc Highlight", "Npc Arrow Up"),
    RANGED_HUD_MENU("Equipment", "Ranged Hud"), SETTINGS("Other", "Settings Toggle"),
    HOTSWAP_RANGED_MENU("Equipment", "Hotswap Ranged Hud"), STORE_HUD_MENU("Store", "Store Toggle Hud Menu"),
    TOGGLE_MUTE("Other", "Toggle Mute");

    /**
     * Filled by the static initializer, which runs after all constants exist. Each category
     * appears once, ordered case-insensitively: Equipment, HUD, Item Pickup, Level Up, Npc
     * Highlight, Other, Store.
     */
    private static final List<String> categories;

    static {
        Set<String> categorySet = new HashSet<>();
        for (HudElement element : values()) {
            categorySet.add(element.getCategory());
        }
        List<String> categoriesAsArrayList = new ArrayList<>(categorySet);
        Collections.sort(categoriesAsArrayList, String.CASE_INSENSITIVE_ORDER);
        categories = Collections.unmodifiableList(new ArrayList<>(categoriesAsArrayList));
    }

    /**
     * Linear scan using exact, case-sensitive equals on the label, where the first match wins;
     * null, empty or unmatched labels all give null, so callers must handle a missing element.
     */
    public static HudElement findByLabel(String label) {
        if (label == null || label.isEmpty()) {
            return null;
        }
        for (HudElement element : HudElement.values()) {
            if (element.getLabel().equals(label)) {
                return element;
            }
        }
        return null;
    }

    private final String category;
    private final String label;

    HudElement(final String category, final String label) {
        this.category = category;
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }
}

package app.avatar;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The item slots a slot cosmetic can occupy on the character.
 */
public enum ItemSlot {
    HEAD("head", "Face"),
    HAIR("hair", "Hair"),
    BODY("body", "Body"),
    SHIRT("shirt", "Clothes");

    private final String label;
    private final String key;

    /**
     * The key comes first, then the label. For example, HEAD has key "head" and label "Face".
     */
    ItemSlot(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    /** Returns the slot whose key matches, or {@link #BODY} for unknown keys. */
    public static ItemSlot fromKey(String key) {
        // Null and unknown keys both give BODY, so this never returns null.
        if (key == null) {
            return BODY;
        }
        ItemSlot slot = BY_KEY.get(key);
        return slot != null ? slot : BODY;
    }

    /**
     * Filled in the static block below, which runs after every constant exists.
     */
    private static final Map<String, ItemSlot> BY_KEY;

    static {
        Map<String, ItemSlot> m = new HashMap<String, ItemSlot>();
        for (ItemSlot s : ItemSlot.values()) {
            m.put(s.getKey(), s);
        }
        BY_KEY = Collections.unmodifiableMap(m);
    }
    /**
     * The display order that ItemCatalog uses for its slot sections.
     */
    private static final List<ItemSlot> ALL_SLOTS = Collections.unmodifiableList(
            Arrays.asList(HEAD, HAIR, BODY, SHIRT));

    /** Unmodifiable list of every slot, in display order. */
    public static List<ItemSlot> values2() {
        return ALL_SLOTS;
    }

}

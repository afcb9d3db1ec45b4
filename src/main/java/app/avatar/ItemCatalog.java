/*
 * Builds a read-only catalog of cosmetics from one settings batch: each contact record becomes a
 * LayeredItem and each preferences record becomes a SlotItem, and each item gets a four-direction
 * texture map. The constructor then indexes both lists by id and by layer or slot. It also
 * assembles a display list that groups slot items under "Customizations" and HEAD and BODY layered
 * items under "Cosmetics". All state is built once in the constructor and wrapped read-only, so
 * the lookup methods only read it.
 */
package app.avatar;

import app.config.proto.SettingsProto;
import app.creature.BodyPart;
import app.geometry.Direction;
import app.util2.NamedValueList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ItemCatalog - Tree of every cosmetic available to the character: top-level
 * categories, each containing grouped item rows, each item carrying one
 * texture path per side direction.
 */
public class ItemCatalog {
    /**
     * Layers included in the category list, in this order; layered items on any other body part
     * are still returned by getLayeredItems but are left out of getCategories.
     */
    private static final List<BodyPart> LAYERS = Arrays.asList(BodyPart.HEAD,
            BodyPart.BODY);

    private final List<LayeredItem> layeredItems;
    private final List<SlotItem> slotItems;
    private final Map<String, LayeredItem> layeredByKey;
    private final Map<String, SlotItem> slotItemsByKey;
    private final Map<BodyPart, List<LayeredItem>> layeredByLayer;
    private final Map<ItemSlot, List<SlotItem>> slotItemsBySlot;
    /**
     * Display list built in the constructor: a section header, then for each non-empty slot or
     * layer its label entry followed by its items.
     */
    private final NamedValueList<Appearance> categories;

    public ItemCatalog(SettingsProto.Batch batch) {
        Map<String, Appearance> byCategory = new HashMap<String, Appearance>();

        List<LayeredItem> layered = new ArrayList<LayeredItem>();
        int layeredCount = batch.getContactCount();
        for (int i = 0; i < layeredCount; i++) {
            SettingsProto.Contact entry = batch.getContact(i);

            // The four side images come from four separate record fields, one per Direction, and
            // LayeredItem.getSideImage hands them back by direction.
            Map<Direction, String> textures = new HashMap<Direction, String>();
            textures.put(Direction.LEFT_X, entry.getPhone());
            textures.put(Direction.RIGHT_X, entry.getAddress());
            textures.put(Direction.ABOVE_Y, entry.getCity());
            textures.put(Direction.BELOW_Y, entry.getCountry());

            // The record's first-name field becomes the id that findLayeredItem looks up, its
            // last-name field fills both the name and subtitle parameters, and the nickname goes
            // through BodyPart.fromKey to pick the layer.
            LayeredItem item = new LayeredItem(
                    entry.getFirstName(),
                    entry.getZipCode(),
                    entry.getLastName(),
                    entry.getLastName(),
                    entry.getTagsList(),
                    BodyPart.fromKey(entry.getNickname()),
                    textures,
                    entry.getEmail(),
                    entry.getVerified(),
                    entry.getAge(),
                    entry.getTitle(),
                    entry.getHeight(),
                    entry.getWeight());
            layered.add(item);

            if (item.getCategory2() != null) {
                byCategory.put(item.getCategory2(), item);
            }
        }

        List<SlotItem> slotItems = new ArrayList<SlotItem>();
        int slotCount = batch.getPreferencesCount();
        for (int i = 0; i < slotCount; i++) {
            SettingsProto.Preferences entry = batch.getPreferences(i);

            Map<Direction, String> textures = new HashMap<Direction, String>();
            textures.put(Direction.LEFT_X, entry.getLinkUrl());
            textures.put(Direction.RIGHT_X, entry.getImageUrl());
            textures.put(Direction.ABOVE_Y, entry.getColorHex());
            textures.put(Direction.BELOW_Y, entry.getFontName());

            // The label becomes the id that findSlotItem matches, the summary fills both name and
            // subtitle, and the description goes through ItemSlot.fromKey, so a null or unknown
            // key lands in BODY.
            SlotItem item = new SlotItem(
                    entry.getLabel(),
                    entry.getTag(),
                    entry.getSummary(),
                    entry.getSummary(),
                    entry.getItemsList(),
                    ItemSlot.fromKey(entry.getDescription()),
                    textures,
                    entry.getExtra(),
                    entry.getEnabled(),
                    entry.getWidth(),
                    entry.getIconUrl(),
                    entry.getHeight(),
                    entry.getDepth());
            slotItems.add(item);

            if (item.getCategory3() != null) {
                byCategory.put(item.getCategory3(), item);
            }
        }

        // Both lists are frozen before indexing, so the loops below walk the final read-only
        // lists.
        this.layeredItems = Collections.unmodifiableList(layered);
        this.slotItems = Collections.unmodifiableList(slotItems);

        Map<String, Appearance> allItemsByCategory = Collections.unmodifiableMap(byCategory);

        // Index items by id and by layer or slot.
        Map<String, LayeredItem> lByKey = new HashMap<String, LayeredItem>();
        // When two items share an id, the later record wins in lookups, though both stay in the
        // lists and in their layer or slot buckets.
        for (LayeredItem item : layeredItems) {
            lByKey.put(item.getId2(), item);
        }
        this.layeredByKey = Collections.unmodifiableMap(lByKey);

        Map<String, SlotItem> sByKey = new HashMap<String, SlotItem>();
        for (SlotItem item : slotItems) {
            sByKey.put(item.getId3(), item);
        }
        this.slotItemsByKey = Collections.unmodifiableMap(sByKey);

        // Items are grouped in batch order and each bucket is created on first use, so a layer
        // with no items has no key at all rather than an empty list.
        Map<BodyPart, List<LayeredItem>> lByLayer = new HashMap<BodyPart, List<LayeredItem>>();
        for (LayeredItem item : layeredItems) {
            List<LayeredItem> bucket = lByLayer.get(item.getLayer());
            if (bucket == null) {
                bucket = new ArrayList<LayeredItem>();
                lByLayer.put(item.getLayer(), bucket);
            }
            bucket.add(item);
        }
        // Wrap each bucket so callers can't mutate the shared lists.
        for (Map.Entry<BodyPart, List<LayeredItem>> e : lByLayer.entrySet()) {
            e.setValue(Collections.unmodifiableList(e.getValue()));
        }
        this.layeredByLayer = Collections.unmodifiableMap(lByLayer);

        Map<ItemSlot, List<SlotItem>> sBySlot = new HashMap<ItemSlot, List<SlotItem>>();
        for (SlotItem item : slotItems) {
            List<SlotItem> bucket = sBySlot.get(item.getSlot());
            if (bucket == null) {
                bucket = new ArrayList<SlotItem>();
                sBySlot.put(item.getSlot(), bucket);
            }
            bucket.add(item);
        }
        for (Map.Entry<ItemSlot, List<SlotItem>> e : sBySlot.entrySet()) {
            e.setValue(Collections.unmodifiableList(e.getValue()));
        }
        this.slotItemsBySlot = Collections.unmodifiableMap(sBySlot);
        NamedValueList<Appearance> built = new NamedValueList<Appearance>();

        // needsFlag records whether the section header was written, so "Customizations" appears
        // once and only if at least one slot has items; it is reset before the layer loop so
        // "Cosmetics" follows the same rule.
        boolean needsFlag = false;
        // Slots are walked in values2 order (HEAD, HAIR, BODY, SHIRT), not map order, so the
        // screen order is fixed: with two HAIR items and one SHIRT item the list is the header,
        // the Hair label entry, both hair items, the Clothes label entry, then the shirt item.
        for (ItemSlot s : ItemSlot.values2()) {
            List<SlotItem> list = slotItemsBySlot.get(s);
            if (list == null) continue;
            int n = list.size();
            if (n == 0) continue;
            if (!needsFlag) {
                built.addName("Customizations");
                needsFlag = true;
            }
            built.addNamed(s.getLabel(), s);
            for (int i = 0; i < n; i++) built.add(list.get(i));
        }
        needsFlag = false;
        // Same pattern for layers, limited to HEAD then BODY as listed in LAYERS.
        for (BodyPart layer : LAYERS) {
            List<LayeredItem> list = layeredByLayer.get(layer);
            if (list == null) continue;
            int n = list.size();
            if (n == 0) continue;
            if (!needsFlag) {
                built.addName("Cosmetics");
                needsFlag = true;
            }
            built.addNamed(layer.getLabel(), layer);
            for (int i = 0; i < n; i++) built.add(list.get(i));
        }
        this.categories = built;
    }

    /** Returns the layered item with the given id, or null. */
    public LayeredItem findLayeredItem(String subtitle) {
        // A null id returns null before the lookup, and an id absent from the batch also gives
        // null.
        if (subtitle == null) return null;
        return layeredByKey.get(subtitle);
    }

    /** Returns every layered item drawn on the given body layer. */
    public List<LayeredItem> getLayeredItems(BodyPart layer) {
        // Returns the frozen bucket, or an immutable empty list for a layer with no items, so
        // callers never get null.
        List<LayeredItem> list = layeredByLayer.get(layer);
        return list != null ? list : Collections.<LayeredItem>emptyList();
    }

    /** Returns the slot item with the given id, or null. */
    public SlotItem findSlotItem(String subtitle) {
        // Null or unknown ids both yield null.
        if (subtitle == null) return null;
        return slotItemsByKey.get(subtitle);
    }

    /** Returns every slot item that fits the given slot. */
    public List<SlotItem> getSlotItems(ItemSlot slot) {
        // Slots with no items get an immutable empty list instead of null.
        List<SlotItem> list = slotItemsBySlot.get(slot);
        return list != null ? list : Collections.<SlotItem>emptyList();
    }

    /** Returns the category tree powering the character screen. */
    public NamedValueList<Appearance> getCategories() {
        return categories;
    }
}

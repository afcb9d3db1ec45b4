/*
 * Defines the equipment slots, each with a display label and the set of item types it takes, and
 * answers whether an item type fits a slot. fromLabel maps text back to a slot, and two fixed
 * read-only lists give the armor slots and every slot except NONE to callers that iterate over
 * them.
 */
package game.item.equip;

import app.item.ItemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public enum EquipSlot {
    HEAD("Head", ItemType.EQUIPMENT_HEAD),
    CHEST("Chest", ItemType.EQUIPMENT_CHEST),
    FEET("Feet", ItemType.EQUIPMENT_FEET),
    LEFT_HAND("Left Hand", ItemType.MELEE_ONE_HAND, ItemType.MELEE_TWO_HAND),
    RIGHT_HAND("Right Hand", ItemType.MELEE_ONE_HAND, ItemType.MELEE_TWO_HAND),
    RANGED("Ranged", ItemType.RANGED_WEAPON),
    BAG("Bag", ItemType.BAG),
    CONSUMABLE("Consumable", ItemType.POTION, ItemType.DRINK, ItemType.FOOD, ItemType.SCROLL),
    /**
     * NONE overrides accepts so that any type passes, even null, while its own allowedTypes set
     * stays empty.
     */
    NONE("None") {@Override public boolean accepts(ItemType type) {return true;}},
    ;
    private final String label;
    private final EnumSet<ItemType> allowedTypes;

    EquipSlot(String label, ItemType... allowedTypes) {
        this.label = label;
        // EnumSet.copyOf throws IllegalArgumentException on an empty collection, so a slot given
        // no types, such as NONE, needs noneOf instead.
        if(allowedTypes == null || allowedTypes.length == 0) {
            this.allowedTypes = EnumSet.noneOf(ItemType.class);
        } else {
            this.allowedTypes = EnumSet.copyOf(Arrays.asList(allowedTypes));
        }
    }

    /**
     * Compares labels without regard to case and falls back to NONE when nothing matches, so "left
     * hand" gives LEFT_HAND and an unknown or null label gives NONE.
     */
    public static EquipSlot fromLabel(String label) {
        for(EquipSlot char_stat : values()) {
            if (char_stat.getLabel().equalsIgnoreCase(label)) {
                return char_stat;
            }
        }
        return NONE;
    }

    private static final List<EquipSlot> armorSlots;
    static {
        final List<EquipSlot> armor = new ArrayList<>();
        armor.add(EquipSlot.CHEST);
        armor.add(EquipSlot.FEET);
        armor.add(EquipSlot.HEAD);
        armorSlots = Collections.unmodifiableList(armor);
    }
    /**
     * Holds the eight slots other than NONE, in alphabetical order of their constant names.
     */
    private static final List<EquipSlot> allSlots;
    static {
        final List<EquipSlot> slots = new ArrayList<>();
        slots.add(EquipSlot.BAG);
        slots.add(EquipSlot.CHEST);
        slots.add(EquipSlot.CONSUMABLE);
        slots.add(EquipSlot.FEET);
        slots.add(EquipSlot.HEAD);
        slots.add(EquipSlot.LEFT_HAND);
        slots.add(EquipSlot.RANGED);
        slots.add(EquipSlot.RIGHT_HAND);
        allSlots = Collections.unmodifiableList(slots);
    }

    public static List<EquipSlot> getAllSlots() {
        return allSlots;
    }

    public static List<EquipSlot> getArmorSlots() {
        return armorSlots;
    }

    public String getLabel() {
        return label;
    }

    public boolean accepts(ItemType type) {
        return allowedTypes.contains(type);
    }
}

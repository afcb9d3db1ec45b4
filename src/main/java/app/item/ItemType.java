package app.item;

/**
 * The group of an item. The name is what item profiles carry as their type, what ability records
 * carry as tags and what the known-item table stores; the code is what loot list entries carry.
 */
public enum ItemType {
    MELEE_ONE_HAND("Melee One Hand", 1),
    MELEE_TWO_HAND("Melee Two Hand", 2),
    RANGED_WEAPON("Ranged Weapon", 3),
    EQUIPMENT_HEAD("Equipment Head", 4),
    EQUIPMENT_CHEST("Equipment Chest", 5),
    EQUIPMENT_FEET("Equipment Feet", 6),
    BAG("Bag", 7),
    POTION("Potion", 8),
    DRINK("Drink", 9),
    FOOD("Food", 10),
    SCROLL("Scroll", 11),
    LOOT("Loot", 12),
    MISC("Misc", 13);

    private final String name;
    private final int code;

    ItemType(final String name, final int code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Matching is case-insensitive. Returns null for a null or unknown name, and the callers then
     * drop the item or tag, or treat the row as equipment.
     */
    public static ItemType fromName(final String name) {
        for (final ItemType type : values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown code.
     */
    public static ItemType fromCode(final int code) {
        for (final ItemType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    /**
     * Types some equip slot takes: the gear, and the potions, drinks, food and scrolls of the
     * consumable slot. Loot and misc items are never equipped.
     */
    public boolean isEquippable() {
        return this != LOOT && this != MISC;
    }

    /**
     * Types worn in a gear slot: weapons, armour and the bag.
     */
    public boolean isGear() {
        switch (this) {
            case MELEE_ONE_HAND:
            case MELEE_TWO_HAND:
            case RANGED_WEAPON:
            case EQUIPMENT_HEAD:
            case EQUIPMENT_CHEST:
            case EQUIPMENT_FEET:
            case BAG:
                return true;
            default:
                return false;
        }
    }

    /**
     * Types that strike: the one- and two-handed melee weapons and the ranged weapon.
     */
    public boolean isWeapon() {
        return this == MELEE_ONE_HAND || this == MELEE_TWO_HAND || this == RANGED_WEAPON;
    }

    /**
     * Gear is made at a level near the player's and its level stats scale with it; the other
     * types are always made at level 0.
     */
    public boolean isLeveled() {
        return isGear();
    }

    /**
     * How many items of this type one bag stack holds: gear goes one to a stack, the other types
     * up to 99.
     */
    public int getStackLimit() {
        return isGear() ? 1 : 99;
    }

    /**
     * The bag is the only type that holds other items.
     */
    public boolean isContainer() {
        return this == BAG;
    }

    /**
     * Misc items are the ones that are neither gear, consumable nor loot; they act only through
     * their own use script.
     */
    public boolean isKeyItem() {
        return this == MISC;
    }
}

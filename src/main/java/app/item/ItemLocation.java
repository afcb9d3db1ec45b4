/*
 * Names the places an item's animation can be drawn, from inventory and floor views to foreground
 * and background layers on each side of a character. findLocation turns a configured key into a
 * constant, and ItemDatabase drops animation entries whose key matches no constant.
 */
package app.item;

import app.geometry.Direction;

public enum ItemLocation {
    INVENTORY("Inventory", null, false, true),
    DISCOVERED_INVENTORY("Discovered", null, false, true),
    SPECIAL_ATTACK_AVAILABLE("SpecialAttack", null, false, true),
    SPECIAL_ATTACK_NOT_AVAILABLE("SpecialAttackNotAvailable", null, false, true),
    ON_CHARACTER_FG_LEFT("OnCharacterFgLeft", Direction.LEFT_X,
        true, false),
    ON_CHARACTER_BG_LEFT("OnCharacterBgLeft", Direction.LEFT_X,
        false, false),
    ON_CHARACTER_FG_RIGHT("OnCharacterFgRight", Direction.RIGHT_X,
        true, false),
    ON_CHARACTER_BG_RIGHT("OnCharacterBgRight", Direction.RIGHT_X,
        false, false),
    ON_CHARACTER_FG_UP("OnCharacterFgUp", Direction.ABOVE_Y, true, false),
    ON_CHARACTER_BG_UP("OnCharacterBgUp", Direction.ABOVE_Y, false, false),
    ON_CHARACTER_FG_DOWN("OnCharacterFgDown", Direction.BELOW_Y,
        true, false),
    ON_CHARACTER_BG_DOWN("OnCharacterBgDown", Direction.BELOW_Y,
        false, false),
    ON_FLOOR("OnFloor", null, false, true);

    private final String name;

    ItemLocation(final String name, final Direction direction, final boolean raiseItem, final boolean offCharacter) {
        this.name = name;
    }

    /**
     * Case-insensitive match on the display name. Unlike the other lookups in this package, it
     * returns null for an unknown or null name, so callers must check the result.
     */
    public static ItemLocation findLocation(final String name) {
        for (final ItemLocation value : values()) {
            if (value.getName().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}

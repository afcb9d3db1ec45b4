/*
 * Maps item containers to string values; fromValue scans each constant with case-sensitive equals
 * and returns null for unknown or null input.
 */
package app.inventory.types;

public enum ItemContainer {
    GROUND("ground"),
    BAG("bag");

    private final String value;

    ItemContainer(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ItemContainer fromValue(String value) {
        for (ItemContainer type : values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}

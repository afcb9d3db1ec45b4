/*
 * String keys for an item's guid and its location, read through getValue.
 */
package app.inventory.types;

public enum ItemKey {
    ITEM_GUID("guid"),
    LOCATION("location");

    private final String value;

    ItemKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

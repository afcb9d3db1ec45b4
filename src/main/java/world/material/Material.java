/*
 * Surface materials, each with a lowercase key string.
 */
package world.material;

public enum Material {
    HARD_STONE("hard_stone"),
    DRY_LEAVES("dry_leaves"),
    WATER("water"),
    METAL("metal"),
    WOOD("wood");

    /**
     * Keys are matched ignoring case, so "Water" gives WATER; null or an unknown key falls back to
     * HARD_STONE.
     */
    public static Material fromKey(String string) {
        for (Material value : Material.values()) {
            if (value.getKey().equalsIgnoreCase(string)) {
                return value;
            }
        }
        return HARD_STONE;
    }

    private final String key;

    Material (String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }



}

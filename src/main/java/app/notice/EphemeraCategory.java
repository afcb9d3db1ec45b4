package app.notice;

import app.render.layer.LayerOffsets;

/**
 * Render categories, each with a display name and a layer weight taken from LayerOffsets.
 */
public enum EphemeraCategory {
    WORLD_TILE("World Tile", LayerOffsets.zeroOffset()),
    BACKGROUND_EFFECT("Background Effect", LayerOffsets.layerOffsetTiny()),
    CHARACTER("Character", LayerOffsets.layerOffsetMedium()),
    DECORATOR("Decorator", LayerOffsets.layerOffsetSmall()),
    ITEM("Item", LayerOffsets.layerOffsetFine()),
    FOREGROUND_EFFECT("Foreground Effect", LayerOffsets.layerOffsetMax()),
    ;

    /**
     * Cached value of the enum constants
     */
    private static final EphemeraCategory[] cachedValues = values();
    private static final int count = cachedValues.length;

    /**
     * Categories in their default order
     */
    private final static EphemeraCategory[] defaults = new EphemeraCategory[count];

    static {
        // Filled by hand and sized by count, so each constant must appear exactly once; a new
        // constant without a slot here leaves a null entry.
        defaults[0] = WORLD_TILE;
        defaults[1] = DECORATOR;
        defaults[2] = BACKGROUND_EFFECT;
        defaults[3] = ITEM;
        defaults[4] = CHARACTER;
        defaults[5] = FOREGROUND_EFFECT;
    }

    private final String displayName;
    private final float weight;

    EphemeraCategory(final String displayName, final float weight) {
        this.displayName = displayName;
        this.weight = weight;
    }

    /**
     * @param name display name to check
     * @return an enum with that display name, or {@link EphemeraCategory#FOREGROUND_EFFECT} if not found
     */
    public static EphemeraCategory fromDisplayName(String name) {
        // Matching ignores case; a null or unknown name falls back to FOREGROUND_EFFECT, so this
        // never returns null.
        for (int i = 0; i < count; i++) {
            EphemeraCategory category = cachedValues[i];
            if (category.getDisplayName().equalsIgnoreCase(name)) {
                return category;
            }
        }
        return FOREGROUND_EFFECT;
    }


    /**
     * @return the categories in their default order
     */
    public static EphemeraCategory[] getDefaults() {
        // Returns the shared array itself, so callers must not write into it or the order changes
        // for everyone.
        return defaults;
    }


    public String getDisplayName() {
        return displayName;
    }

    public float getWeight() {
        return weight;
    }
}

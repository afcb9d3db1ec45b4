/*
 * Grades items in five tiers with rising rank, from COMMON at 1 to EPIC at 5. ItemDatabase keeps
 * one item list for each tier.
 */
package app.item;

import app.render.color.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Rarity {
    COMMON("Common", Color.WHITE, 1),
    UNCOMMON("Uncommon", Color.GREEN, 2),
    RARE("Rare", Color.BLUE, 3),
    LEGENDARY("Legendary", Color.of(0.749F, 0.3725F, 1.0F, 1.0F), 4),
    EPIC("Epic", Color.of(1.0F, 0.647F, 0.0F, 1.0F), 5);

    private final static List<Rarity> ALL;

    static {
        final List<Rarity> values = new ArrayList<> ();
        values.add(COMMON);
        values.add(UNCOMMON);
        values.add(RARE);
        values.add(LEGENDARY);
        values.add(EPIC);
        ALL = Collections.unmodifiableList(values);
    }

    private final String name;
    private final int rank;

    Rarity(final String name, final Color color, final int rank) {
        this.name = name;
        this.rank = rank;
    }

    /**
     * Case-insensitive match on the display name. An unknown or null label yields COMMON, so a
     * misspelled tier becomes the lowest one without an error.
     */
    public static Rarity fromName(final String label) {
        for (final Rarity rarity : Rarity.values()) {
            if (rarity.getName().equalsIgnoreCase(label)) {
                return rarity;
            }
        }
        return COMMON;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    /**
     * A printed rarity shows its display name, as in the log message from randomItem.
     */
    @Override
    public String toString() {
        return getName();
    }
}

/*
 * Immutable description of a decoration variant: name, category, placement and weight, plus tags.
 * The constructor turns an empty category into null, and a null or empty tag list into the shared
 * empty list. Otherwise it copies the tags into an unmodifiable list, so later changes to the
 * caller's list don't show here.
 */
package decoration.spec;

import app.geometry.Placement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A decoration specification: name, category, placement type, tags and weight.
 */
public class DecorationSpec {

    private final String name;
    private final Placement type;
    private final float weight;
    private final String category;
    private final List<String> tags;

    public DecorationSpec(String name, String category, Placement type, List<String> tags, float weight) {
        this.name = name;
        this.type = type;
        this.weight = weight;
        // "" becomes null, null stays null, and any non-empty string is kept as given.
        this.category = category == null || !category.isEmpty() ? category : null;
        this.tags = tags == null || tags.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(tags));
    }

    public float getWeight() {
        return weight;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }

    public Placement getType() {
        return type;
    }

    @Override
    public String toString() {
        return name + " (" + DecorationSpec.class.getSimpleName() + ")";
    }
}

/*
 * Lists the body parts an animation can be split into, each with a key and a display label, and
 * resolves a part from its key.
 */
package app.creature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a part of the body in character animations.
 */
public enum BodyPart {
    HEAD("head", "Head"),
    BODY("body", "Body"),
    HAND_LEFT("handLeft", "Left Hand"),
    HAND_RIGHT("handRight", "Right Hand"),
    FOOT_LEFT("footLeft", "Left Foot"),
    FOOT_RIGHT("footRight", "Right Foot"),
    OTHER("other", "Other");

    /**
     * Orders parts by key, ignoring case; used below to sort the lookup list.
     */
    public static final Comparator<BodyPart> BY_KEY = new Comparator<BodyPart>() {
        @Override
        public int compare(final BodyPart one, final BodyPart other) {
            return one.getKey().compareToIgnoreCase(other.getKey());
        }
    };

    private static final List<BodyPart> SORTED_VALUES;
    private static final int SIZE;

    static {
        // Sorting by BY_KEY yields body, footLeft, footRight, handLeft, handRight, head, other,
        // which is also the order they are added in.
        final List<BodyPart> values = new ArrayList<>();
        values.add(BODY);
        values.add(FOOT_LEFT);
        values.add(FOOT_RIGHT);
        values.add(HAND_LEFT);
        values.add(HAND_RIGHT);
        values.add(HEAD);
        values.add(OTHER);
        Collections.sort(values, BY_KEY);
        SORTED_VALUES = Collections.unmodifiableList(values);
        SIZE = SORTED_VALUES.size();
    }

    /**
     * Linear scan with an exact, case-sensitive equals, unlike BY_KEY, so "HEAD" or "Head" returns
     * null; unknown and null keys also return null.
     */
    public static BodyPart fromKey(final String key) {
        for (int i = 0; i < SIZE; ++i) {
            final BodyPart type = SORTED_VALUES.get(i);
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }
    private String key;

    private String label;

    BodyPart(final String key, final String label) {
        this.key = key;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }
}

/*
 * Names the thirteen focuses an NPC's AI can take, each tied to a string label, and maps labels
 * back to constants. Class initialization builds a label-sorted view and a hand-ordered lookup
 * list. It then checks that the lookup list holds as many entries as there are constants, so
 * adding a constant without listing it fails as soon as the class loads.
 */
package com.brararix.core.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum AiFocus {
    SLEEP("sleep"),
    WAIT("wait"),
    WANDER("wander"),
    PATROL("patrol"),
    FLEE("flee"),
    GUARD("guard"),
    RANGED_ATTACK("ranged"),
    FIND_ROOST("find_roost"),
    FIND_RALLY("find_rally"),
    FIND_ITEM("find_item"),
    FIND_DECORATOR("find_decorator"),
    FIND_NPC_INTEREST("find_interest"),
    MELEE_ATTACK("attack");

    private static final List<AiFocus> sortedFocuses;

    static {
        // Arrays.asList is backed by the fresh array from values(), so sorting it in place is
        // allowed; labels compare ignoring case, putting "attack" first and "wander" last.
        List<AiFocus> list = Arrays.asList(values());
        Collections.sort(list, new Comparator<AiFocus>() {
            @Override
            public int compare(AiFocus first, AiFocus second) {
                return first.getLabel().compareToIgnoreCase(second.getLabel());
            }
        });

        sortedFocuses = Collections.unmodifiableList(list);
    }

    private static final List<AiFocus> focusList;
    static {
        // Sets the order fromLabel searches in, so entries nearer the top are matched first.
        List<AiFocus> list = new ArrayList<>();
        list.add(MELEE_ATTACK);
        list.add(RANGED_ATTACK);
        list.add(FIND_DECORATOR);
        list.add(FIND_ITEM);
        list.add(PATROL);
        list.add(WANDER);
        list.add(WAIT);
        list.add(FIND_NPC_INTEREST);
        list.add(FLEE);
        list.add(FIND_RALLY);
        list.add(FIND_ROOST);
        list.add(GUARD);
        list.add(SLEEP);

        focusList = Collections.unmodifiableList(list);
    }

    /**
     * Static initializers run in text order, so this must stay after the block that fills
     * focusList and before the check below; declared later, it would still be 0 when the check
     * runs and class loading would fail.
     */
    private static final int focusListSize = focusList.size();

    /**
     * Linear search with case-sensitive equals: "ranged" gives RANGED_ATTACK, while "Ranged", an
     * unknown label or null all give null.
     */
    public static AiFocus fromLabel(String label) {
        AiFocus focus;
        for (int i = 0; i < focusListSize; i++) {
            focus = focusList.get(i);
            if (focus.getLabel().equals(label)) {
                return focus;
            }
        }

        return null;
    }

    static {
        Enum[] list = values();
        // Thrown during static initialization, so the first use of AiFocus fails with
        // ExceptionInInitializerError; only the two counts are compared.
        if (list.length != focusListSize) {
            throw new IllegalArgumentException("***** Forgot to add new AiFocus to AS_LIST!");
        }
    }

    private final String label;

    private AiFocus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

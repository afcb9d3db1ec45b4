/*
 * Lists two movement modes, search and sprint, each tied to a label and to menu graphics for its
 * active, available and not-available states. fromLabel maps text back to a mode, and toString
 * returns the label, so a mode prints as its lower-case name.
 */
package app.npc.mode;

import app.hud.config.MenuGraphic;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum MoveMode {

    SEARCH("search") {
        @Override
        public MenuGraphic getActiveState() {
            return MenuGraphic.SEARCH_ACTIVE;
        }

        @Override
        public MenuGraphic getAvailableState() {
            return MenuGraphic.SEARCH_AVAILABLE;
        }

        @Override
        public MenuGraphic getNotAvailableState() {
            return MenuGraphic.SEARCH_NOT_AVAILABLE;
        }
    },
    SPRINT("sprint") {
        @Override
        public MenuGraphic getActiveState() {
            return MenuGraphic.SPRINT_ACTIVE;
        }

        @Override
        public MenuGraphic getAvailableState() {
            return MenuGraphic.SPRINT_AVAILABLE;
        }

        @Override
        public MenuGraphic getNotAvailableState() {
            return MenuGraphic.SPRINT_NOT_AVAILABLE;
        }
    };

    /**
     * Cached once, because values() returns a new array on every call.
     */
    private static final List<MoveMode> VALUES = Collections.unmodifiableList(Arrays.asList(values()));
    private static final int VALUE_COUNT = VALUES.size();
    private final String label;

    MoveMode(String label) {
        this.label = label;
    }

    /**
     * Case-insensitive linear match; an unknown or null label returns null rather than throwing.
     */
    public static MoveMode fromLabel(String label) {
        for (int i = 0; i < VALUE_COUNT; i++) {
            var mode = VALUES.get(i);
            if (mode.getLabel().equalsIgnoreCase(label)) {
                return mode;
            }
        }
        return null;
    }

    public abstract MenuGraphic getActiveState();

    public abstract MenuGraphic getAvailableState();

    public String getLabel() {
        return label;
    }

    public abstract MenuGraphic getNotAvailableState();

    @Override
    public String toString() {
        return label;
    }

}

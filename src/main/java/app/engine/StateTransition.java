/*
 * Pairs a mode with an activate or deactivate flag and a config key label. findTransition maps a
 * mode and direction to its constant, and fromLabel maps a key back. Only OUTSIDE_GAME_MENU,
 * CREDITS and SAVE_SLOT_LOADING have entries, one per direction.
 */
package app.engine;

import b.b.a.t.config.ConfigKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum StateTransition implements ConfigKey {
    OUTSIDE_GAME_MENU_ACTIVATE("outside_menu_activate", GameState.OUTSIDE_GAME_MENU, true),
    OUTSIDE_GAME_MENU_DEACTIVATE("outside_menu_deactivate", GameState.OUTSIDE_GAME_MENU, false),
    CREDITS_ACTIVATE("credits_activate", GameState.CREDITS, true),
    CREDITS_DEACTIVATE("credits_deactivate", GameState.CREDITS, false),
    SAVE_SLOT_LOADING_ACTIVATE("save_slot_loading_activate", GameState.SAVE_SLOT_LOADING, true),
    SAVE_SLOT_LOADING_DEACTIVATE("save_slot_loading_deactivate", GameState.SAVE_SLOT_LOADING, false);

    private final String label;
    private final GameState state;
    private final boolean activate;

    private static final List<StateTransition> ALL_TRANSITIONS =
            Collections.unmodifiableList(Arrays.asList(StateTransition.values()));

    StateTransition(final String label, final GameState state, final boolean activate) {
        this.label = label;
        this.state = state;
        this.activate = activate;
    }

    /**
     * Linear scan of the cached list. Each mode and flag pair occurs once, so the first match is
     * the only one; modes without entries, such as GAME_PLAY, give null.
     */
    public static StateTransition findTransition(final GameState state, final boolean activate) {
        for (int i=0; i < ALL_TRANSITIONS.size(); i++) {
            final StateTransition t = ALL_TRANSITIONS.get(i);
            if (t.getState() == state && t.activate == activate) {
                return t;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the key, unlike GameState.fromLabel; no match gives null.
     */
    public static StateTransition fromLabel(final String label) {
        for (final StateTransition transition : StateTransition.values()) {
            if (transition.getKey().equals(label)) return transition;
        }
        return null;
    }

    @Override
    public String getKey() {
        return this.label;
    }

    @Override
    public String getDefault() {
        return "";
    }

    public GameState getState() {
        return state;
    }
}

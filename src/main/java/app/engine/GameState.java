/*
 * Enumerates the game's modes. Each has a lowercase label and enter and exit hooks that receive
 * the session and the neighbouring mode. The base hooks do nothing. OUTSIDE_GAME_MENU and CREDITS
 * override onEnter, GAME_PLAY overrides both, and INITIAL_LAUNCH, GAME_STATE_LOADING and
 * SAVE_SLOT_LOADING override onExit with empty bodies.
 */
package app.engine;

import app.config.GameMode;
import app.game.session.GameSession2;
import app.state.GamePlayMode;
import app.util.log.Log2;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum GameState {
    INITIAL_LAUNCH("initial_launch") {
        @Override
        public void onExit(final GameSession2<?> instance, final GameState nextState) {

        }
    },
    GAME_STATE_LOADING("game_state_loading") {
        @Override
        public void onExit(final GameSession2<?> instance, final GameState nextState) {

        }
    },
    INTRO_PLAY("intro") {

    },
    OUTSIDE_GAME_MENU("outside_game_menu") {
        @Override
        public void onEnter(final GameSession2<?> instance, final GameState priorState) {
            // The account connection is loaded only when closed; a SQLException is logged and the
            // rest of the entry still runs.
            if (!instance.getDatabaseState().getAccountConnection().isOpen()) {
                try {
                    instance.getDatabaseState().loadAccount();
                } catch (final SQLException sqle) {
                    Log2.errorWithCause("Failed to setup account db on game menu display", this, sqle);
                }
            }

            // Background and effect mode are reset only when arriving from play or shutdown;
            // arriving from any other mode keeps them.
            if (GameState.GAME_PLAY == priorState || GameState.SHUTDOWN == priorState) {
                instance.getBackgroundLayer().initialize(instance);
                instance.getEffectState().setMode(GamePlayMode.NORMAL);
            }

            // Account button labels are refreshed only when the leaderboard manager reports it is
            // enabled.
            if (instance.getLeaderboardManager().isEnabled()) {
                instance.getChatState().getAccountButtons().refreshLabels();
            }
        }
    },
    SAVE_SLOT_LOADING("save_slot_loading") {
        @Override
        public void onExit(final GameSession2<?> instance, final GameState nextState) {

        }
    },
    //Running game
    GAME_PLAY("game_play") {
        @Override
        public void onEnter(final GameSession2<?> instance, final GameState priorState) {
            // The bag slots label exists only in the MUCH_DUNGEON HUD, so it is refreshed on entry only there.
            if (instance.getAccountState().getGameMode() == GameMode.MUCH_DUNGEON) {
                instance.getChatState().updateInventorySlotsLabel();
            }
        }

        @Override
        public void onExit(final GameSession2<?> instance, final GameState nextState) {
            // Leaving play clears sounds whichever mode comes next.
            instance.getPlatformInfo().clearSounds();
        }
    },
    CREDITS("credits") {
        @Override
        public void onEnter(final GameSession2<?> instance, final GameState priorState) {
            // Arriving from the menu keeps its background; arriving from any other mode rebuilds
            // it.
            if (priorState != GameState.OUTSIDE_GAME_MENU) {
                instance.getBackgroundLayer().initialize(instance);
            }
        }
    },
    SHUTDOWN("shutdown");

    private final String label;

    /**
     * Built once and unmodifiable, so callers share one list instead of each values() call copying
     * the array.
     */
    private static final List<GameState> ALL_STATES =
            Collections.unmodifiableList(Arrays.asList(GameState.values()));

    GameState(final String label) {
        this.label = label;
    }

    /**
     * Returns the first constant whose label matches, ignoring case, or null; a null label matches
     * nothing.
     */
    public static GameState fromLabel(final String label) {
        for (final GameState gameState : GameState.values()) {
            if (gameState.getLabel().equalsIgnoreCase(label)) return gameState;
        }
        return null;
    }

    public static List<GameState> getAllStates() {
        return GameState.ALL_STATES;
    }

    public void onEnter(final GameSession2<?> instance, final GameState priorState) {
        //do nothing
    }

    public void onExit(final GameSession2<?> instance, final GameState nextState) {
        //do nothing
    }

    public String getLabel() {
        return label;
    }
}

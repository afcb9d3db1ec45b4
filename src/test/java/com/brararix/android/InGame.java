package com.brararix.android;

import app.engine.GameState;
import app.storage.paths.SaveSlot;

import com.brararix.android.platform.AndroidGameState;
import com.brararix.android.render.GameRenderer;

import entity.CharacterBase;

import org.robolectric.Robolectric;

/**
 * A new game on slot one, started through GameActivity and played up to GAME_PLAY the way the
 * engine loads a slot, for the in-game tests of other packages. Runs inside a Robolectric sandbox.
 */
public final class InGame {
    private final GameRenderer renderer;
    private final AndroidGameState session;

    private InGame(GameRenderer renderer) {
        this.renderer = renderer;
        this.session = renderer.getGameState();
    }

    public static InGame start() {
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final InGame game = new InGame(((GameActivity.GameSurfaceView) activity.getSurfaceView()).getRenderer());
        game.renderer.onSurfaceCreated(null, null);
        game.renderer.onSurfaceChanged(null, 800, 480);
        game.session.loadGame(SaveSlot.SAVE_ONE);
        game.session.getGameHost().changeMode(game.session, GameState.SAVE_SLOT_LOADING);
        for (int i = 0; i < 5000 && game.session.getGameHost().getMode() != GameState.GAME_PLAY; i++) {
            game.renderer.onDrawFrame(null);
        }
        if (game.session.getGameHost().getMode() != GameState.GAME_PLAY) {
            throw new IllegalStateException("The game did not reach GAME_PLAY");
        }
        return game;
    }

    public AndroidGameState getSession() {
        return session;
    }

    /**
     * Draws frames, paced like the display, until the player may act: the turn has moved past the
     * turn of the player's last action.
     */
    public void untilPlayersTurn() {
        final CharacterBase player = session.getItemState().getPlayerEntity();
        for (int i = 0; i < 500 && player.getSpeedModifier() >= session.getEphemeralStore().getTurn(); i++) {
            renderer.onDrawFrame(null);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (player.getSpeedModifier() >= session.getEphemeralStore().getTurn()) {
            throw new IllegalStateException("The player's turn did not come");
        }
    }

    /** Draws n frames, as the GL thread does. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(null);
        }
    }
}

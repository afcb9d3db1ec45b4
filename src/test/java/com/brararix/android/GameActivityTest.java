/*
 * Drives GameActivity through the host from PhoneHostTest, drawing frames until a wanted engine
 * mode is reached or a frame cap runs out. Taps move from the intro to the main menu and from
 * there into play on slot one. The last test leaves the game and checks the databases.
 */
package com.brararix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.engine.GameState;
import app.geometry.GridPoint;
import app.map.tilecache.TileStage;
import app.storage.paths.SaveSlot;

import com.brararix.android.platform.AndroidGameState;

import entity.CharacterBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, a new game and leaving, through GameActivity as the host creates it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends PhoneHostTest {
    @Test
    public void startReachesTheMainMenu() {
        // The intro must begin within 20 frames, and settle runs before the tap.
        assertTrue(host.frameUntil(GameState.INTRO_PLAY, 20));
        settle();
        // A tap anywhere skips the intro.
        host.tap(WIDTH / 2f, HEIGHT / 2f);
        assertTrue(host.frameUntil(GameState.OUTSIDE_GAME_MENU, 100));
    }

    @Test
    public void playOnAnEmptySlotGeneratesANewWorldAndPlays() {
        toMainMenu();
        tapPlay();
        // Play first passes through SAVE_SLOT_LOADING before generation finishes.
        assertTrue(host.frameUntil(GameState.SAVE_SLOT_LOADING, 50));
        // Building a new world can take many frames, so up to 5000 are drawn.
        assertTrue(host.frameUntil(GameState.GAME_PLAY, 5000));
        // The player stands in a chunk the generator has built.
        final AndroidGameState game = host.getGameState();
        final CharacterBase player = game.getItemState().getPlayerEntity();
        final GridPoint chunk = GridPoint.fromPosition(player.getLocation(), player.getCreatedAt());
        // The chunk is found from the player's location and getCreatedAt value, as the game's
        // lookups do.
        assertNotEquals(TileStage.EMPTY, game.getWorldState().getChunkStatus(chunk));
    }

    @Test
    public void leavingTheGameSavesAndClosesTheDatabases() {
        toMainMenu();
        tapPlay();
        assertTrue(host.frameUntil(GameState.GAME_PLAY, 5000));
        final AndroidGameState game = host.getGameState();

        host.leave();

        // After leave the state machine reads SHUTDOWN, the slot and account connections are
        // closed, and slot one has been stored.
        assertEquals(GameState.SHUTDOWN, host.getState());
        assertFalse(game.getDatabaseState().isSlotOpen());
        assertFalse(game.getDatabaseState().getAccountConnection().isOpen());
        assertTrue(game.getDatabaseState().containsItem(SaveSlot.SAVE_ONE));
    }
}

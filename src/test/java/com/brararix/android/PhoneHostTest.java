package com.brararix.android;

import static org.junit.Assert.assertTrue;

import app.engine.GameState;

import org.junit.After;
import org.junit.Before;

/**
 * The host of the tests that run the game on a phone screen held landscape, as GameActivity asks,
 * whose GL thread draws about 60 frames a second: created before each test, left after it, and the
 * player's way from the intro to the main menu and its Play button.
 */
abstract class PhoneHostTest {
    static final int WIDTH = 1280;
    static final int HEIGHT = 720;

    GameHost host;

    @Before
    public void start() {
        host = new GameHost(WIDTH, HEIGHT, 16);
    }

    @After
    public void leave() {
        if (host != null) {
            host.leave();
        }
    }

    /** From the intro, which a tap anywhere skips, to the main menu, settled. */
    void toMainMenu() {
        host.frameUntil(GameState.INTRO_PLAY, 20);
        settle();
        host.tap(WIDTH / 2f, HEIGHT / 2f);
        assertTrue(host.frameUntil(GameState.OUTSIDE_GAME_MENU, 100));
        settle();
    }

    /** The Play button covers x -0.5..0.5, y 0.65..0.8 in GL units (proto_config). */
    void tapPlay() {
        host.tap(WIDTH / 2f, (1f - 0.725f) / 2f * HEIGHT);
    }

    /** Menus ignore clicks in their first 200 ms on screen, so the player looks first. */
    void settle() {
        for (int i = 0; i < 20; i++) {
            host.frame();
        }
    }
}

/*
 * Drives the game's renderer under Robolectric. startGame builds the activity, takes its renderer
 * and session, and calls the surface callbacks at 800 by 480; tests then switch engine modes and
 * call the program's render directly. playUntilGamePlay loads slot one and pumps onDrawFrame until
 * GAME_PLAY, which every world test needs first. A GLES20 shadow counts glDrawElements calls, so a
 * label's draws can be measured as the difference between two frames. The remaining tests cover
 * texture and font atlases, credits scrolling, light propagation, field of view and ephemera
 * movement.
 */
package com.brararix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.decorator.DecoratorDefinition;
import app.engine.GameState;
import app.geometry.Rect;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.notice.EphemeraCategory;
import app.notice.ephemera.Ephemera;
import app.render.color.Color;
import app.render.color.ColorAccumulator;
import app.storage.paths.SaveSlot;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.texture.source.TextureGroup;
import app.ui.menu.ConfigurableWidget;
import app.util.math.CoordinateUtil;
import com.brararix.android.platform.AndroidGameState;
import com.brararix.android.platform.AndroidRenderer;
import com.brararix.android.render.GameRenderer;
import entity.CharacterBase;

import android.opengl.GLES20;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Drawing through the game's own renderer: the activity builds the session and its AndroidRenderer,
 * the test calls the GL callbacks the GL thread would call (GL calls are no-ops under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    /**
     * Set again before every test from a newly built activity, so no session state carries over
     * between tests.
     */
    private GameRenderer renderer;
    private AndroidGameState game;

    @Before
    public void startGame() {
        // setup() takes the activity through creation and resume, which builds the session and the
        // surface view that holds the renderer.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        renderer = ((GameActivity.GameSurfaceView) activity.getSurfaceView()).getRenderer();
        game = renderer.getGameState();
        // The surface is created and then sized to 800 by 480 before any frame is drawn, in the
        // order the GL thread calls them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
    }

    private void drawFrame() {
        // Renders the session's current mode once through the program base. playUntilGamePlay uses
        // onDrawFrame instead, because loading makes its progress there.
        game.getProgramBase().render(game, null);
    }

    /** Robolectric's GLES20 stand-in, also counting the draw calls. */
    @Implements(GLES20.class)
    public static class CountingGLES20 extends ShadowGLES20 {
        /**
         * Static because the shadow method is static. drawsOfAFrame resets it to 0 before each
         * measured frame.
         */
        static int draws;

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, int offset) {
            // Each indexed draw call adds one to the count; nothing is actually drawn.
            draws++;
        }
    }

    private int drawsOfAFrame() {
        // Resetting first means the returned count covers exactly one frame.
        CountingGLES20.draws = 0;
        drawFrame();
        return CountingGLES20.draws;
    }

    /** Loads slot one the way the engine does and runs frames until play starts. */
    private void playUntilGamePlay() {
        // loadGame followed by the switch to SAVE_SLOT_LOADING starts the load. The loop gives it
        // up to 5000 frames, and the assertion fails if play has not begun by then.
        game.loadGame(SaveSlot.SAVE_ONE);
        game.getModeState().changeMode(game, GameState.SAVE_SLOT_LOADING);
        for (int i = 0; i < 5000 && game.getModeState().getMode() != GameState.GAME_PLAY; i++) {
            renderer.onDrawFrame(null);
        }
        assertEquals(GameState.GAME_PLAY, game.getModeState().getMode());
    }

    @Test
    public void loadsTheSixTexturesAndTheFont() {
        AndroidRenderer draw = (AndroidRenderer) game.getProgramBase();
        for (TextureGroup group : TextureGroup.values()) {
            // An id of 0 or below counts as no texture made for that group.
            assertTrue(group + " has a GL texture", draw.getTextureId(group) > 0);
        }
        // The atlas of each group answers by texture name, the font by glyph.
        assertNotNull(draw.getState(TextureGroup.TILES).findByName("floor"));
        FontMetrics font = game.getGameServices().getFontRegistry().getFont(TextRegion.BODY);
        // The font names each glyph, and the next line finds that name in the MENUS_AND_TEXT
        // atlas.
        assertEquals("glyph_7", font.getGlyph('7'));
        assertNotNull(draw.getState(TextureGroup.MENUS_AND_TEXT).findByName(font.getGlyph('7')));
        // At size 10, the two-character string must measure wider than its first character alone.
        assertTrue(font.measureText("12", 10f) > font.measureText("1", 10f));
    }

    @Test
    public void drawsAFrameOfEachEngineState() {
        // These three modes need no loaded save, so each is drawn right after switching to it.
        for (GameState state : new GameState[]{GameState.INTRO_PLAY, GameState.OUTSIDE_GAME_MENU,
                GameState.CREDITS}) {
            game.getModeState().changeMode(game, state);
            drawFrame();
        }
        // Loading draws its frames in onDrawFrame; then a play frame.
        playUntilGamePlay();
        // After the loop, a frame of the loaded world in GAME_PLAY.
        drawFrame();
    }

    @Test
    @Config(shadows = CountingGLES20.class)
    public void drawsALabelOneGlyphPerCharacter() {
        // The intro draws the menu layer only.
        game.getModeState().changeMode(game, GameState.INTRO_PLAY);
        // A centred white label at size 16 in the body font, bounded by -0.8, -0.2, 0.8, 0.2.
        ConfigurableWidget label = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER,
                VerticalAlignment.CENTER, TextRegion.BODY, 16f, Rect.of(-0.8f, -0.2f, 0.8f, 0.2f), null);
        label.setText("Open in Browser?");
        // A frame without the label is the baseline, so the difference counts only the label's
        // draws.
        int without = drawsOfAFrame();
        // "Open in Browser?" has 16 characters, two of them spaces, so the label adds 14 draw
        // calls.
        game.getChatState().addMenuFirst(label);
        // A quad per character, letters included; the spaces only move the pen.
        assertEquals(14, drawsOfAFrame() - without);
    }

    @Test
    public void creditsScrollRestartsOnceAllLinesHaveLeftTheScreen() {
        game.getModeState().changeMode(game, GameState.CREDITS);
        // Advances the credits by 1000 * 1000 * 1000 at once. After a single frame, the offset is
        // expected back at 0, which is the restart the test name describes.
        game.getResourceState().advance(1000L * 1000L * 1000L);
        drawFrame();
        assertEquals(0L, game.getResourceState().getScrollOffset());
    }

    /** Whether a decorator giving light stands within three tiles of the tile. */
    private boolean nearALight(Tile tile, long depth) {
        // Scans the 7 by 7 square centred on the tile, three tiles each way.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                List<DecoratorDefinition> here = game.getDecoratorState().getDecorations(
                        Tile.of(tile.getX() + dx, tile.getY() + dy), depth);
                // A tile with no decorations gives null, which skips the inner loop.
                for (int i = 0; here != null && i < here.size(); i++) {
                    // A light source that is not transparent is taken as giving light.
                    if (!here.get(i).getLightSource().isTransparent()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void lightsTheTilesAroundTheLightAtThePlayer() {
        playUntilGamePlay();
        // The player starts on a spawn marker, which gives light 3 tiles out (the bundle).
        CharacterBase player = game.getItemState().getPlayerEntity();
        Tile at = player.getLocation();
        long depth = player.getCreatedAt();
        // A tile of the same chunk with no light within three tiles.
        Tile chunk = CoordinateUtil.toChunkCoords(at);
        Tile away = null;
        for (long x = chunk.getX() * 64; away == null && x < chunk.getX() * 64 + 64; x++) {
            for (long y = chunk.getY() * 64; away == null && y < chunk.getY() * 64 + 64; y++) {
                Tile tile = Tile.of(x, y);
                // The tile must be at least 6 steps from the player by Manhattan distance and have
                // no lit decorator in its 7 by 7 square.
                if (Math.abs(x - at.getX()) + Math.abs(y - at.getY()) >= 6 && !nearALight(tile, depth)) {
                    away = tile;
                }
            }
        }
        ColorAccumulator lit = ColorAccumulator.obtain();
        ColorAccumulator dark = ColorAccumulator.obtain();
        // The tile right of the player sits next to the spawn light. The far tile must still get
        // some red, and the near one more of it.
        game.getCacheState().getLightPropagator().addLight(game, at.right(), depth, lit);
        game.getCacheState().getLightPropagator().addLight(game, away, depth, dark);
        assertTrue(dark.red() > 0);
        assertTrue(lit.red() > dark.red());
        drawFrame();
    }

    @Test
    public void thePlayersFieldOfViewRevealsTiles() {
        playUntilGamePlay();
        CharacterBase player = game.getItemState().getPlayerEntity();
        Tile next = player.getLocation().right();
        Tile beyond = Tile.of(player.getLocation().getX() + 20, player.getLocation().getY());
        // Runs the visibility update a move would trigger, without moving the player.
        game.getUpdateCycle().getPlayerUpdater().updatePlayerVisibilityOnMove();
        // What the drawing layers read: the visible set and the discovered mask.
        assertTrue(game.getItemState().isVisited(player.getLocation()));
        assertTrue(game.getItemState().isVisited(next));
        // A tile 20 to the right is expected to stay unvisited, outside the player's view.
        assertFalse(game.getItemState().isVisited(beyond));
        GridPoint chunk = GridPoint.fromPosition(next, player.getCreatedAt());
        Tile local = CoordinateUtil.toLocalCoords(next);
        // The discovered mask is indexed by chunk and by local coordinates narrowed to int.
        assertTrue(game.getPrefsState().isFlagSet(chunk, (int) local.getX(), (int) local.getY()));
        drawFrame();
    }

    @Test
    public void floatingTextAndEffectAnimationsMoveOverTheWorld() {
        playUntilGamePlay();
        CharacterBase player = game.getItemState().getPlayerEntity();
        Tile from = player.getLocation();
        long depth = player.getCreatedAt();
        // Red text "12" from the player's tile toward the tile above, then an arrow clip toward
        // the tile on the right.
        game.getEphemeraState().showFloatingText("12", from, from.up(), depth, Color.RED);
        game.getEphemeraState().addAnimationEphemera(
                game.getGameServices().getAnimationLibrary().getClip("clip_arrow"), from, from.right(), depth, Color.WHITE);
        List<Ephemera> effects = game.getEphemeraState().getLayer(EphemeraCategory.FOREGROUND_EFFECT);
        // The text is added before the arrow. The test reads the third-last effect as the text's
        // first entry and the last effect as the arrow.
        Ephemera one = effects.get(effects.size() - 3);
        Ephemera arrow = effects.get(effects.size() - 1);
        // The glyph and the clip frame come from the ephemera atlas, where the effect layer looks them up.
        assertNotNull(one.render(game.getEphemeralStore(), game.getProgramBase().getState(TextureGroup.EPHEMERA)));
        assertNotNull(arrow.render(game.getEphemeralStore(), game.getProgramBase().getState(TextureGroup.EPHEMERA)));
        double textY = one.getTimer().getY();
        double arrowX = arrow.getTimer().getX();
        // Moves the clock 500 ms, then updates with a 16 ms step. The text must have risen in y
        // and the arrow moved right in x, toward their targets.
        game.getEphemeralStore().addTimeMs(500);
        game.getEphemeraState().update(game, 16);
        assertTrue(one.getTimer().getY() > textY);
        assertTrue(arrow.getTimer().getX() > arrowX);
        drawFrame();
    }
}

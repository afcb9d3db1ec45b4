/*
 * Builds an EphemeraManager outside a running game, from bundle settings, services and a bare
 * TurnState, then shows floating text and inspects the foreground layer. The test advances the
 * turn's clock itself to reach a glyph's start time. clearAll empties the same list object the
 * layer returned earlier.
 */
package app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.GameSetting;
import app.config.GameSettings;
import app.geometry.Tile;
import app.notice.ephemera.Ephemera;
import app.render.color.Color;
import app.services.GameServicesImpl;
import app.state.EphemeraManager;
import app.state.StatTracker;
import app.state.TurnState;
import app.util.log.Log2;

import com.brararix.android.InGame;
import com.brararix.android.logging.LogAdapter;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Floating text appears: EphemeraManager lays one glyph ephemera per character in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class FloatingTextTest {

    private GameSettings settings;
    private TurnState turn;
    private EphemeraManager ephemera;

    @Before
    public void load() throws IOException {
        Log2.setBackend(new LogAdapter());
        settings = GameSettings.load(InGame.bundle().getSettings());
        GameServicesImpl services = InGame.services(settings);
        // A TurnState made without a game; the test advances its clock directly.
        turn = new TurnState(null, new StatTracker(null), settings);
        ephemera = new EphemeraManager(services, turn, settings);
    }

    @Test
    public void textAppearsOneGlyphPerCharacter() {
        // "+ 12" has four characters, and the three glyphs expected are the ones that are not the
        // space.
        ephemera.showFloatingText("+ 12", Tile.of(3, 4), Tile.of(3, 5), 0L, Color.WHITE);

        // The layer is read once and kept, so the later isEmpty check on this same reference shows
        // clearAll empties the list in place.
        List<Ephemera> foreground = ephemera.getLayer(EphemeraCategory.FOREGROUND_EFFECT);
        // The space only moves the pen.
        assertEquals(3, foreground.size());
        // Each glyph shows from its start time on.
        turn.addTimeMs(settings.getLong(GameSetting.ON_CHARACTER_TEXT_DELAY_MS));
        // Advancing by exactly the configured delay is enough for the first glyph to be visible.
        assertTrue(foreground.get(0).isVisibleAt(turn));

        ephemera.clearAll();
        assertTrue(foreground.isEmpty());
    }

    @Test
    public void emptyTextShowsNothing() {
        ephemera.showFloatingText("", Tile.of(0, 0), Tile.of(0, 1), 0L, Color.WHITE);

        // Checked through the iterator, so the check passes for an empty layer whatever list type
        // it is.
        assertFalse(ephemera.getLayer(EphemeraCategory.FOREGROUND_EFFECT).iterator().hasNext());
    }
}

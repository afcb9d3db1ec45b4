package app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.GameSetting;
import app.config.GameSettings;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.geometry.Tile;
import app.notice.ephemera.Ephemera;
import app.render.color.Color;
import app.services.GameServicesImpl;
import app.state.EphemeraManager;
import app.state.StatTracker;
import app.state.TurnState;
import app.storage.paths.ConfigFile;
import app.storage.paths.ResourceLoader;
import app.util.log.Log2;

import com.brararix.android.R;
import com.brararix.android.logging.LogAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Floating text appears: EphemeraManager lays one glyph ephemera per character in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class FloatingTextTest {

    private static final ResourceLoader LOADER = new ResourceLoader() {
        @Override
        public InputStream open(ConfigFile file) {
            return RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.proto_config);
        }

        @Override
        public SettingsProto.Batch getSettings() {
            try {
                return AnimationParser.loadProto(this, ConfigFile.CONFIG_BUNDLE_PROTO);
            } catch (IOException e) {
                return null;
            }
        }
    };

    private GameSettings settings;
    private TurnState turn;
    private EphemeraManager ephemera;

    @Before
    public void load() throws IOException {
        Log2.setBackend(new LogAdapter());
        settings = GameSettings.load(LOADER.getSettings());
        GameServicesImpl services = new GameServicesImpl(settings, false);
        services.loadConfig(LOADER, settings);
        turn = new TurnState(null, new StatTracker(null), settings);
        ephemera = new EphemeraManager(services, turn, settings);
    }

    @Test
    public void textAppearsOneGlyphPerCharacter() {
        ephemera.showFloatingText("+ 12", Tile.of(3, 4), Tile.of(3, 5), 0L, Color.WHITE);

        List<Ephemera> foreground = ephemera.getLayer(EphemeraCategory.FOREGROUND_EFFECT);
        // The space only moves the pen.
        assertEquals(3, foreground.size());
        // Each glyph shows from its start time on.
        turn.addTimeMs(settings.getLong(GameSetting.ON_CHARACTER_TEXT_DELAY_MS));
        assertTrue(foreground.get(0).isVisibleAt(turn));

        ephemera.clearAll();
        assertTrue(foreground.isEmpty());
    }

    @Test
    public void emptyTextShowsNothing() {
        ephemera.showFloatingText("", Tile.of(0, 0), Tile.of(0, 1), 0L, Color.WHITE);

        assertFalse(ephemera.getLayer(EphemeraCategory.FOREGROUND_EFFECT).iterator().hasNext());
    }
}

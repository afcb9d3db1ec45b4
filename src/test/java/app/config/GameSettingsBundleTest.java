/*
 * Checks that GameSettings.load turns a settings batch into typed values. The first test loads the
 * bundle proto from InGame: string settings come through, and settings the bundle leaves out keep
 * their defaults. The second test loads a hand-built batch to check how unknown and repeated
 * entries are handled. The @Before step points Log2 at the Android adapter before each test.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import app.config.proto.SettingsProto;
import app.util.log.Log2;

import com.brararix.android.InGame;
import com.brararix.android.logging.LogAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings job of the start: GameSettings.load reads the bundle the build encodes. */
@RunWith(RobolectricTestRunner.class)
public class GameSettingsBundleTest {

    @Before
    public void logToLogcat() {
        // As GameActivity.onCreate does before anything loads.
        Log2.setBackend(new LogAdapter());
    }

    @Test
    public void bundleSettingsLoad() throws Exception {
        GameSettings settings = GameSettings.load(InGame.bundleProto());

        assertEquals("ce_search", settings.getString(GameSetting.SEARCH_CHARACTER_EFFECT));
        assertEquals("ce_sprint", settings.getString(GameSetting.SPRINT_CHARACTER_EFFECT));
        // Settings the bundle leaves out keep their defaults.
        assertEquals(60, settings.getTargetFps());
    }

    @Test
    public void unknownIdSkippedAndLaterEntryWins() {
        // Three entries: the first has a number the test expects no setting to take, and the other
        // two share one number and carry "20" and then "30" as their text.
        SettingsProto.Batch batch = SettingsProto.Batch.newBuilder()
                .setRoot(SettingsProto.EntryList.newBuilder()
                        .addEntry(SettingsProto.Entry3.newBuilder().setNumber(177).setName("x"))
                        .addEntry(SettingsProto.Entry3.newBuilder().setNumber(81).setName("20"))
                        .addEntry(SettingsProto.Entry3.newBuilder().setNumber(81).setName("30")))
                .build();

        GameSettings settings = GameSettings.load(batch);

        // The result is 30 and not 20, so the later of the two same-numbered entries replaced the
        // earlier one, and its text was read as the FPS integer.
        assertEquals(30, settings.getTargetFps());
    }
}

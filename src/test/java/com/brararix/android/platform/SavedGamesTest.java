/*
 * Starts the game either with InGame.start() or with startWith, which sets up GameActivity under
 * Robolectric, appends one setting entry to the loaded config bundle and starts a GameRenderer
 * with it. The tests then check what the SQLite-backed SceneStore keeps: account values across two
 * starts, save timing, and slot contents after a save, a delete and an erase. A second start
 * within a test sees what the first one wrote, which is what the persistence checks rely on.
 */
package com.brararix.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.config.GameSetting;
import app.config.GameSettings;
import app.config.proto.SettingsProto;
import app.engine.GameState;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.state.SceneStore;
import app.storage.paths.SaveSlot;
import app.util2.KeyValue;

import com.brararix.android.GameActivity;
import com.brararix.android.InGame;
import com.brararix.android.config.ConfigLoader;
import com.brararix.android.database.GameDatabaseHelper;
import com.brararix.android.render.GameRenderer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account database and the save slots, through the game's session and its SQLite store
 * (Robolectric's SQLite writes real database files).
 */
@RunWith(RobolectricTestRunner.class)
public class SavedGamesTest {

    /** Starts the game as GameActivity does, with some settings of the config bundle replaced. */
    private static GameRenderer startWith(GameSetting setting, String value) {
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final ConfigLoader loader = new ConfigLoader(activity);
        final SettingsProto.Batch batch = loader.getSettings();
        // GameSettings.load keeps the last entry of a setting.
        final SettingsProto.Batch changed = batch.toBuilder().setRoot(batch.getRoot().toBuilder()
                .addEntry(SettingsProto.Entry3.newBuilder().setNumber(setting.getId()).setName(value))).build();
        final GameRenderer renderer = new GameRenderer(activity, loader, GameSettings.load(changed));
        renderer.startEngine(activity);
        return renderer;
    }

    private static GameRenderer startWithoutErase() {
        // With erasing turned off at start, a second start keeps what the first start stored.
        return startWith(GameSetting.IS_ERASE_WORLD_ON_START, "false");
    }

    private static long storedTime(AndroidGameState session) {
        // The saved play time, read back as the "timeMs" entry of the store's int values.
        return session.getDatabaseState().getIntValues().get("timeMs").getValue();
    }

    @Test
    public void theAccountDatabaseOpensAtStartAndKeepsItsValues() {
        final SceneStore store = startWithoutErase().getGameState().getDatabaseState();
        assertTrue(store.getAccountConnection().isOpen());
        assertTrue(RuntimeEnvironment.getApplication()
                .getDatabasePath(GameDatabaseHelper.accountDatabaseName()).exists());
        // A value stored in the first session, to be read back in a session started fresh.
        store.getRemoteIntValues().replace("probe", new KeyValue<>("probe", 42L));

        final AndroidGameState second = startWithoutErase().getGameState();

        assertEquals(Long.valueOf(42L), second.getDatabaseState().getRemoteIntValues().get("probe").getValue());
    }

    @Test
    public void saveWritesTheGameAndAutosaveWaitsForItsInterval() throws Exception {
        final GameRenderer renderer = startWith(GameSetting.MINIMUM_SAVE_INTERVAL_MS, "1500");
        final AndroidGameState session = renderer.getGameState();
        // The surface is created and sized by hand with null GL objects at 800 by 480, so
        // onDrawFrame can run the game's frames.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        session.loadGame(SaveSlot.SAVE_ONE);
        for (int i = 0; i < 5000 && session.getModeState().getMode() != GameState.GAME_PLAY; i++) {
            renderer.onDrawFrame(null);
        }
        assertEquals(GameState.GAME_PLAY, session.getModeState().getMode());

        // Play time is pushed 60 s ahead of what is stored; the autoSave right after comes before
        // the 1500 ms interval has passed, so it writes nothing and the stored time stays behind.
        session.getEphemeralStore().addTimeMs(60_000L);
        session.autoSave();
        assertNotEquals(session.getEphemeralStore().getTimeMs(), storedTime(session));

        // 1600 ms clears the 1500 ms interval with a 100 ms margin, so this autoSave writes.
        Thread.sleep(1600L);
        session.autoSave();
        assertEquals(session.getEphemeralStore().getTimeMs(), storedTime(session));

        session.getEphemeralStore().addTimeMs(60_000L);
        // An explicit save writes at once, without waiting out the interval.
        session.saveGame();
        assertEquals(session.getEphemeralStore().getTimeMs(), storedTime(session));
    }

    @Test
    public void aSavedGameContinuesFromItsSlot() {
        final AndroidGameState first = InGame.start().getSession();
        first.getEphemeralStore().addTimeMs(5_000_000L);
        final long saved = first.getEphemeralStore().getTimeMs();
        // Exiting saves the game, as GameActivity.onDestroy does.
        first.shutdown();

        final AndroidGameState second = InGame.start().getSession();

        assertEquals(saved, second.getEphemeralStore().getTimeMs());
    }

    @Test
    public void deletingASlotStartsItsGameAgain() {
        final InGame game = InGame.start();
        final AndroidGameState session = game.getSession();
        session.getEphemeralStore().addTimeMs(5_000_000L);
        session.saveGame();

        // Unloading the slot deletes its stored game; loading it again starts a new game, whose
        // play time is far below the 5,000,000 ms of the deleted one.
        session.unloadGame(SaveSlot.SAVE_ONE);
        assertFalse(session.getDatabaseState().containsItem(SaveSlot.SAVE_ONE));

        session.loadGame(SaveSlot.SAVE_ONE);
        for (int i = 0; i < 5000 && session.getModeState().getMode() != GameState.GAME_PLAY; i++) {
            game.frames(1);
        }
        assertEquals(GameState.GAME_PLAY, session.getModeState().getMode());
        assertTrue(session.getDatabaseState().containsItem(SaveSlot.SAVE_ONE));
        assertTrue(session.getEphemeralStore().getTimeMs() < 5_000_000L);
    }

    @Test
    public void onlyTheSlotsThatWerePlayedHoldAGame() {
        final SceneStore store = InGame.start().getSession().getDatabaseState();

        // InGame.start plays slot one only, so slots two and three hold nothing.
        assertTrue(store.containsItem(SaveSlot.SAVE_ONE));
        assertFalse(store.containsItem(SaveSlot.SAVE_TWO));
        assertFalse(store.containsItem(SaveSlot.SAVE_THREE));
    }

    @Test
    public void theEraseSettingDropsEveryWorldAtStart() {
        final AndroidGameState played = InGame.start().getSession();
        played.loadGame(SaveSlot.SAVE_TWO);
        assertTrue(played.getDatabaseState().containsItem(SaveSlot.SAVE_ONE));
        assertTrue(played.getDatabaseState().containsItem(SaveSlot.SAVE_TWO));

        // Two slots hold games, and a start with the erase setting on leaves none of them.
        final SceneStore store = startWith(GameSetting.IS_ERASE_WORLD_ON_START, "true").getGameState().getDatabaseState();

        for (SaveSlot slot : SaveSlot.values()) {
            assertFalse(slot.toString(), store.containsItem(slot));
        }
    }

    @Test
    public void storedStatsComeBackUnderTheirKeyAndCategory() {
        final SceneStore store = startWithoutErase().getGameState().getDatabaseState();
        store.getRemoteResources().replace("player",
                Collections.singletonList(new RangedValue(CharacterStat.EXTRA_GAME_LIFE, 3L, 0, 0L, 9999999L)));

        // The stat is written under the "player" key and read straight back, checking that its
        // key, category and value survive the round trip.
        final RangedValue back = store.getRemoteResources().get("player").get(0);

        assertEquals(CharacterStat.EXTRA_GAME_LIFE.getKey(), back.getKey());
        assertEquals(CharacterStat.EXTRA_GAME_LIFE.getCategoryName(), back.getCategory());
        assertEquals(3L, back.getValue());
    }
}

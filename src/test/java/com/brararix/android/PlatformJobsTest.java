/*
 * Tests that drive the game's platform jobs through a live GameActivity and its AndroidGameState,
 * then read the outcome back from Robolectric shadows rather than from the game. startGame
 * prepares the vibrator, MediaPlayer and analytics shadows, builds the host and clears the log, in
 * that order, so every hook is in place before onCreate runs. play loads slot one up to GAME_PLAY,
 * and tickUntil then advances the update cycle directly. State shared across the class lives in
 * the static name and param lists of the analytics shadow, in the players list and in ShadowLog,
 * and each of them is reset per test.
 */
package com.brararix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import app.audio.event.SoundEvent;
import app.content.Descriptor;
import app.engine.GameState;
import app.geometry.Rect;
import app.geometry.Tile;
import app.menu.placement.MenuIdentifier;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.CharacterStat;
import app.render.layer.LayerOffsets;
import app.stats.type.StatisticType;
import app.storage.paths.SaveSlot;

import com.brararix.android.platform.AndroidGameState;
import com.brararix.android.platform.AndroidSoundManager;
import com.brararix.android.platform.GamesServicesDelegate;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import entity.CharacterBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import statistics.PlayerStat;

/**
 * The platform jobs through the game's own activity and session, hosted by GameHost:
 * sound effects, music, mute and audio focus; sign-in at resume and its result (Play services are
 * missing under Robolectric), leaderboards through the games stand-in; analytics; vibrate, website
 * and licences; pinch, drag and a tap on the world.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformJobsTest.ShadowFirebaseAnalytics.class)
public class PlatformJobsTest {
    /**
     * Surface size in pixels. Every tap, drag and pinch below uses these pixels, so the screen
     * centre is 400, 240.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 480;
    /** Milliseconds handed to one GAME_PLAY tick. */
    private static final long TICK = 50L;
    /** The bundle's "Decorator Discovered" sound. */
    private static final int DISCOVERED_RAW = R.raw.s9eacbc5d_9d3c_43bf_ae63_180a9217e2ed;
    /** The bundle's one "Intro" track and its "Background" tracks. */
    private static final int INTRO_RAW = R.raw.m7c1ab5e3_e2c2_4bb9_879d_3a473280bfa6;
    /**
     * The music check accepts any of these, because the test does not pin down which background
     * track the game chooses.
     */
    private static final List<Integer> BACKGROUND_RAWS = Arrays.asList(
            R.raw.ma3c87be2_5bf7_4925_8b8c_9b8da31f0a70, R.raw.m21da77ba_2d98_439b_bf74_147b048cd223,
            R.raw.mc07a20d2_07da_4930_8e92_401fd6f0c1ed, R.raw.ma2a3f736_948c_48a7_b1c2_27e91f982d0a,
            R.raw.m220c44da_1b02_477b_95d9_3ea25a371343, R.raw.m10effb5c_ab8a_4f8d_8c83_7cdb2d4aad3d);

    /** Records the events the game hands to Firebase, which logs nothing of them here. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * Kept static because Robolectric creates the shadow instances, so the test can reach them
         * only through the class. The two lists run in parallel: names.get(i) was logged with
         * params.get(i).
         */
        static final List<String> names = new ArrayList<>();
        static final List<Bundle> params = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle bundle) {
            names.add(name);
            params.add(bundle);
        }
    }

    /**
     * Set afresh by startGame before each test.
     */
    private GameHost host;
    private GameActivity activity;
    private AndroidGameState game;
    /** Every MediaPlayer the game created, oldest first. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Every shadow hook must be set before GameHost builds the activity, or what onCreate does
     * goes unrecorded.
     */
    @Before
    public void startGame() {
        // canVibrate is decided when PlatformServices is built, inside onCreate.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Amplitude control is switched on before the host exists, because that is when the game
        // reads it.
        shadowOf(vibrator).setHasAmplitudeControl(true);
        // MediaPlayer.create prepares only sources the shadow knows: every track lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Adds each new player's shadow in creation order, which lastPlayer and the intro check
        // depend on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Clears the static lists, which would otherwise carry events over from earlier tests.
        ShadowFirebaseAnalytics.names.clear();
        ShadowFirebaseAnalytics.params.clear();
        host = new GameHost(WIDTH, HEIGHT, 0);
        activity = host.getActivity();
        game = host.getGameState();
        // Cleared after start-up so that logged only sees messages written during the test body.
        ShadowLog.clear();
    }

    /** A new world on slot one, loaded the way the engine loads a slot, up to GAME_PLAY. */
    private CharacterBase play() {
        // Loads the save first, then switches to SAVE_SLOT_LOADING, the same order GameActivity's
        // start uses.
        game.loadGame(SaveSlot.SAVE_ONE);
        game.getModeState().changeMode(game, GameState.SAVE_SLOT_LOADING);
        // Fails unless GAME_PLAY is reached within 5000 frames.
        assertTrue(host.frameUntil(GameState.GAME_PLAY, 5000));
        // Draws one frame in GAME_PLAY before handing back the player.
        host.frame();
        return game.getItemState().getPlayerEntity();
    }

    /** Ticks GAME_PLAY until the condition holds; fails after a bounded number of ticks. */
    private void tickUntil(BooleanSupplier done) {
        // Calls the update cycle directly with 50 ms per tick, without drawing. The cap of 2000
        // ticks allows 100 seconds of game time.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            game.getUpdateCycle().update(TICK);
        }
        // Checks the condition again, so running out of ticks fails the test instead of passing
        // silently.
        assertTrue("condition not reached", done.getAsBoolean());
    }

    private GamesServicesDelegate delegate() {
        // The cast assumes the session's leaderboard manager is a GamesServicesDelegate, as built
        // under this activity.
        return (GamesServicesDelegate) game.getLeaderboardManager();
    }

    /** The result the sign-in activity sends back with an account. */
    private void signInResult() {
        // Uses GameActivity's own result code so that onActivityResult sends the result to its
        // sign-in handling.
        activity.onActivityResult(GameActivity.getActivityResultCode(), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
    }

    /**
     * Reads the private soundPool field of AndroidSoundManager by reflection. Renaming that field
     * makes these tests throw ReflectiveOperationException.
     */
    private SoundPool soundPool() throws ReflectiveOperationException {
        Field field = AndroidSoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(game.getPlatformInfo());
    }

    private ShadowMediaPlayer lastPlayer() {
        // Throws IndexOutOfBoundsException if the game has not created a player yet.
        return players.get(players.size() - 1);
    }

    private static boolean logged(String text) {
        // Looks only at entries with tag "MD" and matches by substring, so text that appears in a
        // longer message still counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MD")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void soundEffectsPlayAtTheirPlaces() throws ReflectiveOperationException {
        CharacterBase player = play();
        Descriptor discovered = game.getPlatformInfo().getRegistry().findByType(SoundEvent.DECORATOR_DISCOVERED);
        Tile at = player.getLocation();
        // The third argument is what the comment below calls the layer. The player's own tile and
        // value make the sound audible.
        game.getPlatformInfo().playSoundAt(discovered, at, player.getCreatedAt());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(DISCOVERED_RAW));

        // Out of earshot (20 tiles) or on another layer nothing is heard.
        shadowOf(soundPool()).clearPlayed();
        // 30 tiles east lies past the 20-tile earshot.
        game.getPlatformInfo().playSoundAt(discovered, Tile.of(at.getX() + 30, at.getY()), player.getCreatedAt());
        // Same tile but layer plus one.
        game.getPlatformInfo().playSoundAt(discovered, at, player.getCreatedAt() + 1);
        // Played was cleared first, so this one assertion covers both silent calls.
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(DISCOVERED_RAW));
    }

    @Test
    public void musicPlaysAndChangesWithThePlace() {
        // The result is not asserted. The extra frame lets the intro's track start.
        host.frameUntil(GameState.INTRO_PLAY, 50);
        host.frame();
        ShadowMediaPlayer intro = lastPlayer();
        assertEquals(INTRO_RAW, intro.getSourceResId());
        assertTrue(intro.isReallyPlaying());

        play();
        // Loading a game stops the intro player and creates a new one, so lastPlayer is now the
        // background track.
        assertFalse(intro.isReallyPlaying());
        assertTrue(BACKGROUND_RAWS.contains(lastPlayer().getSourceResId()));
        assertTrue(lastPlayer().isReallyPlaying());
    }

    @Test
    public void muteSilencesEffectsAndStopsMusic() throws ReflectiveOperationException {
        CharacterBase player = play();
        ShadowMediaPlayer music = lastPlayer();
        assertTrue(music.isReallyPlaying());

        // As the mute button does it.
        game.getPlatformInfo().setEnabled(false);
        // setEnabled governs effects and setActive governs music, matching the sound and music
        // toggles of the options menu.
        game.getPlatformInfo().setActive(false);
        assertFalse(music.isReallyPlaying());
        for (int i = 0; i < 10; i++) {
            host.frame();
        }
        // Ten frames create no new player: muted music stays stopped instead of being restarted.
        assertEquals(music, lastPlayer());
        game.getPlatformInfo().playSoundAt(game.getPlatformInfo().getRegistry().findByType(SoundEvent.DECORATOR_DISCOVERED),
                player.getLocation(), player.getCreatedAt());
        // soundPool was never cleared in this test, so this also shows nothing played while muted.
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(DISCOVERED_RAW));
    }

    @Test
    public void pauseLetsGoOfAudioAndResumeTakesItBack() {
        play();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Saved before pausing, so that assertNotSame after resume proves a fresh focus request
        // was made.
        Object request = shadowOf(audio).getLastAudioFocusRequest();
        ShadowMediaPlayer music = lastPlayer();

        host.pause();
        // Pausing abandons focus and stops the current track.
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertFalse(music.isReallyPlaying());

        host.resume();
        assertNotSame(request, shadowOf(audio).getLastAudioFocusRequest());
        // The game's audio update, every fifth tick, starts a track again.
        for (int i = 0; i < 10 && !lastPlayer().isReallyPlaying(); i++) {
            host.frame();
        }
        assertTrue(lastPlayer().isReallyPlaying());
    }

    @Test
    public void resumeSkipsSilentSignInWithoutPlayServices() throws InterruptedException {
        host.pause();
        host.resume();
        // A sign-in task, had one started, completes on the main looper after a few milliseconds.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of sleeping and idling the main looper give any such task about 50 ms to
            // finish.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(logged("Skip silent login - not available on device"));
        assertFalse(delegate().isLoggedIn());
        assertFalse(delegate().isLeaderboardsReady());
        // No sign-in activity was launched.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInResultSignsInOrShowsWhyNot() {
        signInResult();
        // An OK result carrying an account signs in at once, with no looper idling.
        assertTrue(delegate().isLoggedIn());

        activity.onActivityResult(GameActivity.getActivityResultCode(), Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(8, "No network")));
        assertFalse(delegate().isLoggedIn());
        assertEquals("No network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The player's own cancel shows nothing.
        ShadowAlertDialog.reset();
        activity.onActivityResult(GameActivity.getActivityResultCode(), Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leaderboardsShowAndTakeScoresOnlyWhenSignedIn() {
        play();
        // The call is made before sign-in, and idling the looper shows it started nothing.
        game.getLeaderboardManager().showAllLeaderboards();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        signInResult();
        game.getLeaderboardManager().showLeaderboard(PlayerStat.STEPS_TAKEN);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Leaderboard screens use the aux request code, and the intent names the stat by its key.
        assertEquals(GameActivity.getAuxRequestCode(), started.requestCode);
        assertEquals(PlayerStat.STEPS_TAKEN.getKey(),
                started.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        // Setting the stat alone does not submit anything; the submission shows up in the log
        // during later ticks, formatted as label == value.
        game.getPlayerState().set(StatisticType.STEPS_TAKEN, 12L);
        tickUntil(() -> logged("Submitting leader board score: " + PlayerStat.STEPS_TAKEN.getLabel() + " == 12"));
    }

    @Test
    public void playerDeathIsSentToAnalytics() {
        CharacterBase player = play();
        GameDataRegistry stats = player.getStats();
        // Setting LIFE to 0 through withValue kills the player, and the event follows on some
        // later tick.
        stats.putTarget(stats.getTarget(CharacterStat.LIFE).withValue(0));
        tickUntil(() -> ShadowFirebaseAnalytics.names.contains("player_killed"));
        // Finds the event's bundle through the parallel lists, using the index of its name.
        Bundle event = ShadowFirebaseAnalytics.params.get(ShadowFirebaseAnalytics.names.indexOf("player_killed"));
        assertEquals("Unknown", event.getString("value"));
        // The location is reported as the tile's text, " @ ", then getCreatedAt.
        assertEquals(player.getLocation() + " @ " + player.getCreatedAt(), event.getString("ms_player_location"));
    }

    @Test
    public void vibrateOpensWebsiteAndShowsLicences() {
        // The session scope reaches the vibrator directly; no game needs to be loaded.
        game.createSessionScope().onUpdate(255, 500L);
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // installBrowser returns the view intent the activity is expected to start, so onEnter can
        // be compared by its data URI.
        Intent view = GameHost.installBrowser(activity);
        game.createSessionScope().onEnter();
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());

        game.createSessionScope().onExit();
        // onExit opens the licences screen by its activity class.
        assertEquals(OssLicensesMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinchZoomsTheCamera() {
        play();
        double z = game.getGlobalStore().getCameraZ();
        // Fingers moving apart bring the camera down.
        host.pinch(WIDTH / 2f, HEIGHT / 2f, 100, 300, 10);
        // The gesture takes effect on the next frame, not at the pinch itself.
        host.frame();
        assertTrue(game.getGlobalStore().getCameraZ() < z);
    }

    @Test
    public void pinchInStopsAtTheMaxDistance() {
        play();
        // Fingers moving together lift the camera, up to the maximum distance and no further.
        for (int i = 0; i < 20; i++) {
            host.pinch(WIDTH / 2f, HEIGHT / 2f, 300, 100, 10);
            host.frame();
        }
        // After twenty pinches the camera sits at LayerOffsets.maxDistance, within 0.001, rather
        // than past it.
        assertEquals(LayerOffsets.maxDistance(), game.getGlobalStore().getCameraZ(), 0.001);
    }

    @Test
    public void dragPansTheCamera() {
        play();
        double x = game.getGlobalStore().getCameraX();
        // The map follows the finger, so the camera moves the other way.
        host.drag(WIDTH / 2f, HEIGHT / 2f, WIDTH / 2f - 200, HEIGHT / 2f, 5);
        host.frame();
        // A drag of 200 pixels leftward raises camera X.
        assertTrue(game.getGlobalStore().getCameraX() > x);
    }

    @Test
    public void tapPicksTheWorldTileUnderTheFinger() {
        // A copy, so the expected tile stays fixed even if the player's Tile is later changed in
        // place.
        Tile at = play().getLocation().copy();
        // The camera centres on the player.
        host.tap(WIDTH / 2f, HEIGHT / 2f);
        // take hands over the tile picked by the last tap; it returns null when none was picked.
        assertEquals(at, game.getSharedState().getProps().take());

        host.tap(WIDTH / 2f + 200, HEIGHT / 2f);
        Tile right = game.getSharedState().getProps().take();
        // 200 pixels right of centre lands on a tile further east in the same row.
        assertTrue(right.getX() > at.getX());
        assertEquals(at.getY(), right.getY());
    }

    @Test
    public void aPressOnAMenuLiftedOffItTapsNoTile() {
        play();
        // A finger put down on the store button and lifted over the world.
        Rect store = game.getChatState().getMenuBounds(MenuIdentifier.STORE);
        // Converts menu space to pixels: x = (cx + 1) / 2 × 800 and y = (1 − cy) / 2 × 480. A
        // centre at 0.5, 0.5 gives 600, 120.
        host.drag((store.getCenterX() + 1f) / 2f * WIDTH, (1f - store.getCenterY()) / 2f * HEIGHT,
                WIDTH / 2f, HEIGHT / 2f, 5);
        // A press that starts on a menu picks no world tile, even when the finger lifts over the
        // world.
        assertNull(game.getSharedState().getProps().take());
    }
}

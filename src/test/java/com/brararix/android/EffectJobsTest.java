/*
 * Runs single tile effects by name against a session that the activity built and that a fresh load
 * of slot one brought into GAME_PLAY. Each test then checks what the effect changed: save slots
 * and engine mode, flags and the HUD, menus, sound, camera, global light and fades, log lines,
 * discovery, resources, statistics, customizations, and the platform hooks for vibration,
 * activities, leaderboards, analytics and storage. enterPlay rebuilds everything before each test
 * and clears the log, so logged sees only lines written during that test. drawUntil and tickUntil
 * pump frames or 50 ms update ticks up to fixed bounds. Popup questions are answered with click
 * after the menu delay.
 */
package com.brararix.android;

import static com.brararix.android.InGame.bundleWith;
import static com.brararix.android.InGame.effect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;

import app.avatar.SlotItem;
import app.config.GameSettings;
import app.engine.GameState;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.hud.config.Entity;
import app.metrics.entry.CharacterStat;
import app.render.color.Color;
import app.state.MenuManager;
import app.stats.type.StatisticType;
import app.storage.paths.ResourceLoader;
import app.storage.paths.SaveSlot;
import app.ui.menu.TextWidget;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;

import com.brararix.android.logging.LogAdapter;
import com.brararix.android.platform.AndroidGameState;
import com.brararix.android.render.GameRenderer;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import entity.CharacterBase;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The effect jobs of the game, menus, sound, view and light, each run the way the
 * program runs an effect: by its guid through EventController.runTileEffect, on a session the
 * activity built and brought into GAME_PLAY. The effects are the bundle's tile_effect entries, plus
 * the ones below that the bundle does not hold, added to it as GameServices.loadConfig loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectJobsTest {
    /** Milliseconds handed to one GAME_PLAY tick. */
    private static final long TICK = 50L;

    /**
     * All four are set in enterPlay; player is the entity present once the load reaches GAME_PLAY.
     */
    private GameActivity activity;
    private GameRenderer renderer;
    private AndroidGameState game;
    private CharacterBase player;

    @Before
    public void enterPlay() throws IOException {
        Log2.setBackend(new LogAdapter());
        // canVibrate is decided when PlatformServices is built, inside onCreate.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // This must come before buildActivity below, because the capability is read during
        // creation.
        shadowOf(vibrator).setHasAmplitudeControl(true);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        renderer = ((GameActivity.GameSurfaceView) activity.getSurfaceView()).getRenderer();
        // The surface is created and sized before the config reload and the load of slot one.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        game = renderer.getGameState();
        // Each effect(...) entry pairs a new effect name with an effect-type guid and key/value
        // parameters. Several names share one guid and differ only in their parameters, as
        // fx_tutorial_on and fx_tutorial_off do. Lists such as "[fx_hud_hide]" and keys such as
        // effect_NOT_paid refer to other entries by name.
        final ResourceLoader loader = bundleWith(
                effect("fx_tutorial_on", "cb2bb3fd-470b-47c9-b312-d4b2607f4fbc", "set_flag_value", "true"),
                effect("fx_tutorial_off", "cb2bb3fd-470b-47c9-b312-d4b2607f4fbc", "set_flag_value", "false"),
                effect("fx_tutorial_hud", "43b70a4f-5dc4-4bd9-8395-0faa722e44e5",
                        "tutorial_effects", "[fx_hud_hide]", "not_tutorial_effects", "[fx_hud_show]"),
                effect("fx_hud_hide", "074ba1f2-81f6-4689-9993-cb1e741cd3ff", "is_make_visible", "false"),
                effect("fx_hud_show", "074ba1f2-81f6-4689-9993-cb1e741cd3ff", "is_make_visible", "true"),
                effect("fx_settings", "3a24b879-c19a-4844-bc85-a57833ad87f9", "target_menu", "settings"),
                effect("fx_inventory", "3a24b879-c19a-4844-bc85-a57833ad87f9", "target_menu", "inventory"),
                effect("fx_audio_toggle", "8ce45997-2eda-464a-a990-c39471daf806", "is_toggle", "true"),
                effect("fx_camera_center", "41fa2290-38b5-4a6c-8e41-9144c420f623"),
                effect("fx_camera_shake", "9989ac51-09e6-4be1-aa76-862231fa9c62", "shake_duration_ms", "300"),
                effect("fx_light_set", "a50e3115-7256-4f9d-ade0-f3c7439a9b13", "set_color", "0x336699ff"),
                effect("fx_light_reset", "c185294d-68b3-4956-95c1-1945e90fe923"),
                effect("fx_light_fade", "5b343a21-d2af-4bfe-89fd-f65031003f8f", "fade_out_duration_ms", "100",
                        "fade_in_duration_ms", "100", "fade_out_effects_on_complete", "[fx_light_set]"),
                effect("fx_log_bell", "de3c0b45-ecaf-4ac4-a07f-de882551b294", "log_text", "You hear a distant bell"),
                effect("fx_log_gold", "e3a240fa-44d5-4ba1-a437-d325b0ef3f24", "part_one", "Found", "type_one", "0",
                        "part_two", "Gold", "type_two", "1"),
                effect("fx_discover_tile", "02a9a166-50ba-414a-8afb-fb2f2c3d52a4"),
                effect("fx_gold_add", "f68a89d3-13e3-4cf3-9228-0d3fa1bdbdc5", "resource_type", "Gold",
                        "lump_amount", "10", "is_show_floating_text", "false"),
                effect("fx_gold_cost", "dfec62f7-3777-4fb6-afa4-faf96a98b129", "resource_type", "Gold",
                        "resource_cost_amount", "7", "is_show_floating_text", "false", "effect_NOT_paid", "fx_hud_hide"),
                effect("fx_souls_cost", "2f216248-d4a6-4b58-8f24-548c1deeaecb", "concrete_pay_with_type", "Souls",
                        "concrete_cost_from_type", "Souls", "effect_paid", "fx_hud_hide"),
                effect("fx_xp_gain", "073200fd-e29f-48d0-86e3-293138dad8a5", "flat_amount", "25"),
                effect("fx_xp_set", "115f5a9b-83df-43d2-8321-b31169ba1ec3", "player_stat", "Xp Gained", "amount", "7"),
                effect("fx_unlock_body", "f6d6ca1c-2fca-4a4b-955d-f7036d9e24fd", "customization", "cz_body_basic"),
                effect("fx_lb_show_deaths", "5d221a80-a2f6-4395-baf3-f6ff99f1122e", "leaderboard", "CgkIn5iyipwREAIQBw"),
                effect("fx_analytics_new_game", "32645ad8-0fca-48cb-9fa0-4c3fd307dedd",
                        "analytics_event", "new_game", "optional_string", "map_one"),
                effect("fx_analytics_unknown", "32645ad8-0fca-48cb-9fa0-4c3fd307dedd", "analytics_event", "no_such_event"));
        // Both the config and the settings come from the extended bundle, and they are loaded
        // before slot one, so the added effects are known when play starts.
        game.getGameServices().loadConfig(loader, GameSettings.load(loader.getSettings()));
        game.loadGame(SaveSlot.SAVE_ONE);
        // Frames drive the load to GAME_PLAY, as onDrawFrame does in the running program.
        drawUntil(() -> game.getModeState().getMode() == GameState.GAME_PLAY);
        player = game.getItemState().getPlayerEntity();
        // Drops the log lines written during setup, so logged() matches only what a test's effects
        // write.
        ShadowLog.clear();
    }

    /** Draws frames until the condition holds; fails after a bounded number of frames. */
    private void drawUntil(BooleanSupplier done) {
        // Up to 20000 frames; the assertion after the loop reports a condition that was never
        // reached.
        for (int i = 0; i < 20000 && !done.getAsBoolean(); i++) {
            renderer.onDrawFrame(null);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Ticks GAME_PLAY until the condition holds; fails after a bounded number of ticks. */
    private void tickUntil(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            // Each tick hands 50 ms to the update cycle, so 2000 ticks cover 100 seconds of play.
            game.getUpdateCycle().update(TICK);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Runs the effect with the player's tile as both tiles and the player's layer as time. */
    private void run(String guid) {
        runAt(guid, player.getLocation());
    }

    private void runAt(String guid, Tile tile) {
        // The same tile is passed as both tile arguments, with the player's layer value as the
        // last argument.
        game.getEffectState().runTileEffect(game, guid, tile, tile, player.getCreatedAt());
    }

    /** The popup text or button on screen that shows the text, or null. */
    private TextWidget shown(String text) {
        for (Entity menu : game.getChatState().getActiveMenus()) {
            // The name must match exactly, so the searched text must include any line break the
            // widget shows.
            if (menu instanceof TextWidget && text.equals(((TextWidget) menu).getName())) {
                return (TextWidget) menu;
            }
        }
        return null;
    }

    /** Clicks a popup button the way a touch does, once the menu delay has passed. */
    private void click(TextWidget button) throws InterruptedException {
        assertNotNull(button);
        // Waits 50 ms past the menu delay, so the click lands after that delay.
        Thread.sleep(MenuManager.getMenuDelay() + 50L);
        // The click lands at the centre of the button's hitbox.
        button.click(game, button.getHitbox().getCenterX(), button.getHitbox().getCenterY());
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log items with a null message are skipped; a match is any message containing the
            // text.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private long gold() {
        return player.getStats().getTarget(CharacterStat.GOLD).getValue();
    }

    @Test
    public void newGameRemovesTheSaveAndContinueLoadsIt() {
        // The load in enterPlay leaves slot one holding a save.
        assertTrue(game.getDatabaseState().containsItem(SaveSlot.SAVE_ONE));

        run("fx_new_game");
        // fx_new_game deletes the save and sends the engine back to loading.
        assertFalse(game.getDatabaseState().containsItem(SaveSlot.SAVE_ONE));
        assertEquals(GameState.SAVE_SLOT_LOADING, game.getModeState().getMode());

        run("fx_load");
        // fx_load also enters loading, and the slot holds a save again afterwards.
        assertEquals(GameState.SAVE_SLOT_LOADING, game.getModeState().getMode());
        assertTrue(game.getDatabaseState().containsItem(SaveSlot.SAVE_ONE));
    }

    @Test
    public void playWithASavedSlotContinuesIt() {
        // Menu.Play schedules ev_load when the slot holds a save, and ev_load runs Menu.Load.
        run("fx_play");
        // Play only schedules the load, so the mode changes only after some ticks.
        tickUntil(() -> game.getModeState().getMode() == GameState.SAVE_SLOT_LOADING);
        assertTrue(game.getDatabaseState().containsItem(SaveSlot.SAVE_ONE));
    }

    @Test
    public void deleteAndRestartAsksFirstThenAsksForTheTutorial() throws InterruptedException {
        run("fx_delete_restart");
        // The question shows and nothing is deleted until it is answered.
        assertNotNull(shown("You have a game. Delete it?"));
        assertTrue(game.getDatabaseState().containsItem(SaveSlot.SAVE_ONE));

        // Yes, then "Play It": the tutorial flag is set and the slot starts again.
        click(shown("Yes, Delete my Game"));
        // Answering yes closes the question before the tutorial prompt is used.
        assertNull(shown("You have a game. Delete it?"));
        click(shown("Play It"));
        assertTrue(game.getQuestState().isTutorial());
        assertEquals(GameState.SAVE_SLOT_LOADING, game.getModeState().getMode());
    }

    @Test
    public void tutorialFlagChoosesTheBranch() {
        run("fx_tutorial_on");
        // fx_tutorial_on and fx_tutorial_off set the same flag, to "true" and "false".
        assertTrue(game.getQuestState().isTutorial());
        run("fx_tutorial_hud");
        // With the flag set, fx_tutorial_hud runs its tutorial list, fx_hud_hide. With the flag
        // cleared, it runs the other list, fx_hud_show.
        assertTrue(game.getChatState().isHideHud());

        run("fx_tutorial_off");
        assertFalse(game.getQuestState().isTutorial());
        run("fx_tutorial_hud");
        assertFalse(game.getChatState().isHideHud());
    }

    @Test
    public void standardMenusToggleOpenAndClosed() {
        // Each menu is compared with its own state before the run, so the test does not depend on
        // which menus the load left open.
        boolean store = game.getChatState().getStoreMenu().isVisible();
        run("fx_store");
        assertEquals(!store, game.getChatState().getStoreMenu().isVisible());
        // A second run of the same effect restores the starting state.
        run("fx_store");
        assertEquals(store, game.getChatState().getStoreMenu().isVisible());

        boolean settings = game.getChatState().getOverlayHud().isOpen();
        run("fx_settings");
        assertEquals(!settings, game.getChatState().getOverlayHud().isOpen());

        boolean inventory = game.getChatState().getInventoryPanel().isVisible();
        run("fx_inventory");
        assertEquals(!inventory, game.getChatState().getInventoryPanel().isVisible());
    }

    @Test
    public void audioToggleSwitchesSoundAndMusic() {
        boolean sound = game.getPlatformInfo().isEnabled();
        boolean music = game.getPlatformInfo().isActive();
        // The toggle flips both flags, and the second run flips them back.
        run("fx_audio_toggle");
        assertEquals(!sound, game.getPlatformInfo().isEnabled());
        assertEquals(!music, game.getPlatformInfo().isActive());
        run("fx_audio_toggle");
        assertEquals(sound, game.getPlatformInfo().isEnabled());
        assertEquals(music, game.getPlatformInfo().isActive());
    }

    @Test
    public void cameraCentresOnTheTileAndShakes() {
        Tile at = player.getLocation();
        Tile target = Tile.of(at.getX() + 2, at.getY() + 1);
        runAt("fx_camera_center", target);
        // The camera centres on the middle of the target tile: x + 2 plus half a tile is x + 2.5,
        // and y + 1 gives y + 1.5. It moves there at once, with no panning.
        assertEquals(at.getX() + 2.5, game.getGlobalStore().getCameraX(), 1e-6);
        assertEquals(at.getY() + 1.5, game.getGlobalStore().getCameraY(), 1e-6);
        assertFalse(game.getGlobalStore().isPanning());

        long now = game.getEphemeralStore().getTimeMs();
        run("fx_camera_shake");
        // fx_camera_shake lasts 300 ms, so the camera reads as expiring at now but not at now +
        // 300.
        assertTrue(game.getGlobalStore().isExpiring(now));
        assertFalse(game.getGlobalStore().isExpiring(now + 300));
    }

    @Test
    public void globalLightSetsAndResets() {
        Color start = game.getCacheState().getLightState().getGlobalColor();
        run("fx_light_set");
        // Parsing the same string as the effect's set_color gives the expected colour.
        assertEquals(Color.parse("0x336699ff"), game.getCacheState().getLightState().getGlobalColor());
        run("fx_light_reset");
        // Reset brings back the colour read before the set.
        assertEquals(start, game.getCacheState().getLightState().getGlobalColor());
    }

    @Test
    public void fadeRunsItsHalvesAndTheirEffects() {
        run("fx_light_fade");
        // The fade lasts 100 ms out and 100 ms in, so 50 ms ticks end it long before the 2000-tick
        // bound.
        assertTrue(game.getEffectState().isFadeActive());
        tickUntil(() -> !game.getEffectState().isFadeActive());
        // The fade-out half ends by running Light.Global Set.
        assertEquals(Color.parse("0x336699ff"), game.getCacheState().getLightState().getGlobalColor());
    }

    @Test
    public void logEffectsWriteTheirLines() {
        run("fx_log_bell");
        run("fx_log_gold");
        boolean bell = false;
        boolean gold = false;
        for (int i = 0; i < game.getLogState().getLineCount(); i++) {
            // Each expected line ends with a space, including the joined parts "Found" and "Gold"
            // of fx_log_gold.
            bell |= "You hear a distant bell ".equals(game.getLogState().getLine(i));
            gold |= "Found Gold ".equals(game.getLogState().getLine(i));
        }
        assertTrue(bell);
        assertTrue(gold);
    }

    @Test
    public void discoverySetsTheTileDiscovered() {
        Tile at = player.getLocation();
        // 200 tiles away from the player on both axes.
        Tile far = Tile.of(at.getX() + 200, at.getY() + 200);
        GridPoint chunk = GridPoint.fromPosition(far, player.getCreatedAt());
        Tile local = CoordinateUtil.toLocalCoords(far);
        // The bundle shows the whole map, so the chunk's mask is emptied first.
        Arrays.fill(game.getPrefsState().getState(chunk).getBits(), (byte) 0);
        // With the mask zeroed, the tile starts out undiscovered.
        assertFalse(game.getPrefsState().getState(chunk).isDiscovered((int) local.getX(), (int) local.getY()));

        runAt("fx_discover_tile", far);
        assertTrue(game.getPrefsState().getState(chunk).isDiscovered((int) local.getX(), (int) local.getY()));
    }

    @Test
    public void goldIsGainedAndPaidAndAShortfallRunsTheNotPaidEffect() {
        // The resource effects take an NPC on the tile before the player, and a generated world
        // may leave one on the player's tile: the player first steps to a tile no NPC holds.
        Tile at = player.getLocation().copy();
        // Steps right one tile at a time, at most 10 tiles, until no NPC stands on the player's
        // tile.
        for (int dx = 1; dx <= 10 && game.getNpcState().getNpcAt(player.getLocation(), player.getCreatedAt()) != null; dx++) {
            player.setLocation(Tile.of(at.getX() + dx, at.getY()));
        }
        long start = gold();
        run("fx_gold_add");
        assertEquals(start + 10, gold());
        run("fx_gold_cost");
        // start + 10 - 7 leaves start + 3.
        assertEquals(start + 3, gold());

        // Pays 7 at a time until less than 7 is left, for at most 1000 runs.
        for (int i = 0; i < 1000 && gold() >= 7; i++) {
            run("fx_gold_cost");
        }
        long left = gold();
        // The HUD is shown first, so a hidden HUD afterwards shows that the shortfall ran
        // effect_NOT_paid, fx_hud_hide.
        run("fx_hud_show");
        run("fx_gold_cost");
        // No gold is taken when the cost cannot be met.
        assertEquals(left, gold());
        assertTrue(game.getChatState().isHideHud());
    }

    @Test
    public void aCostOfNothingInAResourceTheCharacterLacksIsPaid() {
        run("fx_hud_show");
        // Souls is both the payment and the cost source, and the test expects effect_paid
        // (fx_hud_hide) to run.
        run("fx_souls_cost");
        assertTrue(game.getChatState().isHideHud());
    }

    @Test
    public void experienceIsAwarded() {
        long before = game.getPlayerState().get(StatisticType.XP_GAINED);
        run("fx_xp_gain");
        // fx_xp_gain adds its flat_amount of 25.
        assertEquals(before + 25, game.getPlayerState().get(StatisticType.XP_GAINED));
    }

    @Test
    public void aStatisticIsSetToTheAmount() {
        game.getPlayerState().set(StatisticType.XP_GAINED, 30L);
        run("fx_xp_set");
        // fx_xp_set replaces 30 with its amount of 7 instead of adding to it.
        assertEquals(7L, game.getPlayerState().get(StatisticType.XP_GAINED));
    }

    @Test
    public void customizationIsUnlocked() {
        // cz_body_basic must exist in the customization list before its unlock can be checked.
        SlotItem body = game.getAssetCache().getCustomizations().findSlotItem("cz_body_basic");
        assertNotNull(body);
        run("fx_unlock_body");
        assertTrue(game.getAssetCache().isOwnedCustomization(body));
    }

    @Test
    public void creditsAndMainMenuSetTheEngineMode() {
        run("fx_mode_credits");
        assertEquals(GameState.CREDITS, game.getModeState().getMode());
        run("fx_mode_menu");
        assertEquals(GameState.OUTSIDE_GAME_MENU, game.getModeState().getMode());
    }

    @Test
    public void vibrateLicencesAndWebsiteAfterItsQuestion() throws InterruptedException {
        run("fx_vibrate");
        // The vibrator's shadow reports that fx_vibrate started a vibration.
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        run("fx_licenses");
        // fx_licenses starts the licences activity, read here as the next started activity.
        assertEquals(OssLicensesMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        GameHost.installBrowser(activity);
        run("fx_website");
        // Nothing opens until the player says yes.
        assertNotNull(shown("www.game-portal.example\nOpen in Browser?"));
        // No activity starts while the question is open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(shown("Yes, Open It"));
        // Answering yes starts a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void leaderboardsNeedServicesAndHardcoreUpdatesNeedNoDeaths() {
        run("fx_lb_show_deaths");
        // Without services, a popup says so and no activity is started for a result.
        assertNotNull(shown("Services not Available on device"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // One recorded death makes the hardcore leaderboard update refuse, and the refusal is
        // logged.
        game.getPlayerState().set(StatisticType.PLAYER_DEATHS, 1L);
        run("fx_lb_steps_taken_hardcore");
        assertTrue(logged("player has died prior"));
    }

    @Test
    public void analyticsEventsAreSentOnlyWhenConfigured() {
        run("fx_analytics_new_game");
        // A configured event is sent without the ignore message; the unknown event below logs it.
        assertFalse(logged("Ignoring analytics fire event"));
        run("fx_analytics_unknown");
        assertTrue(logged("Ignoring analytics fire event"));
    }

    @Test
    public void lowMemoryWarnsOnlyAtOrBelowTheThreshold() {
        // Converts megabytes into the shadow's fixed block size, so the sizes below can be given
        // in MB.
        int blocksPerMb = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        String data = Environment.getDataDirectory().getPath();

        // 1000 MB total with 100 MB free and available: no warning appears.
        ShadowStatFs.registerStats(data, 1000 * blocksPerMb, 100 * blocksPerMb, 100 * blocksPerMb);
        run("fx_memory_warn");
        assertNull(shown("Memory is low"));

        // With 20 MB free the warning appears, so the threshold lies from 20 MB up to just under
        // 100 MB.
        ShadowStatFs.registerStats(data, 1000 * blocksPerMb, 20 * blocksPerMb, 20 * blocksPerMb);
        run("fx_memory_warn");
        assertNotNull(shown("Memory is low"));
    }
}

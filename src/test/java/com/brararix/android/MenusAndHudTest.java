package com.brararix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import app.engine.GameState;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.ItemMenuLib;
import app.hud.loot.ArrowAnimationSet;
import app.hud.loot.InventoryArrowMarker;
import app.hud.config.MenuGraphic;
import app.item.ItemDatabase;
import app.item.ItemInstance;
import app.item.slot.InventorySlotWidget;
import app.menu.placement.MenuIdentifier;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.state.MenuManager;
import app.ui.log.LogList;
import app.storage.paths.SaveSlot;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.IconButton;
import app.ui.menu.gear.GearSlot;
import app.ui.menu.resource.AnimatedResourceBar;
import app.world.points.SpawnEntry;

import com.brararix.android.platform.AndroidGameState;

import entity.CharacterBase;
import game.item.equip.EquipSlot;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.inventory.InventoryTab;

/**
 * The menus and the HUD as the started game builds them: each job is reached by taps
 * that GameHost delivers through the activity's touch routing to MenuManager, which hands them to
 * the widget under the finger on the next frame.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusAndHudTest {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;

    private GameHost host;
    private AndroidGameState game;
    private MenuManager menus;

    @Before
    public void start() {
        host = new GameHost(WIDTH, HEIGHT, 0);
        game = host.getGameState();
        menus = game.getChatState();
    }

    @After
    public void leave() {
        host.leave();
    }

    /** The main menu, as the intro's tap and the Main Menu effect open it. */
    private void mainMenu() {
        game.getModeState().changeMode(game, GameState.OUTSIDE_GAME_MENU);
        host.frame();
    }

    /** A new game on slot one, loaded up to GAME_PLAY as the Play button does. */
    private CharacterBase play() {
        game.loadGame(SaveSlot.SAVE_ONE);
        game.getModeState().changeMode(game, GameState.SAVE_SLOT_LOADING);
        assertTrue(host.frameUntil(GameState.GAME_PLAY, 5000));
        return game.getItemState().getPlayerEntity();
    }

    /**
     * A tap at a point in menu space (-1..1, y up), then the frame that delivers it. Widgets drop
     * clicks within MenuManager.getMenuDelay of being shown, so the player looks first.
     */
    private void tap(float x, float y) throws InterruptedException {
        Thread.sleep(MenuManager.getMenuDelay() + 50L);
        host.tap((x + 1f) / 2f * WIDTH, (1f - y) / 2f * HEIGHT);
        host.frame();
    }

    private void tapOn(Entity widget) throws InterruptedException {
        assertNotNull(widget);
        tapOn(widget.getHitbox());
    }

    private void tapOn(Rect bounds) throws InterruptedException {
        tap(bounds.getCenterX(), bounds.getCenterY());
    }

    private static Entity named(List<Entity> list, String name) {
        for (Entity e : list) {
            if (name.equals(e.getName())) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void aTapGoesToTheTopmostWidgetUnderIt() throws Exception {
        mainMenu();
        final int[] clicks = {0};
        ClickAwayWidget popup = new ClickAwayWidget() {
            @Override
            protected void onActivate(GameSession2<?> session, float x, float y) {
                clicks[0]++;
            }
        };
        popup.setVisible2(true);
        menus.addMenuFirst(popup);

        // On the Play button: the popup above it takes the tap, and no game starts.
        tapOn(named(menus.getOutsideGameMenus(), "Play"));

        assertEquals(1, clicks[0]);
        assertEquals(GameState.OUTSIDE_GAME_MENU, game.getModeState().getMode());
    }

    @Test
    public void creditsOpenFromTheMainMenuAndATapLeavesThem() throws Exception {
        mainMenu();

        tapOn(named(menus.getOutsideGameMenus(), "Credits"));
        host.frame();
        assertEquals(GameState.CREDITS, game.getModeState().getMode());

        tap(0f, 0f);
        host.frame();
        assertEquals(GameState.OUTSIDE_GAME_MENU, game.getModeState().getMode());
    }

    @Test
    public void optionsToggleSoundAndMusicAndSetTheBrightness() throws Exception {
        play();
        boolean sound = game.getPlatformInfo().isEnabled();
        boolean music = game.getPlatformInfo().isActive();

        tapOn(menus.getMenuBounds(MenuIdentifier.SETTINGS));
        assertTrue(menus.getOverlayHud().isOpen());
        // The options fill x -0.5..0.5, y -0.9..0.9 in four rows: sound | music on top, then
        // return to game, brightness, exit to menu. The brightness track spans x -0.396..0.396.
        tap(-0.25f, 0.675f);
        tap(0.25f, 0.675f);
        tap(0.198f, -0.225f);

        assertEquals(!sound, game.getPlatformInfo().isEnabled());
        assertEquals(!music, game.getPlatformInfo().isActive());
        assertEquals(0.75f, game.getAccountState().getBrightnessFraction(), 0.01f);
    }

    private CharacterBase deadWithOneExtraLife() {
        CharacterBase player = play();
        player.getStats().putTarget(new RangedValue(CharacterStat.EXTRA_GAME_LIFE, 1, 0, 0, 10));
        RangedValue life = player.getStats().getTarget(CharacterStat.LIFE);
        player.getStats().putTarget(life.withValue(0));
        return player;
    }

    @Test
    public void gameOverLiveAgainSpendsALifeAndRevives() throws Exception {
        CharacterBase player = deadWithOneExtraLife();
        // As PlayerUpdater does once the death has played out.
        menus.getGameOverMenu().setVisible(true);

        tapOn(named(menus.getActiveMenus(), "Live Again"));

        assertFalse(menus.getGameOverMenu().isVisible());
        assertEquals(0, player.getStats().getTarget(CharacterStat.EXTRA_GAME_LIFE).getValue());
        assertFalse(player.isDead());
    }

    @Test
    public void gameOverLiveAgainRevivesInPlaceWithNoBossForTheDepth() throws Exception {
        CharacterBase player = deadWithOneExtraLife();
        // A positive depth that names no boss definition.
        player.setCreatedAt(1);
        menus.getGameOverMenu().setVisible(true);

        tapOn(named(menus.getActiveMenus(), "Live Again"));

        assertFalse(menus.getGameOverMenu().isVisible());
        assertFalse(player.isDead());
    }

    @Test
    public void gameOverExitGoesBackToTheMainMenu() throws Exception {
        play();
        menus.getGameOverMenu().setVisible(true);

        tapOn(named(menus.getActiveMenus(), "Exit to Menu"));

        assertFalse(menus.getGameOverMenu().isVisible());
        assertEquals(GameState.OUTSIDE_GAME_MENU, game.getModeState().getMode());
    }

    @Test
    public void levelUpHudOpensTheChoiceAndAChoiceSpendsTheLevel() throws Exception {
        CharacterBase player = play();
        player.getStats().putTarget(new RangedValue(CharacterStat.PENDING_LEVEL_UP, 1, 0, 0, 100));
        menus.refresh();

        tapOn(menus.getMenuBounds(MenuIdentifier.PLAYER_LEVEL_UP));
        assertTrue(menus.isLoaded());
        // The page just added leads the list; its first widget is the first choice.
        tapOn(menus.getActiveMenus().get(0));

        assertEquals(0, player.getStats().getTarget(CharacterStat.PENDING_LEVEL_UP).getValue());
        assertFalse(menus.isLoaded());
    }

    @Test
    public void lifeAndManaLootFlyToTheMiddleOfTheResourceBars() {
        play();
        menus.refresh();

        Rect bars = null;
        for (Entity e : menus.getGamePlayMenus()) {
            if (e instanceof AnimatedResourceBar && e.getHitbox() != null) {
                bars = bars == null ? e.getHitbox().copy() : bars.union(e.getHitbox());
            }
        }
        Rect target = menus.getVitalsCenter();
        assertTrue(target + " outside " + bars, bars.contains(target.getCenterX(), target.getCenterY()));
    }

    @Test
    public void bagOpensFromTheHudSwitchesTabsAndItsBackButtonClosesIt() throws Exception {
        play();

        tapOn(menus.getMenuBounds(MenuIdentifier.BAG_TOGGLE));
        assertTrue(menus.getInventoryPanel().isVisible());
        tapOn(named(menus.getActiveMenus(), InventoryTab.STATS.getLabel()));

        assertEquals(InventoryTab.STATS, menus.getInventoryPanel().getSelectedTab());
        assertTrue(menus.getInventoryPanel().isVisible());

        tapOn(named(menus.getActiveMenus(), InventoryTab.INVENTORY.getLabel()));
        Entity back = null;
        for (Entity e : menus.getActiveMenus()) {
            if (e instanceof IconButton && ((IconButton) e).getBackgroundGraphic() == MenuGraphic.BACK_BUTTON_BG) {
                back = e;
            }
        }
        tapOn(back);
        assertFalse(menus.getInventoryPanel().isVisible());
    }

    @Test
    public void theBagReopensOnItsFirstPageAndItsLabelSaysSo() throws Exception {
        CharacterBase player = play();
        // A 40-slot bag makes two pages of 36.
        player.getAnimator().getStacks().resize(40);
        tapOn(menus.getMenuBounds(MenuIdentifier.BAG_TOGGLE));
        // The page arrows share one background; the right one turns to the next page.
        Entity next = null;
        for (Entity e : menus.getActiveMenus()) {
            if (e instanceof IconButton && ((IconButton) e).getBackgroundGraphic() == MenuGraphic.INVENTORY_ARROW_BG
                    && (next == null || e.getHitbox().getCenterX() > next.getHitbox().getCenterX())) {
                next = e;
            }
        }
        tapOn(next);
        assertNotNull(named(menus.getActiveMenus(), "Page 2/2"));

        menus.getInventoryPanel().setVisible(false);
        tapOn(menus.getMenuBounds(MenuIdentifier.BAG_TOGGLE));

        assertEquals(0, menus.getInventoryGrid().getPage());
        assertNotNull(named(menus.getActiveMenus(), "Page 1/2"));
    }

    @Test
    public void tappingABagItemShowsItsPopupAndTooltip() throws Exception {
        CharacterBase player = play();
        ItemDatabase items = game.getAchievementState().getItemDefinitions();
        player.getAnimator().getStacks().clear();
        assertTrue(player.getAnimator().getStacks().add(items.createItemFromEntity(game, items.getItem("item_sword"), player.getCreatedAt())));
        tapOn(menus.getMenuBounds(MenuIdentifier.BAG_TOGGLE));

        // The first cell of the bag grid holds the sword.
        InventorySlotWidget first = null;
        for (Entity e : menus.getActiveMenus()) {
            if (first == null && e instanceof InventorySlotWidget) {
                first = (InventorySlotWidget) e;
            }
        }
        tapOn(first);

        assertTrue(menus.getInventoryGrid().getItemPanel().isBagShowing());
        assertEquals(0, menus.getInventoryGrid().getSelectedIndex());
        // The tooltip describes the sword.
        assertNotNull(named(menus.getActiveMenus(), items.getItem("item_sword").getDescription()));
    }

    @Test
    public void aGearSlotTapFiltersTheBag() throws Exception {
        play();
        tapOn(menus.getMenuBounds(MenuIdentifier.BAG_TOGGLE));
        GearSlot head = null;
        for (Entity e : menus.getActiveMenus()) {
            if (e instanceof GearSlot && ((GearSlot) e).getSlot() == EquipSlot.HEAD) {
                head = (GearSlot) e;
            }
        }

        tapOn(head);

        assertEquals(EquipSlot.HEAD, menus.getInventoryGrid().getFilter());
    }

    /**
     * GameActivity asks for landscape, the screen this host's surface is. There the bag's gear view
     * lays out all eight slots on screen, clear of the bag grid beside them.
     */
    @Test
    public void theGearViewFitsBesideTheBagOnTheDeclaredScreen() throws Exception {
        GameActivity activity = host.getActivity();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        play();
        tapOn(menus.getMenuBounds(MenuIdentifier.BAG_TOGGLE));
        List<Rect> slots = new ArrayList<>();
        List<Rect> cells = new ArrayList<>();
        for (Entity e : menus.getActiveMenus()) {
            if (e instanceof GearSlot) {
                slots.add(e.getHitbox());
            } else if (e instanceof InventorySlotWidget) {
                cells.add(e.getHitbox());
            }
        }

        assertEquals(8, slots.size());
        for (Rect slot : slots) {
            assertOnScreen(slot);
            for (Rect cell : cells) {
                assertTrue(slot + " on " + cell, slot.getMax().getX() <= cell.getMin().getX()
                        || cell.getMax().getX() <= slot.getMin().getX()
                        || slot.getMax().getY() <= cell.getMin().getY() || cell.getMax().getY() <= slot.getMin().getY());
            }
        }
    }

    /** On the landscape screen the bundle places the pickup list's five rows where they show. */
    @Test
    public void thePickupListFitsOnTheDeclaredScreen() throws Exception {
        play();
        ArrowAnimationSet list = ItemMenuLib.createPickupMenu(game, menus.getMenuRegistry());

        assertOnScreen(list.getStartState());
        for (int i = 0; i < 3; i++) {
            assertOnScreen(list.getFrame(i));
        }
        assertOnScreen(list.getEndState());
    }

    /** In a new game the list shows the loot under the player, and a tap on its row bags the item. */
    @Test
    public void aNewGameListsFloorLootAndATapOnItsRowBagsIt() throws Exception {
        CharacterBase player = play();
        untilPlayersTurn(player);
        ItemDatabase items = game.getAchievementState().getItemDefinitions();
        ItemInstance sword = items.createItemFromEntity(game, items.getItem("item_sword"), player.getCreatedAt());
        // As a killed NPC's drop lands (LootDropEffect): on the floor, then the list refreshed.
        game.getAchievementState().addItem(game, sword, player.getLocation(), player.getCreatedAt());
        menus.getHighlightMenu().refresh(game, false);
        Entity row = null;
        for (Entity e : menus.getActiveMenus()) {
            if (row == null && e instanceof InventoryArrowMarker && e.isEnabled()) {
                row = e;
            }
        }

        tapOn(row);

        assertSame(sword, player.getAnimator().getStacks().findById("item_sword"));
    }

    private static void assertOnScreen(Rect r) {
        assertTrue(r.toString(), r.getMin().getX() >= -1f && r.getMax().getX() <= 1f
                && r.getMin().getY() >= -1f && r.getMax().getY() <= 1f);
    }

    /** A log shorter than its rows stays at its first line when its down arrow is tapped. */
    @Test
    public void aShortLogStaysAtItsFirstLineOnScrollDown() {
        LogList log = new LogList(menus, game.getGlobalStore(), game.getLogState(), 200, Rect.of(-1f, -1f, 1f, 1f), 8f, false);
        log.scrollDown();
        assertEquals(0, log.getScrollOffset());
    }

    @Test
    public void storeOpensFromItsHudButton() throws Exception {
        play();

        tapOn(menus.getMenuBounds(MenuIdentifier.STORE));

        assertTrue(menus.getStoreMenu().isVisible());
    }

    @Test
    public void releaseNotesOpenFromTheMainMenuAndHideRecordsTheNote() throws Exception {
        mainMenu();
        List<SpawnEntry> notes = game.getGameServices().getLevelTable().getEntries();

        tapOn(named(menus.getOutsideGameMenus(), "Release Notes"));
        assertTrue(menus.getReleaseNotesMenu().isVisible());
        tapOn(named(menus.getActiveMenus(), "Hide"));

        assertFalse(menus.getReleaseNotesMenu().isVisible());
        assertEquals(notes.get(notes.size() - 1).getLevel(), game.getQuestState().getReleaseNotesVersion());
    }

    @Test
    public void signOutButtonSignsOut() throws Exception {
        game.getLeaderboardManager().setLoggedIn(true);
        mainMenu();

        // The button shares its bounds with its label, which reads "Sign Out" once the services
        // refresh it.
        tapOn(menus.getAccountButtons().getItems().get(0));
        // The sign-out task reports back on the main thread.
        for (int i = 0; i < 100 && game.getLeaderboardManager().isLoggedIn(); i++) {
            Thread.sleep(10L);
            host.frame();
        }

        assertFalse(game.getLeaderboardManager().isLoggedIn());
        assertNotNull(named(menus.getOutsideGameMenus(), "Sign In"));
    }

    /** Frames paced like the display, until the turn has moved past the player's last action. */
    private void untilPlayersTurn(CharacterBase player) throws InterruptedException {
        for (int i = 0; i < 500 && player.getSpeedModifier() >= game.getEphemeralStore().getTurn(); i++) {
            Thread.sleep(16L);
            host.frame();
        }
        assertTrue(player.getSpeedModifier() < game.getEphemeralStore().getTurn());
    }

    @Test
    public void waitButtonSpendsATurn() throws Exception {
        CharacterBase player = play();
        untilPlayersTurn(player);
        double turn = player.getSpeedModifier();

        tapOn(menus.getWaitButton());

        assertEquals(turn + 1.0, player.getSpeedModifier(), 0.0);
    }
}

/*
 * Builds, owns and drives the HUD and menu entities of each game state, and sends touch clicks to
 * them. loadMenus rebuilds everything: it clears the per-state callback lists, creates entities
 * from the menu registry's definitions, adds hand-built HUD widgets for the dungeon game mode, and
 * then publishes unmodifiable click lists. setMode stores the state before reloading, and update,
 * lateUpdate, refresh and notifyModeEntered then read the lists keyed by that state. Popups live
 * in activeMenus, which is replaced copy-on-write and hit-tested before the state's own menus. The
 * hide-HUD and hide-highlight flags are read from remote int values in onInit and written back in
 * onSave.
 */
package app.state;

import app.audio.player.AmbientSoundController;
import app.config.GameMode;
import app.config.GameSetting;
import app.util2.KeyValue;
import app.store.StringKeyedStore;
import com.game.app.data.schema.flags.HudFlag;
import app.engine.GameState;
import app.geometry.Rect;
import app.geometry.Tile;
import app.input.events.TouchEventHolder;
import game.item.equip.EquipSlot;
import app.util.log.Log2;
import app.render.color.Color;
import app.services.GameServices;
import app.store2.DonationProduct;
import app.store2.LifeProduct;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.StatCategory;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.HudTexture;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.hud.config.MenuRegistry;
import app.hud.config.VerticalAlignment;
import app.hud.config.widget.AudioToggleElement;
import app.hud.config.widget.OutsideGameMenuButton;
import app.hud.config.widget.ReleaseNotesPopup;
import app.hud.layout.HudLayout;
import app.hud.layout.HudElement;
import app.menu.signout.SignOutMenu;
import app.ui.menu.ability.AbilityToggleButton;
import app.hud.action.SpecialAttackHud;
import app.hud.action.WaitAction;
import ui.inventory.bag.BagButton;
import app.hud.compass.BossCompassMarker;
import app.hud.compass.PlayerArrowMarker;
import app.gameover.menu.GameOverMenu;
import app.hud.loot.ArrowAnimationSet;
import app.hud.loot.PagedArrowController;
import ui.hotswap.HotswapToggle;
import ui.hotswap.popup.HotswapPopup;
import app.ui.menu.options.OptionsMenu;
import app.menu.placement.MenuIdentifier;
import app.menu.placement.HardcodedMenuDefinition;
import app.ui.levelup.LevelUpHud;
import app.ui.levelup.LevelUpDialogManager;
import app.ui.levelup.LevelUpMenu;
import app.ui.levelup.LevelUpItemNotification;
import app.ui.levelup.LevelUpHud2;
import app.ui.menu.ability.AbilityMenu;
import app.ui.hud.weapon.WeaponHudMenu;
import app.ui.hud.weapon.AimGuardHudMenu;
import app.ui.menu.resource.AnimatedResourceBar;
import app.ui.menu.resource.CappedResourceBar;
import app.ui.menu.resource.LevelProgressBar;
import app.ui.hud.store.ToggleStoreHudMenu;
import ui.inventory.InventoryPanel;
import app.ui.store.PurchaseMenu;
import app.ui.store.StoreMenu;
import app.ui.menu.BorderStyle;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.IconButton;
import app.ui.menu.SwitchableWidget;
import app.ui.menu.MenuBorder;
import app.util.Marker;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.hud.action.SpecialAttackAction;
import com.brararix.core.menu.configured.MenuDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages all menus and HUD components.
 */
public class MenuManager implements SessionListener {

	/**
	 * Number of grid rects that loadMenus builds into slotBounds, and the exclusive upper bound
	 * that getSlotBounds checks, so valid indices run from 0 to 19.
	 */
	private static final int SLOT_COUNT = 20;

	/**
	 * Clickable entities for GAME_PLAY, searched in order by findMenuAt. The constructor sets it
	 * to an empty list, and loadMenus then replaces it with a new unmodifiable list.
	 */
	private List<Entity> gamePlayMenus;

	private List<Entity> gamePlayRootMenus;

	/**
	 * This list and the credits, outside-game and save-slot lists stay null until the first
	 * loadMenus, because the constructor sets only the two game-play lists.
	 */
	private List<Entity> introMenus;

	private List<Entity> creditsMenus;

	private List<Entity> outsideGameMenus;

	private List<Entity> saveSlotMenus;

	private InventoryPanel inventoryPanel;

	/**
	 * Its down marker serves both top-highlight identifiers in getMenu and getMenuBounds.
	 */
	private PagedArrowController highlightMenu;

	private OptionsMenu overlayHud;

	private StoreMenu storeMenu, donateMenu;

	private PurchaseMenu rewardMenu;

	private SpecialAttackHud attackOrbMenu;

	private IconButton settingsMenu;

	private BagButton bagHudMenu;

	private ConfigurableWidget inventorySlotsLabel;

	/**
	 * Debug text lines, created only when the debugger is on at load time and written by
	 * setDebugInfo. Each one overrides isRemoved to return true, so findMenuAt never returns it.
	 */
	private volatile ConfigurableWidget chunkLabel, modeLabel, recentFpsLabel, instantFpsLabel, crosshairLabel,
	activeNpcsLabel, s1Label, s2Label, s3Label, s4Label,
	worldLabel, centerXyLabel;

	/**
	 * Key into the four per-state callback maps. It is null until setMode runs.
	 */
	private volatile GameState currentMode;

	private GameOverMenu dialogHud;

	private LevelUpHud2 playerLevelUpHud;

	/**
	 * Zero-size rect at the average centre of the resource bars that have hitboxes, or at (-1, -1)
	 * when none do. refresh recomputes it.
	 */
	private volatile Rect vitalsCenter;

	private LevelUpHud itemLevelUpHud;

	private volatile Rect attackOrbBounds;

	private LevelUpMenu levelUpMenu;

	/**
	 * Target area for loot: the hitbox of the first entity of the game-play definition named "Gold
	 * Icon", or a copy of bagCenter when that definition is absent.
	 */
	private volatile Rect lootBounds;

	private LevelUpDialogManager levelUpDialogManager;

	/**
	 * Zero-size rect at the centre of the bag area.
	 */
	private volatile Rect bagCenter;

	private HotswapPopup rangedSwapPopup;

	/**
	 * Copy of the bag area. Until the first load it is null, and showBagNotice does nothing.
	 */
	private volatile Rect bagBounds;

	private HotswapPopup consumableSwapPopup;

	/**
	 * Width of frame 0 of the pickup-arrow animation. highlightHeight is set from the same frame.
	 */
	private volatile float highlightWidth;

	private WaitAction waitButton;

	private volatile float highlightHeight;

	private AbilityMenu actionButtons;

	private AbilityToggleButton quickActionToggle;

	private WeaponHudMenu rangedAttackButton;

	private ToggleStoreHudMenu storeButton;

	/**
	 * Built only when the compass is enabled, so every use of it is guarded by disableBossCompass.
	 */
	private BossCompassMarker bossCompass;

	private SwitchableWidget compassBackground;

	private ReleaseNotesPopup popupLayer;

	/**
	 * Persisted by onSave as 1 or 0. With no stored value, onInit falls back to the new-game
	 * settings.
	 */
	private boolean hideHud = false;
	/**
	 * Stored the same way as hideHud, under its own flag key.
	 */
	private boolean hideHighlight = false;
	/**
	 * Ephemeral-store time after which update shows the reward menu once. -1 means nothing is
	 * pending.
	 */
	private long pendingOpenTime = -1;
	/**
	 * Same scheme as pendingOpenTime, used to hide the reward menu.
	 */
	private long pendingCloseTime = -1;

	/**
	 * Start time of the most recent bag notice. showBagNotice uses it to space notices at least
	 * 500 ms apart.
	 */
	private long lastSpawnTime = -1;

	/**
	 * Real time before which the menus take no action. -1 holds nothing back.
	 */
	private long nextActionTime = -1;
	private final MenuTimer timer = new MenuTimer();

	/**
	 * update, findMenuAt and refresh synchronize on this object while they walk the menu and
	 * resource-bar lists.
	 */
	private final Marker lock = new Marker();
	/**
	 * loadMenus clears it when it starts. Only setLoaded sets it back to true.
	 */
	private volatile boolean loaded = false;
	private final GameSession2<?> engine;
	private final GameServices context;

	private SignOutMenu accountButtons;

	/**
	 * These three settings are read once, in the constructor. A later change to the account
	 * settings is not seen by this instance.
	 */
	private final boolean hideHighlightMenusOnNewGame;
	private final boolean hideHudOnNewGame;
	private final boolean disableBossCompass;

	// Menu Management //

	private final Map<GameState, List<Entity>> updateMenusByMode = new HashMap<>();
	private final Map<GameState, List<Entity>> lateUpdateMenusByMode = new HashMap<>();
	private final Map<GameState, List<Entity>> refreshMenusByMode = new HashMap<>();
	private final Map<GameState, List<Entity>> modeEnteredMenusByMode = new HashMap<>();
	/** Popup menus, checked for clicks before the current mode's menus. */
	private List<Entity> activeMenus = Collections.emptyList();

	private final PlayerArrowMarker compassTracker = new PlayerArrowMarker();
	/**
	 * Maps each definition's GUID to the entities it created. A later definition with the same
	 * GUID overwrites the earlier entry.
	 */
	private final Map<String, List<Entity>> menusById = new HashMap<>();
	/**
	 * Holds SLOT_COUNT grid rects. Each loadMenus releases the old rects before building new ones.
	 */
	private final List<Rect> slotBounds = new ArrayList<>();
	/**
	 * Text is set in refresh and bounds are set in loadMenus. The three labels join the game-play
	 * list only in the dungeon game mode.
	 */
	private final ConfigurableWidget lifeLabel;
	private final ConfigurableWidget manaLabel;
	private final ConfigurableWidget levelLabel;
	/**
	 * Holds a capped bar followed by a level-progress bar for each vitals stat, then the same pair
	 * for XP. Both update and refresh walk this list whatever the current state is.
	 */
	private final List<AnimatedResourceBar> resourceBars;

	/**
	 * With two vitals stats, for example, the loop below makes four bars, and XP adds two more,
	 * for six in all.
	 */
	public MenuManager(GameSession2<?> engine, GameServices context) {
		this.engine = engine;
		this.context = context;
		accountButtons = new SignOutMenu(this, engine.getGlobalStore(), engine.getLeaderboardManager());
		hideHighlightMenusOnNewGame = engine.getAccountState().getSettings().getBoolean(GameSetting.IS_HIDE_HIGHLIGHT_MENUS_ON_NEW_GAME);
		hideHudOnNewGame = engine.getAccountState().getSettings().getBoolean(GameSetting.IS_HIDE_HUD_ON_NEW_GAME);
		disableBossCompass = engine.getAccountState().getSettings().getBoolean(GameSetting.IS_DISABLE_BOSS_COMPASS);
		// Gives the game-play getters non-null values before loadMenus runs.
		gamePlayMenus = Collections.emptyList();
		gamePlayRootMenus = Collections.emptyList();

		List<AnimatedResourceBar> bars = new ArrayList<>();
		for (CharacterStat stat : CharacterStat.getByCategory(StatCategory.VITALS)) {
			bars.add(new CappedResourceBar(stat.getKey()));
			bars.add(new LevelProgressBar(stat.getKey()));
		}
		CharacterStat xp = CharacterStat.XP;
		bars.add(new CappedResourceBar(xp.getKey()));
		bars.add(new LevelProgressBar(xp.getKey()));

		// The three labels start with null bounds. loadMenus assigns rows 1, 2 and 0 of the bar
		// layout to life, mana and level.
		lifeLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
				TextRegion.RESOURCE_BARS, 6.0F, null, null);
		manaLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
				TextRegion.RESOURCE_BARS, 6.0F, null, null);
		levelLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
				TextRegion.RESOURCE_BARS, 6.0F, null, null);
		resourceBars = Collections.unmodifiableList(bars);
	}

	/**
	 * The 200 ms window during which MenuTimer reports that it is running.
	 */
	public static long getMenuDelay() {
		return 200L;
	}

	/**
	 * The menus' click timer: for one menu delay after its reset, the menus take no clicks.
	 */
	public MenuTimer getTimer() {
		return timer;
	}

	public void setNextActionTime(long nextActionTime) {
		this.nextActionTime = nextActionTime;
	}

	public long getNextActionTime() {
		return nextActionTime;
	}

	/**
	 * Runs in real time, as AbstractHudElement compares it, from its last reset.
	 */
	public static final class MenuTimer {
		/**
		 * -1 means the timer was never reset, and then isRunning is false.
		 */
		private long resetTime = -1;

		public void reset() {
			resetTime = System.currentTimeMillis();
		}

		/**
		 * Example: after a reset at 1000, a check at 1150 gives true because 1200 > 1150, and a
		 * check at 1200 gives false.
		 */
		public boolean isRunning(long realTime) {
			return resetTime != -1 && resetTime + getMenuDelay() > realTime;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onInit(GameSession2<?> session) {
		KeyValue<Long> highlightFlag = (KeyValue<Long>) session.getDatabaseState().getRemoteIntValues().get(HudFlag.IS_HIDE_HIGHLIGHT.getKey());
		KeyValue<Long> hudFlag = (KeyValue<Long>) session.getDatabaseState().getRemoteIntValues().get(HudFlag.IS_HIDE_HUD.getKey());
		hideHighlight = highlightFlag != null ? highlightFlag.getValue().longValue() == 1L : hideHighlightMenusOnNewGame;
		if (hudFlag != null) {
			hideHud = hudFlag.getValue().longValue() == 1L;
		} else {
			hideHud = hideHudOnNewGame;
		}
	}

	public void setHideHud(boolean hideHud) {
		this.hideHud = hideHud;
	}

	public HotswapPopup getRangedSwapPopup() {
		return rangedSwapPopup;
	}

	public void setPendingOpenTime(long pendingOpenTime) {
		this.pendingOpenTime = pendingOpenTime;
	}

	/**
	 * Adds a level-up item notice at the front of the popups, so it is hit-tested before older
	 * popups. The notice runs for 1000 ms from its start time.
	 */
	public void showBagNotice() {
		Rect bagBounds = this.bagBounds;
		if (bagBounds == null) {
			return;
		}
		float height = bagBounds.getHeight();
		// Same size as the bag, one bag height further down
		Rect noticeBounds = Rect.of(bagBounds.getMin().getX(), bagBounds.getMin().getY() + height,
				bagBounds.getMax().getX(), bagBounds.getMax().getY() + height);
		// Example: if now is 10000 and the last notice started at 9800, this one starts at 10300.
		// If the last one started at 9000, it starts at 10000.
		long start = Math.max(engine.getEphemeralStore().getTimeMillis(), lastSpawnTime + 500L);
		lastSpawnTime = start;
		addMenuFirst(new LevelUpItemNotification(engine, bagBounds.copy(), noticeBounds, start, start + 1000L));
	}

	public List<Entity> getGamePlayRootMenus() {
		return gamePlayRootMenus;
	}

	/**
	 * Takes at most one touch event per call. The event carries its own actor, so the click goes
	 * straight to it instead of through findMenuAt.
	 */
	public void update(long time) {
		TouchEventHolder.TouchEvent touch = engine.getSharedState().getTouchEvents().take();
		if (GameState.GAME_PLAY == currentMode) {
			engine.getLogState().getLogWindow().updateTimers();
			GamePlayMode inputMode = engine.getEffectState().getMode();
			// In the EVENT and SPECTATE input modes the whole call stops here. The touch already
			// taken is dropped, and no menu updates or reward timers run.
			if (GamePlayMode.EVENT == inputMode || GamePlayMode.SPECTATE == inputMode) {
				return;
			}
			if (!disableBossCompass) {
				bossCompass.update(engine, time);
			}
		}
		if (touch != null) {
			touch.getActor().click(engine, touch.getScreenX(), touch.getScreenY());
		}
		synchronized (lock) {
			// loadMenus must have filled the map for currentMode before this point.
			List<Entity> menus = updateMenusByMode.get(currentMode);
			for (int i = 0; i < menus.size(); i++) {
				menus.get(i).update(engine, time);
			}
			for (int i = 0; i < resourceBars.size(); i++) {
				resourceBars.get(i).update(engine, time);
			}
		}
		// The time is reset to -1 before showing, so the reward menu opens only once. The
		// comparison is strict, so it fires on the first tick after the set time.
		if (pendingOpenTime != -1L && engine.getEphemeralStore().getTimeMs() > pendingOpenTime) {
			pendingOpenTime = -1L;
			getRewardMenu().show();
		}
		if (pendingCloseTime != -1L && engine.getEphemeralStore().getTimeMs() > pendingCloseTime) {
			pendingCloseTime = -1L;
			getRewardMenu().hide();
		}
	}

	public List<Entity> getGamePlayMenus() {
		return gamePlayMenus;
	}

	/**
	 * Unlike update, this loop runs without holding the lock.
	 */
	public void lateUpdate(long time) {
		List<Entity> menus = lateUpdateMenusByMode.get(currentMode);
		for (int i = 0; i < menus.size(); i++) {
			menus.get(i).lateUpdate(engine, time);
		}
	}

	public List<Entity> getIntroMenus() {
		return introMenus;
	}

	/**
	 * currentMode must be set before loadMenus, because loadMenus enables the boss compass only
	 * when the state is already GAME_PLAY. refresh and notifyModeEntered also read the lists for
	 * currentMode. Release-notes data is loaded only once the database state is ready.
	 */
	public void setMode(GameState mode) {
		currentMode = mode;
		loadMenus();
		if (GameState.GAME_PLAY == mode) {
			refresh();
			notifyModeEntered();
			engine.getEffectState().triggerMenuPopup(engine);
		}
		if (GameState.OUTSIDE_GAME_MENU == mode && engine.getDatabaseState().isLoaded()) {
			engine.getQuestState().loadReleaseNotesVersion();
		}
	}

	/**
	 * Calls onModeEntered on each entity whose definition asked for it, in definition order.
	 */
	public void notifyModeEntered() {
		List<Entity> menus = modeEnteredMenusByMode.get(currentMode);
		for (int i = 0; i < menus.size(); i++) {
			menus.get(i).onModeEntered(engine);
		}
	}

	@Override
	public void onStart(GameSession2<?> session) {}

	/**
	 * Delegates to the panel's inventory tab, so it needs a panel built by loadMenus.
	 */
	public app.ui.bag.InventoryPanel getInventoryGrid() {
		return inventoryPanel.getInventoryTab();
	}

	public InventoryPanel getInventoryPanel() {
		return inventoryPanel;
	}

	public float getHighlightHeight() {
		return highlightHeight;
	}

	public float getHighlightWidth() {
		return highlightWidth;
	}

	@Override
	public void onPreSave(GameSession2<?> session) {}

	public LevelUpDialogManager getLevelUpDialogManager() {
		return levelUpDialogManager;
	}

	public LevelUpMenu getLevelUpMenu() {
		return levelUpMenu;
	}

	public SignOutMenu getAccountButtons() {
		return accountButtons;
	}

	public Rect getLootBounds() {
		return lootBounds;
	}

	/**
	 * Maps an identifier to a live entity. Both highlight identifiers give the same down marker.
	 * Every other identifier gives null, including those that getMenuBounds handles.
	 */
	public Entity getMenu(MenuIdentifier id) {
		switch (id) {
			case SEARCH_BUTTON:
				return actionButtons.getSearchButton();
			case SPRINT_BUTTON:
				return actionButtons.getSprintButton();
			case WAIT_BUTTON:
				return waitButton;
			case ITEM_LEVEL_UP:
				return itemLevelUpHud.getNotification();
			case PLAYER_LEVEL_UP:
				return playerLevelUpHud.getPlayerButton();
			case NPC_CENTER_TOP_HIGHLIGHT:
			case ITEM_PICKUP_TOP_HIGHLIGHT:
				return highlightMenu.getDownMarker();
			default:
				return null;
		}
	}

	public MenuRegistry getMenuRegistry() {
		return context.getMenuRegistry();
	}

	public List<Entity> getOutsideGameMenus() {
		return outsideGameMenus;
	}

	public PlayerArrowMarker getCompassTracker() {
		return compassTracker;
	}

	public PurchaseMenu getRewardMenu() {
		return rewardMenu;
	}

	public List<Entity> getActiveMenus() {
		return activeMenus;
	}

	public AbilityMenu getActionButtons() {
		return actionButtons;
	}

	public BossCompassMarker getBossCompass() {
		return bossCompass;
	}

	public AbilityToggleButton getQuickActionToggle() {
		return quickActionToggle;
	}

	public ReleaseNotesPopup getReleaseNotesMenu() {
		return popupLayer;
	}

	public Rect getVitalsCenter() {
		return vitalsCenter;
	}

	public List<Entity> getSaveSlotMenus() {
		return saveSlotMenus;
	}

	public OptionsMenu getOverlayHud() {
		return overlayHud;
	}

	public Rect getAttackOrbBounds() {
		return attackOrbBounds;
	}

	/** Returns a copy of the menu's bounds, or null if the menu is unknown. */
	public Rect getMenuBounds(MenuIdentifier id) {
		Rect bounds = null;
		switch (id) {
			case SEARCH_BUTTON:
				bounds = actionButtons.getSearchButton().getHitbox();
				break;
			case SPRINT_BUTTON:
				bounds = actionButtons.getSprintButton().getHitbox();
				break;
			case WAIT_BUTTON:
				bounds = waitButton.getHitbox();
				break;
			case ITEM_LEVEL_UP:
				bounds = itemLevelUpHud.getNotification().getHitbox();
				break;
			case PLAYER_LEVEL_UP:
				bounds = playerLevelUpHud.getPlayerButton().getHitbox();
				break;
			case NPC_CENTER_TOP_HIGHLIGHT:
			case ITEM_PICKUP_TOP_HIGHLIGHT:
				bounds = highlightMenu.getDownMarker().getHitbox();
				break;
			case BAG_TOGGLE:
				bounds = bagHudMenu.getHitbox();
				break;
			case QUICK_ACTION_TOGGLE:
				bounds = quickActionToggle.getHitbox();
				break;
			case SPECIAL_ATTACK_ORBS:
				// The union starts from a copy of the first orb's hitbox. Each step releases the
				// previous rect and keeps the new union, and the result is returned without
				// another copy. With no orb widgets the result is null.
				for (Entity orb : attackOrbMenu.getWidgets()) {
					if (bounds == null) {
						bounds = orb.getHitbox().copy();
						continue;
					}
					Rect union = bounds.union(orb.getHitbox());
					bounds.release();
					bounds = union;
				}
				return bounds;
			case RANGED_ATTACK:
				bounds = rangedAttackButton.getHitbox();
				break;
			case STORE:
				bounds = storeButton.getHitbox();
				break;
			case SETTINGS:
				bounds = settingsMenu.getHitbox();
				break;
			default:
				return bounds;
		}
		// Every other case returns a copy, so the caller owns the result and the widget's own
		// hitbox is never handed out.
		return bounds.copy();
	}

	public StoreMenu getStoreMenu() {
		return storeMenu;
	}

	/**
	 * Returns the first entity whose hitbox contains the point, or null. Popups are checked before
	 * the state's list, and within each list earlier entries win. Entities that report themselves
	 * removed, or that have no hitbox, are skipped.
	 */
	public Entity findMenuAt(float x, float y) {
		GameState mode = currentMode;
		if (mode == null) {
			Log2.warnWith("Current mode == null, no clicks", this);
			return null;
		}
		synchronized (lock) {
			for (int i = 0; i < activeMenus.size(); i++) {
				Entity menu = activeMenus.get(i);
				if (!menu.isRemoved()) {
					Rect bounds = menu.getHitbox();
					if (bounds != null && bounds.contains(x, y)) {
						return menu;
					}
				}
			}
			List<Entity> candidates;
			// Only these five states have click lists. Any other state is logged and the click is
			// ignored.
			switch (mode) {
				case INTRO_PLAY:
					candidates = introMenus;
					break;
				case CREDITS:
					candidates = creditsMenus;
					break;
				case OUTSIDE_GAME_MENU:
					candidates = outsideGameMenus;
					break;
				case GAME_PLAY:
					candidates = gamePlayMenus;
					break;
				case SAVE_SLOT_LOADING:
					candidates = saveSlotMenus;
					break;
				default:
					Log2.warnWith("Unhandled EngineMode for click detection. Ignoring click for: " + currentMode, this);
					return null;
			}
			int size = candidates.size();
			for (int i = 0; i < size; i++) {
				Entity menu = candidates.get(i);
				if (!menu.isRemoved()) {
					Rect bounds = menu.getHitbox();
					if (bounds != null && bounds.contains(x, y)) {
						return menu;
					}
				}
			}
			return null;
		}
	}

	public WaitAction getWaitButton() {
		return waitButton;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Each flag is stored as 1 for true and 0 for false, which matches the exact check against 1
	 * in onInit.
	 */
	@Override
	public void onSave(GameSession2<?> session) {
		// Both flags are written on every save. The next onInit then uses the stored values
		// instead of the new-game defaults.
		StringKeyedStore<KeyValue<Long>> store = session.getDatabaseState().getRemoteIntValues();
		store.replace(HudFlag.IS_HIDE_HIGHLIGHT.getKey(),
				new KeyValue<>(HudFlag.IS_HIDE_HIGHLIGHT.getKey(), hideHighlight ? 1L : 0L));
		StringKeyedStore<KeyValue<Long>> hudStore = session.getDatabaseState().getRemoteIntValues();
		hudStore.replace(HudFlag.IS_HIDE_HUD.getKey(),
				new KeyValue<>(HudFlag.IS_HIDE_HUD.getKey(), hideHud ? 1L : 0L));
	}

	public boolean isHideHighlight() {
		return hideHighlight;
	}

	/**
	 * Returns null for a GUID that no definition registered in the last load.
	 */
	public List<Entity> getMenusById(String id) {
		return menusById.get(id);
	}

	public boolean isHideHud() {
		return hideHud;
	}

	/**
	 * Membership is tested with equals against the current popup list.
	 */
	public boolean isActiveMenu(Entity menu) {
		return activeMenus.contains(menu);
	}

	public List<Entity> getCreditsMenus() {
		return creditsMenus;
	}

	/**
	 * Copy-on-write: a new list is built and swapped in, so a reader still holding the previous
	 * list walks it unchanged.
	 */
	public void addMenuFirst(Entity menu) {
		List<Entity> menus = new ArrayList<>(activeMenus);
		menus.add(0, menu);
		activeMenus = Collections.unmodifiableList(menus);
	}

	/**
	 * Returns the stored rect itself, not a copy, and it is released by the next loadMenus. An
	 * index outside 0 to 19 gives null.
	 */
	public Rect getSlotBounds(int index) {
		if (index >= 0 && index < SLOT_COUNT) {
			return slotBounds.get(index);
		}
		return null;
	}

	/**
	 * Inserts the whole batch ahead of the existing popups and keeps the batch's own order.
	 */
	public void addMenus(List<? extends Entity> added) {
		List<Entity> menus = new ArrayList<>(activeMenus);
		menus.addAll(0, added);
		activeMenus = Collections.unmodifiableList(menus);
	}

	public StoreMenu getDonateMenu() {
		return donateMenu;
	}

	/**
	 * Renders the level-up button and the resource bars, rewrites the life, mana and level labels,
	 * updates the attack orbs, refreshes the state's refresh list, and recomputes vitalsCenter
	 * from the bars' centres.
	 */
	public void refresh() {
		synchronized (lock) {
			LevelUpHud2 playerLevelUpHud = this.playerLevelUpHud;
			if (playerLevelUpHud != null) {
				playerLevelUpHud.getPlayerButton().render(engine.getGlobalStore(), engine.getItemState(),
						engine.getUpdateCycle().getPlayerUpdater(), engine.getEphemeralStore());
			}
			if (!disableBossCompass) {
				bossCompass.refresh(engine);
			}
			int size = resourceBars.size();
			float sumX = 0.0F;
			float sumY = 0.0F;
			int boundedBars = 0;
			for (int i = 0; i < size; i++) {
				AnimatedResourceBar bar = resourceBars.get(i);
				bar.render(engine.getGlobalStore(), engine.getItemState(), engine.getUpdateCycle().getPlayerUpdater(), engine.getEphemeralStore());
				Rect bounds = bar.getHitbox();
				if (bounds != null) {
					boundedBars++;
					sumX += bounds.getCenterX();
					sumY += bounds.getCenterY();
				}
			}
			MetricAggregator lifeStats = engine.getItemState().getPlayerEntity().getStatCalculator();
			// The current value comes from the stat count and the maximum from the stat's summed
			// value. For example, 37 of 50 life shows as "37/50".
			long life = lifeStats.sumCountFor(CharacterStat.LIFE);
			long maxLife = engine.getItemState().getPlayerEntity().getStatCalculator().sumLong(CharacterStat.LIFE.getKey());
			lifeLabel.setText(life + "/" + maxLife);
			MetricAggregator manaStats = engine.getItemState().getPlayerEntity().getStatCalculator();
			long mana = manaStats.sumCountFor(CharacterStat.MANA);
			long maxMana = engine.getItemState().getPlayerEntity().getStatCalculator().sumLong(CharacterStat.MANA.getKey());
			manaLabel.setText(mana + "/" + maxMana);
			long level = engine.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL);
			levelLabel.setText("Level " + level);
			attackOrbMenu.updateOrbs(engine.getItemState());
			List<Entity> menus = refreshMenusByMode.get(currentMode);
			// The map has no entry when currentMode is null, so the loop is skipped in that case.
			if (menus != null && !menus.isEmpty()) {
				for (int i = 0; i < menus.size(); i++) {
					menus.get(i).refresh(engine);
				}
			}
			// Example: two bars centred at (0.2, 0.9) and (0.4, 0.9) give a centre of (0.3, 0.9).
			// With no bounded bars the centre is (-1, -1).
			float centerX = -1.0F;
			float centerY;
			if (boundedBars == 0) {
				centerY = -1.0F;
			} else {
				centerX = sumX / boundedBars;
				centerY = sumY / boundedBars;
			}
			vitalsCenter = Rect.of(centerX, centerY, centerX, centerY);
		}
	}

	/**
	 * Shows free slots over total slots: 24 slots holding 10 stacks shows "14/24". It needs
	 * bagHudMenu and inventorySlotsLabel, which only the dungeon game mode builds.
	 */
	public void updateInventorySlotsLabel() {
		bagHudMenu.refreshBagItem();
		long slots = engine.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.INVENTORY_SLOTS);
		long free = slots - engine.getItemState().getPlayerEntity().getAnimator().getStacks().getStackCount();
		inventorySlotsLabel.setText(free + "/" + slots);
	}

	public FontMetrics getFont(TextRegion style) {
		return context.getFontRegistry().getFont(style);
	}

	/**
	 * Discards and rebuilds every menu, popup and HUD widget for the current display and game
	 * mode, then refreshes. Any popups open before the call are dropped.
	 */
	public void loadMenus() {
		loaded = false;
		AmbientSoundController soundManager = engine.getPlatformInfo();
		CameraController<?> display = engine.getGlobalStore();
		NpcCache world = engine.getNpcState();
		PlayerSave player = engine.getItemState();
		LogState hud = engine.getLogState();
		AbilityManager actions = engine.getRewardState();
		ItemState targeting = engine.getAchievementState();
		ItemDiscovery interaction = engine.getQuestState();
		EventController controls = engine.getEffectState();
		GraphicsSettings config = engine.getAccountState();
		List<Entity> intro = new ArrayList<>();
		List<Entity> credits = new ArrayList<>();
		List<Entity> outsideGame = new ArrayList<>();
		List<Entity> gamePlay = new ArrayList<>();
		List<Entity> gamePlayRoot = new ArrayList<>();
		List<Entity> saveSlot = new ArrayList<>();
		// Portrait is taken to mean the display is not zoomed. The flag is passed to every
		// definition's createElements.
		boolean portrait = !display.isZoomed();
		activeMenus = Collections.emptyList();
		for (int i = 0; i < slotBounds.size(); i++) {
			slotBounds.get(i).release();
		}
		slotBounds.clear();
		for (int i = 0; i < SLOT_COUNT; i++) {
			slotBounds.add(HudLayout.getGridRect(display, i));
		}
		// These popups and level-up handlers are made fresh on every load, so references to the
		// old instances go stale.
		popupLayer = new ReleaseNotesPopup(this, display);
		menusById.clear();
		levelUpMenu = new LevelUpMenu(this, display, interaction);
		playerLevelUpHud = new LevelUpHud2(engine);
		itemLevelUpHud = new LevelUpHud(engine);
		levelUpDialogManager = new LevelUpDialogManager(engine, this, display, itemLevelUpHud);
		rangedSwapPopup = new HotswapPopup(engine, this, display, "Swap Ranged", EquipSlot.RANGED);
		consumableSwapPopup = new HotswapPopup(engine, this, display, "Swap Quick Slot", EquipSlot.CONSUMABLE);

		// Gives every game state a list in each callback map, so update, lateUpdate and
		// notifyModeEntered find a non-null list whatever the state.
		List<GameState> modes = GameState.getAllStates();
		for (int i = 0; i < modes.size(); i++) {
			GameState mode = modes.get(i);
			List<Entity> lateUpdateMenus = lateUpdateMenusByMode.get(mode);
			if (lateUpdateMenus == null) {
				lateUpdateMenusByMode.put(mode, new ArrayList<>());
			} else {
				lateUpdateMenus.clear();
			}
			List<Entity> updateMenus = updateMenusByMode.get(mode);
			if (updateMenus == null) {
				updateMenusByMode.put(mode, new ArrayList<>());
			} else {
				updateMenus.clear();
			}
			List<Entity> refreshMenus = refreshMenusByMode.get(mode);
			if (refreshMenus == null) {
				refreshMenusByMode.put(mode, new ArrayList<>());
			} else {
				refreshMenus.clear();
			}
			List<Entity> modeEnteredMenus = modeEnteredMenusByMode.get(mode);
			if (modeEnteredMenus == null) {
				modeEnteredMenusByMode.put(mode, new ArrayList<>());
			} else {
				modeEnteredMenus.clear();
			}
		}

		List<GameState> configuredModes = GameState.getAllStates();
		Rect goldIconBounds = null;
		for (int i = 0; i < configuredModes.size(); i++) {
			GameState mode = configuredModes.get(i);
			List<MenuDefinition<?>> definitions = getMenuRegistry().getMenusForScreen(mode);
			if (definitions == null || definitions.isEmpty()) {
				continue;
			}
			List<Entity> clickable;
			// Definitions for states without a click list are logged and skipped, so none of their
			// entities are created.
			switch (mode) {
				case INTRO_PLAY:
					clickable = intro;
					break;
				case CREDITS:
					clickable = credits;
					break;
				case OUTSIDE_GAME_MENU:
					clickable = outsideGame;
					break;
				case GAME_PLAY:
					clickable = gamePlay;
					break;
				case SAVE_SLOT_LOADING:
					clickable = saveSlot;
					break;
				default:
					Log2.infoWith("Found menus for " + mode + ", but not loading...", this);
					continue;
			}
			int count = definitions.size();
			for (int j = 0; j < count; j++) {
				MenuDefinition<?> definition = definitions.get(j);
				List<Entity> menus = definition.createElements(engine, portrait);
				// Only the first entity of the game-play "Gold Icon" definition supplies
				// lootBounds.
				if (GameState.GAME_PLAY == mode && !menus.isEmpty() && "Gold Icon".equals(definition.getName())) {
					goldIconBounds = menus.get(0).getHitbox();
				}
				// One entity can land in several callback lists, one for each flag its definition
				// sets.
				if (definition.needsLateUpdate()) {
					lateUpdateMenusByMode.get(mode).addAll(menus);
				}
				if (definition.needsUpdate()) {
					updateMenusByMode.get(mode).addAll(menus);
				}
				if (definition.needsRefresh()) {
					refreshMenusByMode.get(mode).addAll(menus);
				}
				if (definition.needsModeEntered()) {
					modeEnteredMenusByMode.get(mode).addAll(menus);
				}
				menusById.put(definition.getGuid(), menus);
				// Entities that are not always visible are left out of the click list but can
				// still be found through getMenusById.
				if (definition.isAlwaysVisible()) {
					clickable.addAll(menus);
				}
			}
		}

		// The same mute toggle instance is placed in both the credits list and the outside-game
		// list.
		HardcodedMenuDefinition mutePlacement = getMenuRegistry().getHudMenu(HudElement.TOGGLE_MUTE);
		AudioToggleElement audioToggle = new AudioToggleElement(soundManager,
				ItemMenuLib.chooseHudLayout(engine, mutePlacement, HudLayout.getRightRect(display)));
		OutsideGameMenuButton creditsText = new OutsideGameMenuButton();
		GameMode game = engine.getAccountState().getGameMode();
		credits.add(audioToggle);
		credits.add(creditsText);
		outsideGame.add(audioToggle);
		// Sign-out buttons appear only if the leaderboard login is active at load time.
		if (engine.getLeaderboardManager().isLoggedIn()) {
			outsideGame.addAll(accountButtons.getItems());
		}

		// Uses the registry's bag placement when one is given, and the default bag rect otherwise.
		Rect bagArea = ItemMenuLib.chooseHudLayout(engine, getMenuRegistry().getHudMenu(HudElement.BAG_HUD_MENU), HudLayout.getBagRect(display));
		float bagCenterX = bagArea.getCenterX();
		float bagCenterY = bagArea.getCenterY();
		bagCenter = Rect.of(bagCenterX, bagCenterY, bagCenterX, bagCenterY);
		bagBounds = bagArea.copy();
		if (goldIconBounds == null) {
			Log2.warnWith("No loot bounds found - defaulting to bag bounds", this);
			goldIconBounds = bagCenter.copy();
		}
		lootBounds = goldIconBounds;

		ArrowAnimationSet highlightLayout = ItemMenuLib.createPickupMenu(engine, getMenuRegistry());
		highlightWidth = highlightLayout.getFrame(0).getWidth();
		highlightHeight = highlightLayout.getFrame(0).getHeight();
		boolean isDungeon = GameMode.MUCH_DUNGEON == game;
		overlayHud = new OptionsMenu(soundManager, this, display);
		highlightMenu = new PagedArrowController(this, display, targeting, interaction, player, world,
				engine.getGameServices().getAnimationLibrary(), highlightLayout, bagArea, goldIconBounds, isDungeon);
		// Log entries are taken out of the popups before the log window is laid out again,
		// starting at the bag's max y plus the special-attack frame height.
		removeMenus(engine.getLogState().getLogWindow().getEntries());
		engine.getLogState().getLogWindow().layout(engine.getGameServices().getFontRegistry(),
				bagArea.getMax().getY() + SpecialAttackHud.getFrameHeight());

		HardcodedMenuDefinition settingsPlacement = getMenuRegistry().getHudMenu(HudElement.SETTINGS);
		// By default a 0.2 by 0.2 square, scaled in height by the aspect ratio and anchored with
		// its max corner at (1, 1).
		Rect settingsBounds = ItemMenuLib.chooseHudLayout(engine, settingsPlacement,
				Rect.of(0.8F, 0.8F, 1.0F, 1.0F).scaleHeight(display.getAspectRatio()).anchorMaxAt(1.0F, 1.0F));
		// Toggles the options overlay that the session holds, flipping its open state on each
		// activation.
		settingsMenu = new IconButton(settingsBounds, MenuGraphic.SETTINGS_MENU, null, true) {
			@Override
			protected void onActivate(GameSession2<?> session, float x, float y) {
				session.getChatState().getOverlayHud().setOpen(session, !session.getChatState().getOverlayHud().isOpen());
			}
		};

		if (!disableBossCompass) {
			HardcodedMenuDefinition compassPlacement = getMenuRegistry().getHudMenu(HudElement.BOSS_PORTAL_COMPASS);
			Rect compassBounds = ItemMenuLib.chooseHudLayout(engine, compassPlacement, Rect.of(-0.2F, 0.5F, 0.2F, 0.9F));
			// The background always reports itself removed, so it is never clickable, and its
			// enabled state follows the compass.
			compassBackground = new SwitchableWidget(compassBounds, null, false) {
				@Override
				public boolean isEnabled() {
					return MenuManager.this.getBossCompass().isEnabled();
				}

				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			String backgroundPath = getMenuRegistry().getTexturePath(HudTexture.BOSS_COMPASS_ARROW_BACKGROUND);
			compassBackground.setIcon(context.getAnimationLibrary().getClip(backgroundPath));
			bossCompass = new BossCompassMarker(compassBounds, getMenuRegistry(), context.getAnimationLibrary());
			// When the state is already GAME_PLAY, the compass is enabled right away, because
			// setMode runs before this rebuild.
			if (GameState.GAME_PLAY == currentMode) {
				bossCompass.setEnabled(true);
			}
		}

		storeMenu = new StoreMenu(this, display, engine.getLeaderboardManager(), player, config, LifeProduct.getAll(), "Store");
		donateMenu = new StoreMenu(this, display, engine.getLeaderboardManager(), player, config, DonationProduct.getAll(), "Donate");
		rewardMenu = new PurchaseMenu(this, display);
		attackOrbMenu = new SpecialAttackHud(display, getMenuRegistry(), engine.getGameServices().getAnimationLibrary());
		attackOrbBounds = attackOrbMenu.getFrameBounds();
		dialogHud = new GameOverMenu(engine, this, display, player, engine.getPlayerState(), hud);
		inventoryPanel = new InventoryPanel(engine, this, display, world, player, targeting, interaction, hud);
		levelLabel.setBounds(HudLayout.getBarRect(0, 0.05F));
		lifeLabel.setBounds(HudLayout.getBarRect(1, 0.05F));
		manaLabel.setBounds(HudLayout.getBarRect(2, 0.05F));

		// Eleven lines stack so that the last one ends at the settings button's min y. For
		// example, with min y 0.8 and line height 0.02, instant fps covers 0.58 to 0.60 and active
		// npcs covers 0.78 to 0.80.
		if (engine.getGameDebugger().isDebugOn()) {
			float fontSize = engine.getGameDebugger().getFontSize();
			TextRegion style = engine.getGameDebugger().getRegion();
			float lineHeight = engine.getGameServices().getFontRegistry().getFont(style).measureLineHeight(fontSize);
			// Debug lines stack downwards, starting eleven lines above the settings button
			float top = settingsBounds.getMin().getY() - 11.0F * lineHeight;
			// The crosshair is a single "+" centred over the rect from (-1, -1) to (1, 1).
			crosshairLabel = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.CENTER,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(-1.0F, -1.0F, 1.0F, 1.0F), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			crosshairLabel.setText("+");
			float bottom = top + lineHeight;
			instantFpsLabel = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			recentFpsLabel = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			modeLabel = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			centerXyLabel = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			chunkLabel = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			worldLabel = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			s1Label = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			s2Label = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			s3Label = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			s4Label = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			top = bottom;
			bottom = top + lineHeight;
			activeNpcsLabel = new ConfigurableWidget(engine.getGameDebugger().getColor(), HorizontalAlignment.LEFT,
					VerticalAlignment.CENTER, style, fontSize, Rect.of(0.5F, top, 1.0F, bottom), null) {
				@Override
				public boolean isRemoved() {
					return true;
				}
			};
			gamePlay.add(activeNpcsLabel);
			gamePlay.add(centerXyLabel);
			gamePlay.add(chunkLabel);
			gamePlay.add(worldLabel);
			gamePlay.add(modeLabel);
			gamePlay.add(recentFpsLabel);
			gamePlay.add(instantFpsLabel);
			gamePlay.add(s1Label);
			gamePlay.add(s2Label);
			gamePlay.add(s3Label);
			gamePlay.add(s4Label);
			gamePlay.add(crosshairLabel);
		}

		// Only MUCH_DUNGEON builds the hand-made HUD. In the other modes the bag, buttons and
		// toggles keep their values from any earlier load, or stay null.
		switch (game) {
			case MUCH_DUNGEON: {
				// Order in this list sets click precedence in findMenuAt: an earlier entry wins
				// where hitboxes overlap.
				gamePlay.add(lifeLabel);
				gamePlay.add(manaLabel);
				gamePlay.add(levelLabel);
				if (!disableBossCompass) {
					gamePlay.add(bossCompass);
					gamePlay.add(compassBackground);
				}
				gamePlay.addAll(resourceBars);
				gamePlay.add(settingsMenu);
				gamePlay.addAll(engine.getLogState().getLogWindow().getEntries());
				gamePlayRoot.add(settingsMenu);
				getMenuRegistry().getHudMenu(HudElement.BAG_HUD_MENU);
				bagHudMenu = new BagButton(player, inventoryPanel, bagArea, interaction, targeting);
				inventorySlotsLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER,
						VerticalAlignment.BOTTOM, TextRegion.HUD, 6.0F, bagArea.sliceY(8, 10), null) {
					@Override
					public boolean isRemoved() {
						return true;
					}
				};
				// Must come after bagHudMenu and inventorySlotsLabel are both assigned, since it
				// uses both.
				updateInventorySlotsLabel();
				gamePlay.add(inventorySlotsLabel);
				gamePlay.add(bagHudMenu);
				gamePlay.addAll(MenuBorder.createMenuBorder(display, bagArea));

				HardcodedMenuDefinition storePlacement = getMenuRegistry().getHudMenu(HudElement.STORE_HUD_MENU);
				Rect storeArea = ItemMenuLib.chooseHudLayout(engine, storePlacement, HudLayout.getTargetRect(display));
				// Moves the store button so that its max x sits 0.02 left of the settings button,
				// keeping its max y.
				Rect storeBounds = storeArea.anchorMaxAt(settingsBounds.getMin().getX() - 0.02F, storeArea.getMax().getY());
				storeButton = new ToggleStoreHudMenu(storeBounds);
				gamePlay.add(storeButton);

				boolean landscape = engine.getGlobalStore().isZoomed();
				float padding = MenuBorder.getEdgeThickness();
				HardcodedMenuDefinition rangedPlacement = getMenuRegistry().getHudMenu(HudElement.RANGED_HUD_MENU);
				// A bounded registry placement gives the rect for the current orientation, moved
				// in by the border thickness and shrunk by twice that amount. Otherwise the
				// default weapon rect without the border is used.
				Rect rangedBounds = rangedPlacement != null && !rangedPlacement.isUnbounded()
						? (landscape ? rangedPlacement.getLandscapeBounds(engine)
								: rangedPlacement.getPortraitBounds(engine)).translate(padding, padding).shrink(padding * 2, padding * 2)
						: ItemMenuLib.createWeaponHud(display, EquipSlot.RANGED, false);
				// The aim guard is added before the ranged button with the same bounds, so
				// findMenuAt reaches it first where both report hitboxes.
				gamePlay.add(new AimGuardHudMenu(player, controls, targeting, interaction, EquipSlot.RANGED, rangedBounds));
				rangedAttackButton = new WeaponHudMenu(player, controls, targeting, interaction, EquipSlot.RANGED,
						rangedBounds, false);
				gamePlay.add(rangedAttackButton);
				final WeaponHudMenu rangedButton = rangedAttackButton;
				// Dragging on the ranged button's border is forwarded to the button as a click.
				// The border is always enabled.
				gamePlay.addAll(new MenuBorder(this, display,
						ItemMenuLib.chooseHudLayout(engine, rangedPlacement, ItemMenuLib.createWeaponHud(display, EquipSlot.RANGED, true)),
						MenuGraphic.MENU_BORDER_CENTER, BorderStyle.STANDARD) {
					@Override
					protected void onDragged(GameSession2<?> session, float x, float y) {
						rangedButton.click(session, x, y);
					}

					@Override
					protected boolean isEnabled() {
						return true;
					}
				}.getChildren());

				// The ability menu is built here but not added to gamePlay. Its search and sprint
				// buttons are reached through getMenu and getMenuBounds.
				actionButtons = new AbilityMenu(HudLayout.getThirdRowRect(display), player, display, controls, targeting,
						interaction, this, actions);
				Rect quickActionBounds = HudLayout.getBaseRect(display, 2);
				// The toggle gets its own copy, separate from the rect passed to the border.
				quickActionToggle = new AbilityToggleButton(quickActionBounds.copy());
				gamePlay.add(quickActionToggle);
				gamePlay.addAll(MenuBorder.createMenuBorder(display, quickActionBounds));

				Rect leftAbilityBounds = HudLayout.getHandRect(display, true);
				Rect rightAbilityBounds = HudLayout.getHandRect(display, false);
				gamePlay.add(new SpecialAttackAction(player, leftAbilityBounds, true));
				gamePlay.add(new SpecialAttackAction(player, rightAbilityBounds, false));
				gamePlay.addAll(MenuBorder.createBorderInStyle(display, leftAbilityBounds, MenuGraphic.MENU_BORDER_CENTER));
				gamePlay.addAll(MenuBorder.createBorderInStyle(display, rightAbilityBounds, MenuGraphic.MENU_BORDER_CENTER));
				// These orb widgets are the ones that getMenuBounds unions for
				// SPECIAL_ATTACK_ORBS.
				gamePlay.addAll(attackOrbMenu.getWidgets());

				Rect waitBounds = HudLayout.getFirstRowRect(display);
				waitButton = new WaitAction(player, engine.getAccountState(), waitBounds);
				gamePlay.add(waitButton);
				gamePlay.addAll(MenuBorder.createMenuBorder(display, waitBounds));

				HardcodedMenuDefinition hotswapPlacement = getMenuRegistry().getHudMenu(HudElement.HOTSWAP_RANGED_MENU);
				Rect hotswapBounds = ItemMenuLib.chooseHudLayout(engine, hotswapPlacement, HudLayout.getNpcRect(display));
				final HotswapToggle hotswapButton = new HotswapToggle(engine, hotswapBounds);
				gamePlay.add(hotswapButton);
				final GameSession2<?> session = engine;
				// The hotswap border is enabled only in AIM input mode with no blocking events.
				// Drags on it are forwarded to the toggle as clicks.
				gamePlay.addAll(new MenuBorder(this, display, hotswapBounds, MenuGraphic.MENU_BORDER_CENTER,
						BorderStyle.STANDARD) {
					@Override
					protected boolean isEnabled() {
						return GamePlayMode.AIM == session.getEffectState().getMode() && !session.getEffectState().hasBlockingEvents();
					}

					@Override
					protected void onDragged(GameSession2<?> clickSession, float x, float y) {
						hotswapButton.click(clickSession, x, y);
					}
				}.getChildren());
				break;
			}
			case MUCH_TAVERN:
			case MUCH_HEIST:
				break;
			default:
				Log2.error("Unknown game. No menus");
				break;
		}

		// Every entity in each click list is made visible before the lists are published.
		for (int i = 0; i < intro.size(); i++) {
			intro.get(i).setVisible2(true);
		}
		for (int i = 0; i < outsideGame.size(); i++) {
			outsideGame.get(i).setVisible2(true);
		}
		for (int i = 0; i < credits.size(); i++) {
			credits.get(i).setVisible2(true);
		}
		for (int i = 0; i < gamePlay.size(); i++) {
			gamePlay.get(i).setVisible2(true);
		}
		for (int i = 0; i < saveSlot.size(); i++) {
			saveSlot.get(i).setVisible2(true);
		}
		// The published lists are unmodifiable wrappers, so later changes come only from the next
		// loadMenus.
		introMenus = Collections.unmodifiableList(intro);
		outsideGameMenus = Collections.unmodifiableList(outsideGame);
		saveSlotMenus = Collections.unmodifiableList(saveSlot);
		creditsMenus = Collections.unmodifiableList(credits);
		gamePlayMenus = Collections.unmodifiableList(gamePlay);
		gamePlayRootMenus = Collections.unmodifiableList(gamePlayRoot);
		// Runs once the new widgets exist, so labels, bars and vitalsCenter reflect the rebuilt
		// layout.
		refresh();
	}

	/**
	 * Removes only the first occurrence, and uses the same copy-and-replace as addMenuFirst.
	 */
	public void removeMenu(Entity menu) {
		List<Entity> menus = new ArrayList<>(activeMenus);
		menus.remove(menu);
		activeMenus = Collections.unmodifiableList(menus);
	}

	/**
	 * Unlike removeMenu, this removes every occurrence of each given entity.
	 */
	public void removeMenus(List<? extends Entity> removed) {
		List<Entity> menus = new ArrayList<>(activeMenus);
		menus.removeAll(removed);
		activeMenus = Collections.unmodifiableList(menus);
	}

	public GameOverMenu getGameOverMenu() {
		return dialogHud;
	}

	/**
	 * The labels exist only if the debugger was on at the last load. The centre is truncated
	 * toward zero: 12.37 becomes 12.3 and -12.37 becomes -12.3.
	 */
	public void setDebugInfo(long instantFps, long recentFps, String mode, double centerX, double centerY, Tile chunk,
			Tile world, int s1, int s2, int s3, int s4, int activeNpcs) {
		instantFpsLabel.setText("instant fps " + instantFps);
		recentFpsLabel.setText("recent fps " + recentFps);
		modeLabel.setText("mode " + mode);
		// Truncated to one decimal place
		double roundedX = (int) (centerX * 10.0);
		double roundedY = (int) (centerY * 10.0);
		centerXyLabel.setText("center xy " + roundedX / 10.0 + " x " + roundedY / 10.0);
		chunkLabel.setText("chunk " + chunk.getX() + " x " + chunk.getY());
		worldLabel.setText("world " + world.getX() + " x " + world.getY());
		s1Label.setText("s1 " + s1);
		s2Label.setText("s2 " + s2);
		s3Label.setText("s3 " + s3);
		s4Label.setText("s4 " + s4);
		activeNpcsLabel.setText("active npcs " + activeNpcs);
	}

	public PagedArrowController getHighlightMenu() {
		return highlightMenu;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public HotswapPopup getConsumableSwapPopup() {
		return consumableSwapPopup;
	}

	public void setHideHighlight(boolean hideHighlight) {
		this.hideHighlight = hideHighlight;
	}
}

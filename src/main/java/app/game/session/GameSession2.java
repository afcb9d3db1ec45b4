package app.game.session;

import app.audio.player.AmbientSoundController;
import app.util.math.DigitalClock;
import app.config.GameSetting;
import app.config.GameSettings;
import app.engine.GameState;
import app.event.EventHandler;
import app.map.tiles.TileProvider;
import app.render.gl.RenderApi;
import app.services.GameServices;
import app.state.AbilityManager;
import app.state.AvatarAppearance;
import app.state.BackgroundLayer;
import app.state.BiomeDatabase;
import app.state.BiomeSelector;
import app.state.CacheState;
import app.state.CameraController;
import app.state.CreditsScroll;
import app.state.DecorationCache;
import app.state.EphemeraManager;
import app.state.EventController;
import app.state.GameDebugger;
import app.state.GraphicsSettings;
import app.state.HandlerSet;
import app.state.IntroState;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.LogState;
import app.state.MenuManager;
import app.state.ModeState;
import app.state.NpcCache;
import app.state.PathFinder;
import app.state.PlayerSave;
import app.state.SavedGameScanner;
import app.state.SceneStore;
import app.state.StartingItemsLoader;
import app.state.StateCache;
import app.state.StatTracker;
import app.state.TriggerDispatcher;
import app.state.TurnState;
import app.state.UpdateCycle;
import app.state.WorldRandom;
import app.storage.paths.ResourceLoader;
import app.storage.paths.SaveSlot;
import app.util.log.Log2;
import app.util.log.LogLevel;
import app.util2.ParseUtil;
import app.world.generate.GenerationState;

import com.brararix.core.ai.AiState;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract session that builds every per-game manager, wires their dependencies in constructor
 * order and drives them through SessionListener load, save and shutdown passes. U is passed
 * through unchanged to RenderApi, CameraController and ProgramBase.
 */
public abstract class GameSession2<U> {

  // Configuration
  private long lastSaveTime = 0;
  /**
   * Minimum gap, in ephemeral-store milliseconds, between automatic saves. It is read once at
   * construction.
   */
  private final long autoSaveIntervalMs;
  private final GameDebugger saveStore;

  // Core
  private final ResourceLoader contentRegistry;
  private final RenderApi<U> contentSource;
  private final ModeState gameHost;
  private final IntroState pageState;

  // Manager
  private final GenerationState worldState;
  private final CreditsScroll resourceState;
  private final AiState aiState;
  private final SceneStore databaseState;
  private final DecorationCache decoratorState;
  private final EphemeraManager ephemeraState;
  private final EventController effectState;
  private final HandlerSet sharedState;
  private final ItemDiscovery questState;
  private final ItemState achievementState;

  // Entity
  private final NpcCache npcState;
  private final PlayerSave itemState;
  private final StatTracker playerState;

  // Map
  private final CameraController<U> globalStore;
  private final DigitalClock clock;
  private final BiomeDatabase screenState;

  // Content
  private final GameServices libraryLoader;
  private final PathFinder purchaseState;
  private final StartingItemsLoader menuState;

  // State
  private final BackgroundLayer cursorState;
  private final AbilityManager rewardState;
  private final TriggerDispatcher sessionBridge;
  private final TurnState ephemeralStore;
  private final LogState profileState;
  private final WorldRandom gameSettings;
  private final BiomeSelector progressTracker;
  private final CacheState tutorialState;
  private final StateCache prefsState;

  // UI
  private final MenuManager chatState;
  private final UpdateCycle uiCoordinator;

  // Remote Program
  private final ProgramBase<U> remoteSync;
  private final GraphicsSettings accountState;
  private final LeaderboardManager leaderboardManager;

  // Platform Info
  private final AmbientSoundController platformInfo;
  private final AvatarAppearance assetCache;

  // Session Process Orderings
  private final List<SessionListener> startupOrder;
  private final List<SessionListener> shutdownOrder;

  /**
   * Optional stages (library config, database, decorator, effect, ephemera, NPC) log a failure,
   * mark the host dirty and carry on, leaving their field null. Construction order follows
   * dependencies: each constructor below gets only objects already built.
   */
  public GameSession2( //@formatter:off
                     ModeState gameHost, LeaderboardManager leaderboardManager,
                     ResourceLoader contentRegistry, RenderApi<U> contentSource,
                     GameServices libraryLoader, GameSettings settings) { //@formatter:on
    final GameSetting GAME_LOG_LEVEL = GameSetting.IS_PRODUCTION_LOGGING;

    boolean isProductionLogging =
        ParseUtil.parseBooleanWithFallback(settings.getString(GAME_LOG_LEVEL),
            GAME_LOG_LEVEL.getDefault());

    autoSaveIntervalMs = settings.getLong(GameSetting.MINIMUM_SAVE_INTERVAL_MS);

    // The notice is written before the level is raised to ERROR.
    if (isProductionLogging) {
      Log2.infoWith("Switching to production level logging", this);
      Log2.setLevel(LogLevel.ERROR);
    }

    // Only forwarded to createEffectState.
    boolean isVerboseLoading =
        ParseUtil.parseBooleanOrDefault(settings.getString(GameSetting.IS_VERBOSE_LOADING), false);

    saveStore = new GameDebugger(settings);
    this.contentSource = contentSource;
    this.contentRegistry = contentRegistry;
    this.libraryLoader = libraryLoader;

    // Catches Throwable, so even errors while loading the config do not abort the session.
    try {
      libraryLoader.loadConfig(contentRegistry, settings);
    } catch (Throwable ex) {
      Log2.errorWithCause("Failed to load libraries from " + libraryLoader, this, ex);
      gameHost.markDirty();
    }

    accountState = new GraphicsSettings(libraryLoader, settings);
    this.gameHost = gameHost;
    // Must be set before createEffectState, NpcCache and createProgressTracker, which all read it.
    this.gameSettings = libraryLoader.getBridge();
    // Receives this while most fields are still null. The same holds for MenuManager,
    // TileProvider, GenerationState, UpdateCycle and StartingItemsLoader below, so those
    // constructors must not read later fields through the getters.
    pageState = new IntroState(this, settings);
    resourceState = new CreditsScroll(libraryLoader.getQuestLog(), settings);
    new SavedGameScanner();
    aiState = new AiState();
    SceneStore databaseState = null;

    // Creation and every attach share one catch. If an attach fails, the store is still kept,
    // attached only up to that point.
    try {
      databaseState = createDatabaseState(settings);
      databaseState.getDecorators().setServices(libraryLoader);
      databaseState.getAiGroups().setServices(libraryLoader);
      databaseState.getEvents().setServices(libraryLoader);
      databaseState.getItems().setServices(libraryLoader);
      databaseState.getInventory().setServices(libraryLoader);
      databaseState.getNpcActivity().setServices(libraryLoader);
      databaseState.getNpcTypeLocations().setServices(libraryLoader);
      databaseState.getCharacterEffects().setServices(libraryLoader);
    } catch (Exception ex) {
      Log2.errorWithCause("Failed to create database state", this, ex);
      gameHost.markDirty();
    }

    this.databaseState = databaseState;
    DecorationCache decoratorState = null;

    try {
      decoratorState = new DecorationCache(libraryLoader, this.databaseState, accountState);
    } catch (IOException ex) {
      Log2.errorWithCause("Failed to load Decorator state", this, ex);
      gameHost.markDirty();
    }

    this.decoratorState = decoratorState;

    EventController effectState = null;
    try {
      effectState =
          createEffectState(libraryLoader, this.databaseState, gameSettings, isVerboseLoading,
              settings);
    } catch (IOException ex) {
      Log2.errorWithCause("Failed to load effect state", this, ex);
      gameHost.markDirty();
    }

    this.effectState = effectState;
    assetCache = new AvatarAppearance(libraryLoader);
    // playerState, ephemeralStore and profileState must be built in this order, since each takes
    // the previous one.
    playerState = new StatTracker(this.databaseState);
    ephemeralStore = new TurnState(this.databaseState, playerState, settings);
    profileState = new LogState(ephemeralStore);

    EphemeraManager ephemeraState = null;
    try {
      ephemeraState =
          new EphemeraManager(libraryLoader, ephemeralStore, //
              settings);
    } catch (IOException ex) {
      Log2.errorWithCause("Failed to load ephemera state", this, ex);
      gameHost.markDirty();
    }
    this.ephemeraState = ephemeraState;
    globalStore = new CameraController<>(this.contentSource, settings);
    NpcCache npcState = null;
    try {
      npcState =
          new NpcCache(libraryLoader, this.databaseState, gameSettings, this.ephemeraState,
              settings);
    } catch (IOException ex) {
      Log2.errorWithCause("Failed to load Npc State", this, ex);
      gameHost.markDirty();
    }
    this.npcState = npcState;
    this.leaderboardManager = leaderboardManager;
    progressTracker = createProgressTracker(gameSettings, libraryLoader);
    achievementState = new ItemState(libraryLoader, this.databaseState, accountState, settings);
    sessionBridge = new TriggerDispatcher(decoratorState); // Manual Dependency Injection
    tutorialState = new CacheState(settings);
    prefsState = new StateCache(this.databaseState, accountState);

    itemState = new PlayerSave(this.databaseState, this.npcState, settings);
    chatState = new MenuManager(this, libraryLoader);
    TileProvider tileProvider =
        new TileProvider(this, this.databaseState, settings);
    // Needs tileProvider, progressTracker and the entity stores, so it comes after them.
    // screenState, cursorState and purchaseState depend on it in turn.
    worldState =
        new GenerationState(this, libraryLoader.getRenderPipeline(), tileProvider, progressTracker,
            decoratorState,
            this.npcState, achievementState, itemState, prefsState, settings);

    screenState = new BiomeDatabase(worldState, settings);
    cursorState = new BackgroundLayer(worldState);
    purchaseState =
        new PathFinder(screenState, prefsState, progressTracker, itemState, this.npcState,
            decoratorState, settings);
    sharedState = new HandlerSet();
    platformInfo = createPlatformInfo(settings);
    // Built before rewardState, which takes its player updater.
    uiCoordinator = new UpdateCycle(this, settings);
    rewardState =
        new AbilityManager(this.itemState, uiCoordinator.getPlayerUpdater(),
            this.npcState.getEffectRegistry(), ephemeralStore, platformInfo, settings);
    menuState = new StartingItemsLoader(this);
    questState = new ItemDiscovery(this.databaseState, settings);
    remoteSync = createRemoteSync(settings);
    clock = new DigitalClock(globalStore, sharedState.getModeProfile(), settings);

    // loadGameFrom initialises and starts listeners in this order.
    startupOrder = new ArrayList<>();
    startupOrder.add(profileState);

    startupOrder.add(accountState);
    startupOrder.add(playerState);
    startupOrder.add(ephemeralStore);
    startupOrder.add(assetCache);

    startupOrder.add(globalStore);
    startupOrder.add(platformInfo);
    startupOrder.add(screenState);
    startupOrder.add(decoratorState);
    startupOrder.add(achievementState);
    startupOrder.add(itemState);
    startupOrder.add(this.npcState);
    startupOrder.add(rewardState);
    startupOrder.add(effectState);
    startupOrder.add(aiState);
    startupOrder.add(sessionBridge);
    startupOrder.add(questState);
    startupOrder.add(ephemeraState);

    startupOrder.add(prefsState);

    startupOrder.add(worldState);

    startupOrder.add(this.leaderboardManager);
    startupOrder.add(chatState);

    // Saves run in this order, which is its own sequence rather than the reverse of startupOrder.
    // profileState is first up and last down.
    shutdownOrder = new ArrayList<>();
    shutdownOrder.add(ephemeraState);
    shutdownOrder.add(aiState);
    shutdownOrder.add(effectState);
    shutdownOrder.add(sessionBridge);
    shutdownOrder.add(chatState);
    shutdownOrder.add(achievementState);
    shutdownOrder.add(this.npcState);
    shutdownOrder.add(itemState);
    shutdownOrder.add(rewardState);
    shutdownOrder.add(questState);
    shutdownOrder.add(playerState);
    shutdownOrder.add(assetCache);
    shutdownOrder.add(this.leaderboardManager);
    shutdownOrder.add(ephemeralStore);
    shutdownOrder.add(globalStore);
    shutdownOrder.add(platformInfo);
    shutdownOrder.add(decoratorState);

    shutdownOrder.add(prefsState);

    shutdownOrder.add(worldState);
    shutdownOrder.add(screenState);
    shutdownOrder.add(accountState);
    shutdownOrder.add(profileState);

    // Compares counts only and just logs. Lists of equal size but different members pass.
    if (startupOrder.size() != shutdownOrder.size()) {
      Log2.errorWith(
          "*** Startup and Shutdown order sizes don't match. Start: " + startupOrder.size()
              + " Shutdown: " + shutdownOrder.size(), this);
    }
  }

  public IntroState getPageState() {
    return pageState;
  }

  public ItemState getAchievementState() {
    return achievementState;
  }

  public GameServices getLibraryLoader() {
    return libraryLoader;
  }

  public CacheState getTutorialState() {
    return tutorialState;
  }

  public LeaderboardManager getLeaderboardManager() {
    return leaderboardManager;
  }

  public LogState getProfileState() {
    return profileState;
  }

  public MenuManager getChatState() {
    return chatState;
  }

  public NpcCache getNpcState() {
    return npcState;
  }

  public PathFinder getPurchaseState() {
    return purchaseState;
  }

  public PlayerSave getItemState() {
    return itemState;
  }

  public WorldRandom getGameSettings() {
    return gameSettings;
  }

  public ProgramBase<U> getRemoteSync() {
    return remoteSync;
  }

  public ResourceLoader getContentRegistry() {
    return contentRegistry;
  }

  public StatTracker getPlayerState() {
    return playerState;
  }

  public GraphicsSettings getAccountState() {
    return accountState;
  }

  public StartingItemsLoader getMenuState() {
    return menuState;
  }

  public TurnState getEphemeralStore() {
    return ephemeralStore;
  }

  public TriggerDispatcher getSessionBridge() {
    return sessionBridge;
  }

  public UpdateCycle getUiCoordinator() {
    return uiCoordinator;
  }

  public CameraController<U> getGlobalStore() {
    return globalStore;
  }

  public DigitalClock getClock() {
    return clock;
  }

  public BiomeDatabase getScreenState() {
    return screenState;
  }

  public void loadGame(SaveSlot saveSlot) {
    loadGameFrom(saveSlot, false);
  }

  public void loadGameFrom(SaveSlot saveSlot, boolean isLoad) {
    worldState.clear();
    // A database failure logs, marks the host dirty and returns before any listener runs.
    try {
      databaseState.loadSlot(saveSlot, isLoad);
    } catch (SQLException ex) {
      Log2.errorWithCause("Failed to load " + saveSlot.name(), this, ex);
      gameHost.markDirty();
      return;
    }

    try {
      // The account database is loaded only when its connection is not already open.
      if (!databaseState.getAccountConnection().isOpen()) {
        databaseState.loadAccount();
      } else {
        Log2.infoWith("Skipping account factory setup, already connected", this);
      }
    } catch (SQLException ex) {
      Log2.errorWithCause("Failed to reload account database", this, ex);
      gameHost.markDirty();
      return;
    }

    // Every listener finishes onInit before any gets onStart.
    for (SessionListener it : startupOrder) {
      it.onInit(this);
    }

    for (SessionListener it : startupOrder) {
      it.onStart(this);
    }

    uiCoordinator.scheduleTurnEnd();

    // The mode changes only after all listeners have started.
    getGameHost().changeMode(this, GameState.SAVE_SLOT_LOADING);
  }

  /**
   * Switches mode before saving. All onPreSave calls finish before any onSave. Saving happens only
   * when the slot database is open, and the slot is removed afterwards either way.
   */
  public void unloadGame(SaveSlot saveSlot) {
    getGameHost().changeMode(this, GameState.SAVE_SLOT_LOADING);
    worldState.clear();

    for (SessionListener it : shutdownOrder) {
      it.onPreSave(this);
    }

    // A transaction brackets the saves. Each onSave is traced through saveStore with the
    // listener's name.
    if (databaseState.isSlotOpen()) {
      databaseState.beginTransaction();

      for (SessionListener it : shutdownOrder) {
        String context = saveStore.startTimer();
        it.onSave(this);
        saveStore.stopTimer(context, this, "shutdown of " + it);
      }

      databaseState.commitTransaction();
    }

    // Runs even when saving was skipped.
    databaseState.closeSlot();
    databaseState.deleteSlot(saveSlot);
  }

  /**
   * Saves only during GAME_PLAY. In other modes lastSaveTime stays put, so autoSave retries on its
   * next call. There is no onPreSave pass here.
   */
  public void saveGame() {
    if (GameState.GAME_PLAY != gameHost.getMode()) {
      Log2.infoWith("Skipping save game - not in game play: " + gameHost.getMode(), this);
      return;
    }

    // The saves are wrapped in a transaction only when the database reports none open.
    boolean isStopped = !databaseState.isInTransaction();
    if (isStopped) {
      databaseState.beginTransaction();
    }

    for (int i = 0; i < shutdownOrder.size(); i++) {
      shutdownOrder.get(i).onSave(this);
    }

    if (isStopped) {
      databaseState.commitTransaction();
    }

    // Updated only after every onSave returns. An exception leaves the previous time.
    lastSaveTime = getEphemeralStore().getTimeMillis();
  }

  /**
   * Called from the constructor before any subclass field initialiser has run. The same is true of
   * createDatabaseState, createRemoteSync, createEffectState and createProgressTracker.
   */
  protected abstract AmbientSoundController createPlatformInfo(GameSettings settings);

  /**
   * Saves once ephemeral time reaches lastSaveTime plus the interval. With a 60000 ms interval and
   * a last save at 120000, nothing happens until 180000. lastSaveTime starts at 0, so the first
   * auto save waits one full interval.
   */
  public void autoSave() {
    if (getEphemeralStore().getTimeMillis() < lastSaveTime + autoSaveIntervalMs) {
      return;
    }

    Log2.infoWith("auto saving", this);
    saveGame();
  }

  protected BiomeSelector createProgressTracker(WorldRandom gameSettings,
      GameServices libraryLoader) {
    return new BiomeSelector(gameSettings, libraryLoader);
  }

  /**
   * Sets SHUTDOWN mode first. Saves only when the slot database is both open and loaded; otherwise
   * only platformInfo gets onPreSave. Both databases are closed in both cases.
   */
  public void shutdown2() {
    getGameHost().changeMode(this, GameState.SHUTDOWN);

    if (databaseState.isSlotOpen() && databaseState.isLoaded()) {
      for (SessionListener it : shutdownOrder) {
        it.onPreSave(this);
      }

      databaseState.beginTransaction();

      for (SessionListener it : shutdownOrder) {
        String context = saveStore.startTimer();
        it.onSave(this);
        saveStore.stopTimer(context, this, "shutdown of " + it);
      }

      databaseState.commitTransaction();
    } else {
      platformInfo.onPreSave(this);
      Log2.warnWith("Database state not connected on shutdown(), can't save current game state",
          this);
    }

    databaseState.closeSlot();
    databaseState.closeAccount();
  }

  protected abstract SceneStore createDatabaseState(GameSettings setting);

  /**
   * Default factory. An IOException here is logged by the constructor, leaving effectState null.
   */
  protected EventController createEffectState( // @formatter:off
                                             GameServices libraryLoader, SceneStore databaseState, WorldRandom gameSettings,
                                             boolean isVerboseLoading, GameSettings settings)
                                             throws IOException { // @formatter:on
    return new EventController(libraryLoader, databaseState, gameSettings, isVerboseLoading,
        settings);
  }

  protected abstract ProgramBase<U> createRemoteSync(GameSettings setting);

  public AbilityManager getRewardState() {
    return rewardState;
  }

  public AiState getAiState() {
    return aiState;
  }

  public abstract EventHandler getCurrencyTable();

  public AmbientSoundController getPlatformInfo() {
    return platformInfo;
  }

  public abstract long getSessionTimeMs();

  public BackgroundLayer getCursorState() {
    return cursorState;
  }

  public BiomeSelector getProgressTracker() {
    return progressTracker;
  }

  public HandlerSet getSharedState() {
    return sharedState;
  }

  public AvatarAppearance getAssetCache() {
    return assetCache;
  }

  public CreditsScroll getResourceState() {
    return resourceState;
  }

  public SceneStore getDatabaseState() {
    return databaseState;
  }

  public GameDebugger getSaveStore() {
    return saveStore;
  }

  public DecorationCache getDecoratorState() {
    return decoratorState;
  }

  public abstract SessionCallback createSessionScope();

  public StateCache getPrefsState() {
    return prefsState;
  }

  public ModeState getGameHost() {
    return gameHost;
  }

  public EphemeraManager getEphemeraState() {
    return ephemeraState;
  }

  public EventController getEffectState() {
    return effectState;
  }

  public GenerationState getWorldState() {
    return worldState;
  }

  public RenderApi<U> getContentSource() {
    return contentSource;
  }

  public ItemDiscovery getQuestState() {
    return questState;
  }
}

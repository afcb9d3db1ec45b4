/*
 * Builds and owns the subsystems of one game session, then drives them through loading, saving and
 * shutdown. The constructor creates each component in dependency order. When a loading component
 * fails, it logs the error, marks the mode state dirty and goes on, leaving that field null. It
 * then records two fixed lists of SessionListener: one for onInit and onStart when a slot loads,
 * and one for onPreSave and onSave when the game is saved, unloaded or shut down. Saves go through
 * the SceneStore inside a transaction, and autoSave spaces them by a configured interval measured
 * on the TurnState clock. Subclasses supply platform pieces through abstract factories called
 * during construction.
 */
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
 * U is the render-side type shared by the RenderApi, CameraController and ProgramBase held here.
 */
public abstract class GameSession2<U> {

  // Configuration
  private long lastSaveTime = 0;
  /**
   * Minimum gap, in TurnState milliseconds, between the last saveGame and the next autoSave. It is
   * compared with lastSaveTime, which starts at 0 and is set only by saveGame.
   */
  private final long autoSaveIntervalMs;
  private final GameDebugger gameDebugger;

  // Core
  private final ResourceLoader resourceLoader;
  private final RenderApi<U> renderApi;
  private final ModeState modeState;
  private final IntroState introState;

  // Manager
  private final GenerationState worldState;
  private final CreditsScroll creditsScroll;
  private final AiState aiState;
  private final SceneStore databaseState;
  private final DecorationCache decoratorState;
  private final EphemeraManager ephemeraState;
  private final EventController eventController;
  private final HandlerSet handlerSet;
  private final ItemDiscovery itemDiscovery;
  private final ItemState itemState;

  // Entity
  private final NpcCache npcState;
  private final PlayerSave playerSave;
  private final StatTracker statTracker;

  // Map
  private final CameraController<U> cameraController;
  private final DigitalClock clock;
  private final BiomeDatabase biomeDatabase;

  // Content
  private final GameServices gameServices;
  private final PathFinder pathFinder;
  private final StartingItemsLoader startingItemsLoader;

  // State
  private final BackgroundLayer backgroundLayer;
  private final AbilityManager abilityManager;
  private final TriggerDispatcher triggerDispatcher;
  private final TurnState turnState;
  private final LogState logState;
  private final WorldRandom worldRandom;
  private final BiomeSelector biomeSelector;
  private final CacheState cacheState;
  private final StateCache stateCache;

  // UI
  private final MenuManager menuManager;
  private final UpdateCycle updateCycle;

  // Remote Program
  private final ProgramBase<U> programBase;
  private final GraphicsSettings graphicsSettings;
  private final LeaderboardManager leaderboardManager;

  // Platform Info
  private final AmbientSoundController ambientSoundController;
  private final AvatarAppearance avatarAppearance;

  // Session Process Orderings
  private final List<SessionListener> startupOrder;
  /**
   * Listeners for onPreSave and onSave, in the order saves must run. It holds the same listeners
   * as startupOrder, which drives onInit and onStart, but in a different order.
   */
  private final List<SessionListener> shutdownOrder;

  /**
   * A component that throws while loading is logged, its field stays null and modeState is marked
   * dirty, so construction still completes; later constructors that take that component are passed
   * null. The overridable factories run here, before any subclass field is set.
   */
  public GameSession2( //@formatter:off
                     ModeState modeState, LeaderboardManager leaderboardManager,
                     ResourceLoader resourceLoader, RenderApi<U> renderApi,
                     GameServices gameServices, GameSettings settings) { //@formatter:on
    final GameSetting GAME_LOG_LEVEL = GameSetting.IS_PRODUCTION_LOGGING;

    boolean isProductionLogging =
        ParseUtil.parseBooleanWithFallback(settings.getString(GAME_LOG_LEVEL),
            GAME_LOG_LEVEL.getDefault());

    autoSaveIntervalMs = settings.getLong(GameSetting.MINIMUM_SAVE_INTERVAL_MS);

    if (isProductionLogging) {
      // The info line is written before the level drops to ERROR, so it still appears.
      Log2.infoWith("Switching to production level logging", this);
      Log2.setLevel(LogLevel.ERROR);
    }

    // Defaults to false and is only passed on to createEffectState.
    boolean isVerboseLoading =
        ParseUtil.parseBooleanOrDefault(settings.getString(GameSetting.IS_VERBOSE_LOADING), false);

    gameDebugger = new GameDebugger(settings);
    this.renderApi = renderApi;
    this.resourceLoader = resourceLoader;
    this.gameServices = gameServices;

    // Throwable is caught, so even an Error from loadConfig lets construction continue. The
    // parameter modeState is used because the field is not assigned until after this block.
    try {
      gameServices.loadConfig(resourceLoader, settings);
    } catch (Throwable ex) {
      Log2.errorWithCause("Failed to load libraries from " + gameServices, this, ex);
      modeState.markDirty();
    }

    graphicsSettings = new GraphicsSettings(gameServices, settings);
    this.modeState = modeState;
    // Must be set before createEffectState, NpcCache and createBiomeSelector, which all read it.
    this.worldRandom = gameServices.getWorldRandom();
    introState = new IntroState(this, settings);
    creditsScroll = new CreditsScroll(gameServices.getStringList(), settings);
    new SavedGameScanner();
    aiState = new AiState();
    SceneStore databaseState = null;

    // The store is assigned before the setServices calls. If one of those calls throws,
    // databaseState keeps the created store, but the stores after the failing call are not given
    // services.
    try {
      databaseState = createDatabaseState(settings);
      databaseState.getDecorators().setServices(gameServices);
      databaseState.getAiGroups().setServices(gameServices);
      databaseState.getEvents().setServices(gameServices);
      databaseState.getItems().setServices(gameServices);
      databaseState.getInventory().setServices(gameServices);
      databaseState.getNpcActivity().setServices(gameServices);
      databaseState.getNpcTypeLocations().setServices(gameServices);
      databaseState.getCharacterEffects().setServices(gameServices);
    } catch (Exception ex) {
      Log2.errorWithCause("Failed to create database state", this, ex);
      modeState.markDirty();
    }

    this.databaseState = databaseState;
    DecorationCache decoratorState = null;

    // On failure decoratorState stays null, and that null is what triggerDispatcher, worldState
    // and pathFinder receive below.
    try {
      decoratorState = new DecorationCache(gameServices, this.databaseState, graphicsSettings);
    } catch (IOException ex) {
      Log2.errorWithCause("Failed to load Decorator state", this, ex);
      modeState.markDirty();
    }

    this.decoratorState = decoratorState;

    EventController eventController = null;
    try {
      eventController =
          createEffectState(gameServices, this.databaseState, worldRandom, isVerboseLoading,
              settings);
    } catch (IOException ex) {
      Log2.errorWithCause("Failed to load effect state", this, ex);
      modeState.markDirty();
    }

    this.eventController = eventController;
    avatarAppearance = new AvatarAppearance(gameServices);
    // statTracker, turnState and logState must be built in this order, since each takes
    // the previous one.
    statTracker = new StatTracker(this.databaseState);
    turnState = new TurnState(this.databaseState, statTracker, settings);
    logState = new LogState(turnState);

    EphemeraManager ephemeraState = null;
    // Needs turnState, so it must follow the TurnState construction above.
    try {
      ephemeraState =
          new EphemeraManager(gameServices, turnState, //
              settings);
    } catch (IOException ex) {
      Log2.errorWithCause("Failed to load ephemera state", this, ex);
      modeState.markDirty();
    }
    this.ephemeraState = ephemeraState;
    cameraController = new CameraController<>(this.renderApi, settings);
    NpcCache npcState = null;
    // Takes this.ephemeraState, so it comes after that block and gets null if the ephemera load
    // failed.
    try {
      npcState =
          new NpcCache(gameServices, this.databaseState, worldRandom, this.ephemeraState,
              settings);
    } catch (IOException ex) {
      Log2.errorWithCause("Failed to load Npc State", this, ex);
      modeState.markDirty();
    }
    this.npcState = npcState;
    this.leaderboardManager = leaderboardManager;
    // Goes through the overridable factory with the same worldRandom that the effect state and NPC
    // cache received.
    biomeSelector = createBiomeSelector(worldRandom, gameServices);
    itemState = new ItemState(gameServices, this.databaseState, graphicsSettings, settings);
    triggerDispatcher = new TriggerDispatcher(decoratorState); // Manual Dependency Injection
    cacheState = new CacheState(settings);
    stateCache = new StateCache(this.databaseState, graphicsSettings);

    // Takes this.npcState, so it follows the NpcCache block.
    playerSave = new PlayerSave(this.databaseState, this.npcState, settings);
    menuManager = new MenuManager(this, gameServices);
    TileProvider tileProvider =
        new TileProvider(this, this.databaseState, settings);
    // Needs tileProvider, biomeSelector and the entity stores, so it comes after them.
    // biomeDatabase, backgroundLayer and pathFinder depend on it in turn.
    worldState =
        new GenerationState(this, gameServices.getMapRegistry(), tileProvider, biomeSelector,
            decoratorState,
            this.npcState, itemState, playerSave, stateCache, settings);

    biomeDatabase = new BiomeDatabase(worldState, settings);
    backgroundLayer = new BackgroundLayer(worldState);
    pathFinder =
        new PathFinder(biomeDatabase, stateCache, biomeSelector, playerSave, this.npcState,
            decoratorState, settings);
    handlerSet = new HandlerSet();
    ambientSoundController = createPlatformInfo(settings);
    // Built before abilityManager, which takes its player updater.
    updateCycle = new UpdateCycle(this, settings);
    // Also reads the effect registry from this.npcState, so it relies on the NPC cache having been
    // built.
    abilityManager =
        new AbilityManager(this.playerSave, updateCycle.getPlayerUpdater(),
            this.npcState.getEffectRegistry(), turnState, ambientSoundController, settings);
    startingItemsLoader = new StartingItemsLoader(this);
    itemDiscovery = new ItemDiscovery(this.databaseState, settings);
    programBase = createProgramBase(settings);
    // Uses the mode profile of handlerSet, which is created a few lines earlier.
    clock = new DigitalClock(cameraController, handlerSet.getModeProfile(), settings);

    startupOrder = new ArrayList<>();
    // Order for onInit and onStart. Logging, settings and player stats come first; the world
    // state, leaderboard manager and menu manager come last.
    startupOrder.add(logState);

    startupOrder.add(graphicsSettings);
    startupOrder.add(statTracker);
    startupOrder.add(turnState);
    startupOrder.add(avatarAppearance);

    startupOrder.add(cameraController);
    startupOrder.add(ambientSoundController);
    startupOrder.add(biomeDatabase);
    startupOrder.add(decoratorState);
    startupOrder.add(itemState);
    startupOrder.add(playerSave);
    startupOrder.add(this.npcState);
    startupOrder.add(abilityManager);
    startupOrder.add(eventController);
    startupOrder.add(aiState);
    startupOrder.add(triggerDispatcher);
    startupOrder.add(itemDiscovery);
    startupOrder.add(ephemeraState);

    startupOrder.add(stateCache);

    startupOrder.add(worldState);

    startupOrder.add(this.leaderboardManager);
    startupOrder.add(menuManager);

    // Saves run in this order, which is its own sequence rather than the reverse of startupOrder.
    // logState is first up and last down.
    shutdownOrder = new ArrayList<>();
    shutdownOrder.add(ephemeraState);
    shutdownOrder.add(aiState);
    shutdownOrder.add(eventController);
    shutdownOrder.add(triggerDispatcher);
    shutdownOrder.add(menuManager);
    shutdownOrder.add(itemState);
    shutdownOrder.add(this.npcState);
    shutdownOrder.add(playerSave);
    shutdownOrder.add(abilityManager);
    shutdownOrder.add(itemDiscovery);
    shutdownOrder.add(statTracker);
    shutdownOrder.add(avatarAppearance);
    shutdownOrder.add(this.leaderboardManager);
    shutdownOrder.add(turnState);
    shutdownOrder.add(cameraController);
    shutdownOrder.add(ambientSoundController);
    shutdownOrder.add(decoratorState);

    shutdownOrder.add(stateCache);

    shutdownOrder.add(worldState);
    shutdownOrder.add(biomeDatabase);
    shutdownOrder.add(graphicsSettings);
    shutdownOrder.add(logState);

    // Only the counts are compared; each list holds 22 entries. A listener left out of one list
    // while another appears twice would still pass. A mismatch is only logged, never thrown.
    if (startupOrder.size() != shutdownOrder.size()) {
      Log2.errorWith(
          "*** Startup and Shutdown order sizes don't match. Start: " + startupOrder.size()
              + " Shutdown: " + shutdownOrder.size(), this);
    }
  }

  public IntroState getIntroState() {
    return introState;
  }

  public ItemState getAchievementState() {
    return itemState;
  }

  public GameServices getGameServices() {
    return gameServices;
  }

  public CacheState getCacheState() {
    return cacheState;
  }

  public LeaderboardManager getLeaderboardManager() {
    return leaderboardManager;
  }

  public LogState getLogState() {
    return logState;
  }

  public MenuManager getChatState() {
    return menuManager;
  }

  /**
   * Null if the NPC cache failed to load during construction.
   */
  public NpcCache getNpcState() {
    return npcState;
  }

  public PathFinder getPurchaseState() {
    return pathFinder;
  }

  public PlayerSave getItemState() {
    return playerSave;
  }

  public WorldRandom getWorldRandom() {
    return worldRandom;
  }

  public ProgramBase<U> getProgramBase() {
    return programBase;
  }

  public ResourceLoader getResourceLoader() {
    return resourceLoader;
  }

  public StatTracker getPlayerState() {
    return statTracker;
  }

  public GraphicsSettings getAccountState() {
    return graphicsSettings;
  }

  public StartingItemsLoader getStartingItemsLoader() {
    return startingItemsLoader;
  }

  public TurnState getEphemeralStore() {
    return turnState;
  }

  public TriggerDispatcher getTriggerDispatcher() {
    return triggerDispatcher;
  }

  public UpdateCycle getUpdateCycle() {
    return updateCycle;
  }

  public CameraController<U> getGlobalStore() {
    return cameraController;
  }

  public DigitalClock getClock() {
    return clock;
  }

  public BiomeDatabase getBiomeDatabase() {
    return biomeDatabase;
  }

  public void loadGame(SaveSlot saveSlot) {
    // Passes false for isLoad; the flag is used only by databaseState.loadSlot.
    loadGameFrom(saveSlot, false);
  }

  public void loadGameFrom(SaveSlot saveSlot, boolean isLoad) {
    // The world is cleared first. A failed slot or account load logs the error, marks modeState
    // dirty and returns before any listener runs.
    worldState.clear();
    try {
      databaseState.loadSlot(saveSlot, isLoad);
    } catch (SQLException ex) {
      Log2.errorWithCause("Failed to load " + saveSlot.name(), this, ex);
      modeState.markDirty();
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
      modeState.markDirty();
      return;
    }

    // Every listener gets onInit before any gets onStart, so in onStart all others are already
    // initialised.
    for (SessionListener it : startupOrder) {
      it.onInit(this);
    }

    for (SessionListener it : startupOrder) {
      it.onStart(this);
    }

    // The turn end is scheduled only after all listeners have started; the mode change comes last.
    updateCycle.scheduleTurnEnd();

    getModeState().changeMode(this, GameState.SAVE_SLOT_LOADING);
  }

  /**
   * Switches mode before saving. All onPreSave calls finish before any onSave. Saving happens only
   * when the slot database is open, and the slot is removed afterwards either way.
   */
  public void unloadGame(SaveSlot saveSlot) {
    getModeState().changeMode(this, GameState.SAVE_SLOT_LOADING);
    // Clearing happens before any onPreSave or onSave, so listeners save after the world has been
    // cleared.
    worldState.clear();

    for (SessionListener it : shutdownOrder) {
      it.onPreSave(this);
    }

    // A transaction brackets the saves. Each onSave is traced through gameDebugger with the
    // listener's name.
    if (databaseState.isSlotOpen()) {
      databaseState.beginTransaction();

      for (SessionListener it : shutdownOrder) {
        String context = gameDebugger.startTimer();
        it.onSave(this);
        gameDebugger.stopTimer(context, this, "shutdown of " + it);
      }

      databaseState.commitTransaction();
    }

    databaseState.closeSlot();
    databaseState.deleteSlot(saveSlot);
  }

  public void saveGame() {
    // Outside GAME_PLAY nothing is saved and lastSaveTime is left unchanged, so autoSave tries
    // again on every later call until play resumes.
    if (GameState.GAME_PLAY != modeState.getMode()) {
      Log2.infoWith("Skipping save game - not in game play: " + modeState.getMode(), this);
      return;
    }

    // The saves are wrapped in a transaction only when the database reports none open.
    boolean isStopped = !databaseState.isInTransaction();
    if (isStopped) {
      databaseState.beginTransaction();
    }

    // Only onSave runs here. Unlike unloadGame and shutdown, there is no onPreSave pass and no
    // timing.
    for (int i = 0; i < shutdownOrder.size(); i++) {
      shutdownOrder.get(i).onSave(this);
    }

    // A transaction that the caller already opened is not committed here; it stays with the
    // caller.
    if (isStopped) {
      databaseState.commitTransaction();
    }

    // Taken from the TurnState clock, the same clock autoSave compares against.
    lastSaveTime = getEphemeralStore().getTimeMillis();
  }

  /**
   * Called from the constructor before any subclass field initialiser has run. The same is true of
   * createDatabaseState, createProgramBase, createEffectState and createBiomeSelector.
   */
  protected abstract AmbientSoundController createPlatformInfo(GameSettings settings);

  public void autoSave() {
    // Example: with lastSaveTime 120000 and an interval of 60000, each call returns early until
    // the clock reaches 180000, then saveGame runs.
    if (getEphemeralStore().getTimeMillis() < lastSaveTime + autoSaveIntervalMs) {
      return;
    }

    Log2.infoWith("auto saving", this);
    saveGame();
  }

  /**
   * Default selector over the shared worldRandom; the result feeds GenerationState and PathFinder
   * as well as getBiomeSelector.
   */
  protected BiomeSelector createBiomeSelector(WorldRandom worldRandom,
      GameServices gameServices) {
    return new BiomeSelector(worldRandom, gameServices);
  }

  /**
   * Sets SHUTDOWN mode first. Saves only when the slot database is both open and loaded; otherwise
   * only ambientSoundController gets onPreSave. Both databases are closed in both cases.
   */
  public void shutdown() {
    getModeState().changeMode(this, GameState.SHUTDOWN);

    // Unlike unloadGame, the onPreSave pass is inside this check, and isLoaded is required as well
    // as an open slot.
    if (databaseState.isSlotOpen() && databaseState.isLoaded()) {
      for (SessionListener it : shutdownOrder) {
        it.onPreSave(this);
      }

      databaseState.beginTransaction();

      for (SessionListener it : shutdownOrder) {
        String context = gameDebugger.startTimer();
        it.onSave(this);
        gameDebugger.stopTimer(context, this, "shutdown of " + it);
      }

      databaseState.commitTransaction();
    } else {
      ambientSoundController.onPreSave(this);
      Log2.warnWith("Database state not connected on shutdown(), can't save current game state",
          this);
    }

    // Both close calls run whether or not a save happened; loadGameFrom reopens the account only
    // when its connection is not open.
    databaseState.closeSlot();
    databaseState.closeAccount();
  }

  /**
   * Any Exception thrown here is caught by the constructor, leaving databaseState null and the
   * mode state dirty.
   */
  protected abstract SceneStore createDatabaseState(GameSettings setting);

  /**
   * Default factory. An IOException here is logged by the constructor, leaving eventController null.
   */
  protected EventController createEffectState( // @formatter:off
                                             GameServices gameServices, SceneStore databaseState, WorldRandom worldRandom,
                                             boolean isVerboseLoading, GameSettings settings)
                                             throws IOException { // @formatter:on
    return new EventController(gameServices, databaseState, worldRandom, isVerboseLoading,
        settings);
  }

  /**
   * Called without a try block near the end of construction, so an exception from it propagates
   * out of the constructor.
   */
  protected abstract ProgramBase<U> createProgramBase(GameSettings setting);

  public AbilityManager getRewardState() {
    return abilityManager;
  }

  public AiState getAiState() {
    return aiState;
  }

  public abstract EventHandler getEventHandler();

  public AmbientSoundController getPlatformInfo() {
    return ambientSoundController;
  }

  public abstract long getSessionTimeMs();

  public BackgroundLayer getBackgroundLayer() {
    return backgroundLayer;
  }

  public BiomeSelector getBiomeSelector() {
    return biomeSelector;
  }

  public HandlerSet getSharedState() {
    return handlerSet;
  }

  public AvatarAppearance getAssetCache() {
    return avatarAppearance;
  }

  public CreditsScroll getResourceState() {
    return creditsScroll;
  }

  /**
   * Null if createDatabaseState threw during construction.
   */
  public SceneStore getDatabaseState() {
    return databaseState;
  }

  public GameDebugger getGameDebugger() {
    return gameDebugger;
  }

  /**
   * Null if the DecorationCache failed to load during construction.
   */
  public DecorationCache getDecoratorState() {
    return decoratorState;
  }

  public abstract SessionCallback createSessionScope();

  public StateCache getPrefsState() {
    return stateCache;
  }

  public ModeState getModeState() {
    return modeState;
  }

  /**
   * Null if the EphemeraManager failed to load during construction.
   */
  public EphemeraManager getEphemeraState() {
    return ephemeraState;
  }

  /**
   * Null if createEffectState threw an IOException during construction.
   */
  public EventController getEffectState() {
    return eventController;
  }

  public GenerationState getWorldState() {
    return worldState;
  }

  public RenderApi<U> getRenderApi() {
    return renderApi;
  }

  public ItemDiscovery getQuestState() {
    return itemDiscovery;
  }
}

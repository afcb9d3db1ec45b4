/*
 * Drives one game session through its modes. The constructor reads frame timing and per-stage
 * loading counts from settings once, and each tick method advances a different subset of the
 * session's sub-states. transitionFromLaunch chooses between loading a save directly and playing
 * the intro. completeSaveSlotLoad pumps world generation until its queue and scheduler drain, then
 * places the player, camera and NPCs and saves. setGame stores the session under a lock, but the
 * tick, reshape and load methods read the field directly, so setGame must run before any of them.
 */
package app.engine;

import app.config.GameSetting;
import app.config.GameSettings;
import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileStage;
import app.state.ModeState;
import app.storage.paths.SaveSlot;
import app.util.Marker;
import app.util.log.Log2;
import app.util2.ParseUtil;

import java.util.List;

/**
 * Collection of game engine functions in a state machine flow with rules and handlers to resolve changes in game state.
 */
public abstract class GameEngine<U, T extends GameSession2<U>> {

    /**
     * The session every tick acts on; null until setGame runs.
     */
    private T game;

    /**
     * Monitor used only by getGame and setGame; no other method here synchronizes on it.
     */
    private final Marker lock = new Marker();
    protected final GameSettings settings;
    protected final long skipDrawDelayMs;
    protected final int frameRate;
    protected final long frameDurationMs;
    /**
     * Number of world updates completeSaveSlotLoad runs per tick while the job scheduler is in the
     * matching generation stage; any other stage gets one.
     */
    protected final int stage1Updates;
    protected final int stage2Updates;
    protected final int stage3Updates;
    protected final int stage4Updates;
    /**
     * When true, completeSaveSlotLoad times each batch of world updates through the game debugger.
     */
    protected final boolean verboseLoading;

    /**
     * Created empty for each engine. reshapeView and completeSaveSlotLoad read its mode, and
     * completeSaveSlotLoad moves it to GAME_PLAY.
     */
    protected final ModeState stateMachine;

    public GameEngine(final GameSettings settings) {

        this.settings = settings;

        Log2.infoWith("** Creating Engine for : "  + settings.getPlatform(), this);

        this.skipDrawDelayMs = settings.getDelayToSkipDrawMs();
        this.frameRate = settings.getTargetFps();
        // Integer division, so the target fps must be nonzero and the result is truncated: 60 fps
        // gives 1000 / 60 = 16 ms, not 16.67.
        this.frameDurationMs = 1000 / frameRate;
        // Each stage count is parsed from its stored string, with that setting's own default
        // passed as the fallback value.
        this.stage1Updates = ParseUtil.parseIntWithFallback(settings.getString(GameSetting.MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_1), GameSetting.MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_1.getDefault());
        this.stage2Updates = ParseUtil.parseIntWithFallback(settings.getString(GameSetting.MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_2), GameSetting.MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_2.getDefault());
        this.stage3Updates = ParseUtil.parseIntWithFallback(settings.getString(GameSetting.MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_3), GameSetting.MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_3.getDefault());
        this.stage4Updates = ParseUtil.parseIntWithFallback(settings.getString(GameSetting.MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_4), GameSetting.MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_4.getDefault());
        this.verboseLoading = ParseUtil.parseBooleanWithFallback(settings.getString(GameSetting.IS_VERBOSE_LOADING), GameSetting.IS_VERBOSE_LOADING.getDefault());
        this.stateMachine = new ModeState();
    }

    public ModeState getStateMachine() {
        return this.stateMachine;
    }

    /**
     * Reads under the same lock that setGame writes under.
     */
    protected T getGame() {
        synchronized (this.lock) {
            return this.game;
        }
    }

    /**
     * Calls into game without taking the lock, so setGame must have run. The menus are rebuilt for
     * the new size, and while in the outside-game menu that menu's activate command reruns too.
     */
    protected void reshapeView(final U context, final int width, final int height) {
        Log2.infoWith("View Reshape " +  + width + "x" + height, this);
        this.game.getProgramBase().updateView(this.game, context, width, height);
        this.game.getGlobalStore().resize(width, height);
        this.game.getChatState().loadMenus();
        if (GameState.OUTSIDE_GAME_MENU == this.getStateMachine().getMode()) {
            Log2.info("*** Re-run outside game menu setup from view reshape");
            // Looks up the activate transition for the menu; if there is no transition, or the
            // effect state has no GUID for it, the rerun is skipped without logging.
            final var menuTransition = StateTransition.findTransition(GameState.OUTSIDE_GAME_MENU, true);
            if (menuTransition != null) {
                final String menuCmd = this.game.getEffectState().getGuidFor(menuTransition);
                if (menuCmd != null) {
                    // Runs the menu command with no tile arguments, stamped with the global
                    // store's current timestamp.
                    this.game.getEffectState().runTileEffect(this.game, menuCmd, null, null, this.game.getGlobalStore().getTimestamp());
                }
            }
        }
    }

    protected void setGame(final T game) {
        synchronized (this.lock) {
            this.game = game;
        }
    }

    /**
     * Full in-game tick: resources, chat, playback, effects and background each advance by the
     * same elapsed duration, in this order.
     */
    protected void updateGame(final long durationSinceLastUpdate) {
        this.game.getResourceState().advance(durationSinceLastUpdate);
        this.game.getChatState().update(durationSinceLastUpdate);
        this.game.getPlatformInfo().updatePlayback(this.game);
        this.game.getEffectState().update(this.game, durationSinceLastUpdate);
        this.game.getBackgroundLayer().update(this.game, durationSinceLastUpdate);
    }

    protected void tickSimulation(final long durationSinceLastUpdate) {
        // Only the update cycle advances here; none of the sub-states that updateGame touches are
        // updated.
        this.game.getUpdateCycle().update(durationSinceLastUpdate);
    }

    protected void transitionFromLaunch() {
        // Boolean.valueOf gives true only for the string "true" in any letter case; any other
        // value, including null, starts the intro.
        if (Boolean.valueOf(this.settings.getStringOrDefault(GameSetting.LAUNCH_GAME_DIRECTLY))) {
            // Direct launch always loads SAVE_ONE; this path never reaches another slot.
            this.game.loadGame(SaveSlot.SAVE_ONE);
            this.game.getModeState().changeMode(this.game, GameState.SAVE_SLOT_LOADING);
        } else {
            this.game.getModeState().changeMode(this.game, GameState.INTRO_PLAY);
        }
    }

    /**
     * Menu tick: it advances the intro instead of resources and background, and never touches the
     * world.
     */
    protected void tickMenu(final long durationSinceLastUpdate) {
        this.game.getIntroState().advance(durationSinceLastUpdate);
        this.game.getPlatformInfo().updatePlayback(this.game);
        this.game.getChatState().update(durationSinceLastUpdate);
        this.game.getEffectState().update(this.game, durationSinceLastUpdate);
    }

    /**
     * Same sub-states as updateGame except the resource advance.
     */
    protected void tickIdle(final long durationSinceLastUpdate) {
        this.game.getPlatformInfo().updatePlayback(this.game);
        this.game.getChatState().update(durationSinceLastUpdate);
        this.game.getEffectState().update(this.game, durationSinceLastUpdate);
        this.game.getBackgroundLayer().update(this.game, durationSinceLastUpdate);
    }

    //Runs world updates each interval until loading is complete, then switches to game play
    protected void completeSaveSlotLoad(final long durationSinceLastUpdate) {

        // The timer is started only for verbose progress logging below.
        String timerKey = null;
        if (this.verboseLoading) {
            timerKey = this.game.getGameDebugger().startTimer();
        }

        // A null stage is mapped to EMPTY because a switch on a null enum throws
        // NullPointerException.
        TileStage stage = this.game.getWorldState().getJobScheduler().getCurrentStage();
        if (stage == null) {
            stage = TileStage.EMPTY;
        }
        // EMPTY, and any stage without a case, keeps one update per tick. With stage2Updates set
        // to 5, for example, STAGE_TWO_SET_SIZE updates the world five times in one tick, and each
        // call gets the full elapsed duration.
        int multiUpdates = 1;
        switch (stage) {
            case STAGE_ONE_RANDOM_DOTS:
                multiUpdates = this.stage1Updates;
                break;
            case STAGE_TWO_SET_SIZE:
                multiUpdates = this.stage2Updates;
                break;
            case STAGE_THREE_CONNECT_BIOMES:
                multiUpdates = this.stage3Updates;
                break;
            case STAGE_FOUR_GENERATE_BIOMES:
                multiUpdates = this.stage4Updates;
                break;
        }
        // A configured count of zero or below skips world updates for that stage.
        for (int i=0; i < multiUpdates; i++) {
            this.game.getWorldState().update(this.game, durationSinceLastUpdate);
        }
        if (this.verboseLoading) {
            this.game.getGameDebugger().stopTimer(timerKey, this, "save slot loading multi-update cycle");
        }

        // Loading counts as done only when the world queue is empty and the scheduler is idle,
        // checked after this tick's updates.
        final boolean loadingComplete = this.game.getWorldState().isQueueEmpty()
                && this.game.getWorldState().getJobScheduler().isIdle();

        // Playback, chat and effects keep running on every loading tick, whether or not loading
        // has finished.
        this.game.getPlatformInfo().updatePlayback(this.game);
        this.game.getChatState().update(durationSinceLastUpdate);
        this.game.getEffectState().update(this.game, durationSinceLastUpdate);

        // The mode check limits finalisation to ticks where the machine still reports
        // SAVE_SLOT_LOADING.
        if (loadingComplete && GameState.SAVE_SLOT_LOADING == this.stateMachine.getMode()) {

            // Database cleanup and the props take happen before the mode switch. The save is
            // written only after player, camera, starting items and NPCs are set.
            this.game.getDatabaseState().runCleanup();

            this.game.getSharedState().getProps().take();

            this.stateMachine.changeMode(this.game, GameState.GAME_PLAY);

            // Starts as the loaded location and is replaced only when a new game finds a spawn
            // tile.
            Tile playerTile = this.game.getItemState().getPlayerEntity().getLocation();

            Log2.infoWith("Loading is complete. Player currently at : " + playerTile + " @ " + this.game.getItemState().getPlayerEntity().getCreatedAt(), this);
            // New games take their start chunk from the tutorial or the normal settings; that z
            // value also becomes the player's layer and the view depth.
            if (this.game.getQuestState().getNewGame()) {
                GridPoint startGp = null;
                long startGpZ;
                if (this.game.getQuestState().isTutorial()) {
                    startGp = GridPoint.of(
                            this.settings.getLong(GameSetting.PLAYER_TUTORIAL_X),
                            this.settings.getLong(GameSetting.PLAYER_TUTORIAL_Y),
                            startGpZ = this.settings.getLong(GameSetting.PLAYER_TUTORIAL_Z));
                } else {
                    startGp = GridPoint.of(
                            this.settings.getLong(GameSetting.PLAYER_START_X),
                            this.settings.getLong(GameSetting.PLAYER_START_Y),
                            startGpZ = this.settings.getLong(GameSetting.PLAYER_START_Z));
                }

                // Missing decorators or spawn tiles only log an error; the player then keeps the
                // loaded tile and layer.
                final DecoratorStore startDecorators = this.game.getDecoratorState().getStore(startGp);
                if (startDecorators == null) {
                    Log2.errorWith("*** Unable to find decorators in starting chunk, may fail player start placement: " + startGp, this);
                } else {
                    final List<Tile> playerPositions = startDecorators.getPlayerSpawnTiles();
                    if ((playerPositions == null) || playerPositions.isEmpty()) {
                        Log2.errorWith("*** No player spawn tiles found in starting chunk, may fail player start placement: " + startGp, this);
                    } else {
                        // nextInt(size) gives an index from 0 to size - 1; with three spawn tiles,
                        // the index is 0, 1 or 2.
                        Tile pickedSpawn = playerPositions.get(this.game.getWorldRandom().getGameRandom().nextInt(playerPositions.size()));
                        //Chunk position (64 tiles per chunk) plus the spawn tile inside it
                        playerTile = Tile.of(startGp.getX() * 64L + pickedSpawn.getX(), startGp.getY() * 64L + pickedSpawn.getY());
                        this.game.getItemState().getPlayerEntity().setLocation(playerTile); //Move player to spawn point
                        this.game.getItemState().getPlayerEntity().setCreatedAt(startGpZ); //Move player to spawn layer
                        this.game.getGlobalStore().setDepth(startGpZ); //Move viewer to starting z level
                        Log2.infoWith("New Game Setup: Moved player to spawn tile at : " + playerTile + " @ " + startGpZ, this);
                    }
                }
                // startGp is assigned in both branches, so this runs for every new game, even when
                // placement failed.
                startGp.recycle();
            }

            long playerZ = this.game.getItemState().getPlayerEntity().getCreatedAt();
            // Passes the final tile and layer as both the previous and the current position.
            this.game.getWorldState().updatePlayerPosition(playerTile, playerTile, playerZ, playerZ);

            final double pX = this.game.getItemState().getPlayerEntity().getCenterX();
            final double pY = this.game.getItemState().getPlayerEntity().getCenterY();
            Log2.infoWith("Setting view center to " + pX + "," + pY + " @ " + playerZ, this);
            // Panning and zoom are stopped, and the camera keeps its current z while its x and y
            // move to the player's centre.
            this.game.getGlobalStore().stopPanning();
            this.game.getGlobalStore().stopZoom();
            this.game.getGlobalStore().updatePlayerBounds(pX, pY);
            this.game.getGlobalStore().setPosition(pX, pY, this.game.getGlobalStore().getCameraZ());
            this.game.getStartingItemsLoader().load();

            // The player is revived and active NPCs are refreshed before the NPCs of the player's
            // chunk are activated.
            this.game.getUpdateCycle().getPlayerUpdater().revive();
            this.game.getUpdateCycle().getNpcUpdater().updateActiveNpcs(this.game);

            // Uses the location read after any spawn move, so a new game activates NPCs around its
            // spawn chunk.
            final GridPoint gp = GridPoint.fromPosition(this.game.getItemState().getPlayerEntity().getLocation(), playerZ);
            this.game.getUpdateCycle().getNpcUpdater().activateChunkNpcs(gp);
            gp.recycle();

            this.game.getPlatformInfo().refreshNearby(this.game.getItemState().getPlayerEntity().getLocation(), this.game.getItemState().getPlayerEntity().getCreatedAt());

            // The save runs last, so it captures the spawn placement and whatever the starting
            // items loader added.
            this.game.saveGame();
        }
    }
}

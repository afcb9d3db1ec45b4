/*
 * Tracks timed tile events, the screen fade, the play mode, the menu popup and the excluded tile
 * keys for one game session, and saves and restores that state. Events enter through
 * scheduleEventEx into a pending list. On the next update or save, enqueuePending starts them and
 * moves them into the queued or running list, where they stay until they are no longer active and
 * are ended. Repeating events also hold an id in blockingGuids until they end. A fade link first
 * plays its source group, applies the source effects, then plays its target group and applies the
 * target effects. onInit rebuilds every list from storage, and onSave writes them back.
 */
package app.state;

import com.brararix.core.effect.TileEffectLibrary;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.SingleTileEffectDefinition;

import app.callback.TriggerListener;
import app.config.GameSetting;
import app.config.GameSettings;
import app.data.schema.event.GameStateKey;
import app.engine.StateTransition;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.Tile;
import app.geometry.TileKey;
import app.item.ItemInstance;
import app.metrics.entry.CharacterStat;
import app.render.color.Color;
import app.services.GameServices;
import app.tile.effect.EffectGroup;
import app.tile.effect.EffectLink;
import app.tile.effect.TileEvent;
import app.tile.effect.TileEventContext;
import app.tile.effect.TileEventInstance;
import app.tile.effect.TileEventRegistry;
import app.util.log.Log2;
import app.util2.KeyValue;
import app.vision.Vision;
import game.projectile.config.ProjectileRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives session lifecycle calls through SessionListener, so update runs each frame and onInit,
 * onPreSave and onSave frame a load or save. Callers schedule events, start fades and switch modes
 * through the public methods.
 */
public class EventController implements SessionListener, TriggerListener {
    private boolean enabled;
    private GamePlayMode mode;
    /**
     * The mode used when storage holds no saved mode; it is read once from settings in the
     * constructor.
     */
    private final GamePlayMode defaultMode;

    private final GameServices context;
    private final SceneStore gameStorage;

    private final String attackPowerDropEventGuid;
    private final String bossTokenDropEventGuid;

    /**
     * Event contexts scheduled since the last update, drained in insertion order by
     * enqueuePending.
     */
    private final List<TileEventContext> pendingEvents;
    /**
     * Started events with no duration, and loaded events whose turn limit is zero or more; they
     * are checked and ended by pruneRunningEvents.
     */
    private final List<TileEventInstance> runningEvents;
    /**
     * Started events with a positive duration, and loaded events with a negative turn limit; they
     * are checked and ended on every update.
     */
    private final List<TileEventInstance> queuedEvents;
    /**
     * Ids of repeating events that are still in progress; while the set is non-empty,
     * hasBlockingEvents reports true.
     */
    private final Set<String> blockingGuids;
    /**
     * Tile keys kept out of play, persisted through the storage's getOnFire source.
     */
    private final Set<TileKey> excludedItems;

    /**
     * Declared volatile, so a write from one thread is seen by reads on another thread.
     */
    private volatile boolean fadeActive;
    private boolean fadeReversed;
    private long fadeStartTime, fadeEndTime;
    private Color fadeStart, fadeEnd;
    private final Color defaultFade;
    /**
     * The link whose fade is playing; it is kept between the source and target phases and is what
     * onSave persists.
     */
    private EffectLink pendingFade;
    private AttackType attackType;
    private Runnable onFadeComplete;

    private String menuPopupGuid;

    private TileEvent pendingEvent;
    private ItemInstance selectedItem;
    private boolean specialAttack;
    private final List<Tile> targetTiles;


    /**
     * The worldRandom and restored arguments are accepted but not stored.
     */
    public EventController(GameServices context, SceneStore gameStorage, WorldRandom worldRandom, boolean restored, GameSettings appSettings) {
        this.context = context;
        this.gameStorage = gameStorage;

        this.excludedItems = new HashSet<>();
        this.targetTiles = new ArrayList<>();


        // Starts in NORMAL; onInit replaces this with the saved or default mode.
        this.mode = GamePlayMode.NORMAL;
        final var openMode = GamePlayMode.fromLabel(appSettings.getString(GameSetting.OPEN_GAME_MODE));
        // Falls back to the label of the setting's default when the configured label gives no
        // mode.
        this.defaultMode = (openMode != null) ? openMode : GamePlayMode.fromLabel(GameSetting.OPEN_GAME_MODE.getDefault());

        this.pendingEvents = new ArrayList<>();
        this.runningEvents = new ArrayList<>();
        this.queuedEvents = new ArrayList<>();
        this.blockingGuids = new HashSet<>();

        final var configColor = appSettings.getString(GameSetting.INITIAL_FADE_COLOR);
        final var color = Color.parse(configColor);

        // An unparsable fade colour setting leaves the initial light override black.
        this.defaultFade = (color != null) ? color: Color.BLACK;

        this.attackPowerDropEventGuid = appSettings.getString(GameSetting.ATTACK_POWER_DROP_EVENT);
        this.bossTokenDropEventGuid = appSettings.getString(GameSetting.BOSS_TOKEN_DROP_EVENT);
    }

    /**
     * Advances the active fade from the session clock. Before the end time it sets the light
     * override to a colour between fadeStart and fadeEnd. At or after the end time it sets the
     * final colour and runs the completion callback. Then it either moves a link from its source
     * phase to its target phase, or applies the target effects and drops the link.
     */
    private void updateFade(GameSession2<?> context) {
        if (!this.fadeActive) {
            return;
        }

        final var time = context.getEphemeralStore().getTimeMs();
        final var endTime = this.fadeEndTime;

        // Checking the end first makes sure the exact destination colour is set, rather than a
        // last interpolated step.
        if (time >= endTime) {
            context.getCacheState().getLightState().setOverride(this.fadeEnd);
            this.fadeActive = false;

            final var onFadeComplete = this.onFadeComplete;

            if (onFadeComplete != null) {
                onFadeComplete.run();
            }

            // if a pending event was associated with start AND end of fade.
            final var pendingFade = this.pendingFade;

            if(pendingFade != null) {

                // A reversed fade has just finished the source group. startFade on the same link
                // with reverse false then plays the target group, so the link keeps going rather
                // than ending here.
                if(this.fadeReversed) {

                    // Apply the effects
                    pendingFade.applyToSources(context);

                    this.startFade(this.pendingFade, false);
                } else {
                    pendingFade.applyToTargets(context);
                    // Clearing the link after the target phase stops onSave from storing it again.
                    this.pendingFade = null;
                }
            }

        } else {
            final var startTime = this.fadeStartTime;
            // The fraction of the fade that has elapsed, for example start 1000, end 3000 and time
            // 1500 give (1500 - 1000) / 2000 = 0.25.
            final var interpolation = (float) (time - startTime) / (float) (endTime - startTime);
            final var color = this.fadeStart.lerp(this.fadeEnd, interpolation);

            context.getCacheState().getLightState().setOverride(color);
        }
    }

    /**
     * Starts every scheduled event and sorts each one by its definition's duration. Both update
     * and onSave call it, so events scheduled just before a save are started and saved along with
     * the rest.
     */
    private void enqueuePending(GameSession2<?> context) {
        final var pendingEvents = this.pendingEvents;
        final var queuedEvents = this.queuedEvents;
        final var runningEvents = this.runningEvents;

        while (!pendingEvents.isEmpty()) {
            // Removing from the front keeps the events in the order they were scheduled.
            final var ctx = pendingEvents.remove(0);
            final var event = ctx.getTarget();

            event.start(context);

            if (event.getDefinition().getDuration() > 0) {
                if (ctx.isRepeating()) {
                    // Repeating events with a duration get their limits set to -1 and 1 before
                    // they are queued.
                    event.setLimits(-1, 1L);
                }

                queuedEvents.add(event);
            } else {
                runningEvents.add(event);
            }
        }
    }

    public void onTileChanged(Tile oldTile, Tile newTile, long xx, long yy) {}


    /**
     * Ends and removes the running events that are no longer active.
     */
    public void pruneRunningEvents(GameSession2<?> context, int distance) {
        final var runningEvents = this.runningEvents;

        if (!runningEvents.isEmpty()) {

            for (int i = 0; i < runningEvents.size(); ) {
                final var event = runningEvents.get(i);

                if (!event.isActive(context)) {
                    runningEvents.remove(i);
                    // The event is taken off the list before end runs on it.
                    event.end(context);

                    if (event.isRepeating()) {
                        // A repeating event releases its blocking id only when it ends, which is
                        // what lets hasBlockingEvents return to false.
                        blockingGuids.remove(event.getId());
                    }
                } else {
                    i++;
                }
            }
        }
    }


    @Override
    public void update(GameSession2<?> context, long fps) {
        // The fade is advanced before new events start, so their start calls see this frame's
        // light override.
        updateFade(context);

        // Start the events that were scheduled since the last update.
        enqueuePending(context);

        // This pass walks the queued list. The running list is pruned only through
        // pruneRunningEvents.
        final var runningEvents = this.queuedEvents;

        if (!runningEvents.isEmpty()) {

            for (int i = 0; i < runningEvents.size(); ) {
                final var event = runningEvents.get(i);

                if (!event.isActive(context)) {
                    runningEvents.remove(i);
                    event.end(context);

                    if (event.isRepeating()) {
                        blockingGuids.remove(event.getId());
                    }
                    } else {
                        i++;
                    }
            }
        }
    }


    @Override
    public void onStart(GameSession2<?> context) {
    }


    @Override
    public void onInit(GameSession2<?> context) {
        // Everything is cleared first so that a second load does not keep events, blocking ids or
        // the fade link from an earlier session.
        this.pendingEvents.clear();
        this.queuedEvents.clear();
        this.runningEvents.clear();
        this.excludedItems.clear();
        this.blockingGuids.clear();
        this.pendingFade = null;

        final var gameStorage = this.gameStorage;
        final var powerSource = gameStorage.getEvents();
        final var timerSource = gameStorage.getFadeEvents();

        boolean fadeLoadedFromDb = false;
        final var func = timerSource.get();

        if (func == null) {

            context.getCacheState().getLightState().setOverride(defaultFade);
        } else { // There was a game fade effect saved
            fadeLoadedFromDb = true;
            Log2.infoWith("Loading previous fade event from db", this);
            final var group = func.getSourceGroup();
            final var endTime = group.getEndTicks();
            final var currentTime = context.getEphemeralStore().getTimeMs();

            // If the saved source phase has already ended by the current clock, only the target
            // phase is replayed. In that case the fade counts as loaded only when the target group
            // has effects to apply.
            if(endTime < currentTime) {
                this.startFade(func, false);
                fadeLoadedFromDb = !func.getTargetGroup().getEffectNames().isEmpty();
            } else {
                // Otherwise the source phase is replayed. The fade stops counting as loaded only
                // when neither group carries any effect names.
                this.startFade(func, true);
                if(func.getSourceGroup().getEffectNames().isEmpty() && func.getTargetGroup().getEffectNames().isEmpty()) {
                    fadeLoadedFromDb = false;
                }
            }
        }

        final var events = powerSource.get();
        int count = 0;

        if (events != null) {
            count = events.size();

            Log2.infoWith("Loading " + count + " events from db.", this);

            for (int i = 0; i < count; i++) {
                final var event = events.get(i);
                final var turnLimit = event.getTurnLimit();

                // Loaded events are sorted by turn limit: zero or more goes to running,
                // negative to queued.
                if (turnLimit >= 0) {
                    this.runningEvents.add(event);
                } else {
                    this.queuedEvents.add(event);
                }

                // Blocking ids are not stored, so they are rebuilt here from the repeating flag.
                // This follows the same turn-duration rule as scheduleEventEx.
                if (event.isRepeating()) {
                    final var modeEvent = event.getDefinition();

                    if (modeEvent.getTurnDuration() > 0) {
                        final var errorCause = new Throwable();
                        errorCause.fillInStackTrace();
                        Log2.errorWithCause("*** ATTEMPT TO LOAD A BLOCKING EVENT WITH TURN LIFETIME GREATER THAN 1. " +
                                "THIS WOULD DEAD LOCK (Running event, but not flagging as blocking): "
                                + modeEvent.getKey() + " " + modeEvent.getName(), this, errorCause);
                    } else {
                        this.blockingGuids.add(event.getId());
                    }
                }
            }
        }

        final var stateSource = gameStorage.getStringValues();
        final var gameMode = stateSource.get(GameStateKey.CURRENT_GAME_MODE.getName());
        GamePlayMode loadedMode;

        // Doesn't exist - set to default.
        if (gameMode == null) {
            loadedMode = this.defaultMode;
        } else {
            loadedMode = GamePlayMode.fromLabel(gameMode.getValue());
            // A saved EVENT mode with no events and no fade that has effects to drive it is reset
            // to NORMAL.
            if(GamePlayMode.EVENT == loadedMode && count == 0 && !fadeLoadedFromDb) {
                Log2.errorWith("*** Loaded GamePlayMode.EventMode but no events were loaded " +
                        "- setting to GamePlayMode.Normal instead", this);
                loadedMode = GamePlayMode.NORMAL;
            }
        }

        this.mode = loadedMode;

        // The stored excluded keys are added as they are, without the copy that addExcluded makes.
        final var excluded = gameStorage.getOnFire().get();

        if (excluded != null) {
            this.excludedItems.addAll(excluded);
        }

        final var menuGuid = stateSource.get(GameStateKey.MENU_POPUP_GUID.getName());

        if (menuGuid == null) {
            this.menuPopupGuid = null;
        } else {
            this.menuPopupGuid = menuGuid.getValue();
        }
    }

    @Override
    public void onPreSave(GameSession2<?> context) {
        // Stops the fade from advancing during the save. pendingFade is left set, so onSave still
        // writes the link.
        this.fadeActive = false;
    }


    /**
     * Schedules an event to be started on the next update. The event is not flagged as blocking.
     */
    public void scheduleEvent(GameSession2<?> context, String guid, Tile source, Tile target, long delay) {
        scheduleEventEx(context, guid, source, target, delay, false);
    }


    /**
     * Schedules an event to be started on the next update. If 'repeating' is set and the event has no
     * delay, the event is flagged as blocking until it ends.
     */
    public void scheduleEventEx(GameSession2<?> context, String guid, Tile source, Tile target, long delay, boolean repeating) {
        // A null or empty guid is ignored without logging, while an unknown guid is logged and
        // skipped.
        if (guid != null && !guid.isEmpty()) {
            final var event = this.getEventRegistry().getEvent(guid);

            if (event == null) {
                Log2.errorWith("No event to run with guid '" + guid + "', ignoring", this);
            } else {
                // The instance is built before the blocking check because the blocking set holds
                // the instance id, not the registry guid.
                final var instance = new TileEventInstance(event, source, target, delay, repeating);
                boolean line = false;

                // Only looping events compute the line flag. It is true when Vision reports the
                // line between source and target as not blocked, and false otherwise.
                if (event.isLooping()) {
                    line = !Vision.isLineBlocked(context, source, target);
                }

                if (repeating) {

                    // A repeating event with a positive turn duration is logged and still
                    // scheduled, but its id is not added to the blocking set.
                    if (event.getTurnDuration() > 0) {
                        final var errorCause = new Throwable();
                        errorCause.fillInStackTrace();
                        Log2.errorWithCause("*** ATTEMPT TO SCHEDULE A BLOCKING EVENT WITH TURN LIFETIME GREATER THAN 1. " +
                                "THIS WOULD DEAD LOCK (Running event, but not flagging as blocking): "
                                + event.getKey() + " " + event.getName(), this, errorCause);
                    } else {
                        this.blockingGuids.add(instance.getId());
                    }
                }

                // The event is only queued here; it starts on the next update or save.
                this.pendingEvents.add(TileEventContext.obtain(instance, line));
            }
        }
    }

    /**
     * The stored popup guid is cleared only when the given guid equals it, so a request for
     * another guid leaves the current popup in place.
     */
    public void clearMenuPopup(String guid) {
        final var currentGuid = this.menuPopupGuid;

        if(currentGuid == null) {
            return;
        } else {
            if(guid.equals(currentGuid)) {
                this.menuPopupGuid = null;
            }
        }
    }


    public void onBossTokenDrop(GameSession2<?> context, Tile oldTile, long oldX, Tile newTile, long newY) {
        // Nothing is scheduled unless the two counts match, and the matching value is passed on as
        // the delay.
        if (oldX != newY) {
            return;
        }

        // An empty or missing setting turns this trigger off.
        final var guid = this.bossTokenDropEventGuid;

        if (guid != null && !guid.isEmpty()) {
            this.scheduleEvent(context, guid, oldTile, newTile, oldX);
        }
    }


    /**
     * Schedules the configured attack power drop event when both counts are equal.
     */
    public void onAttackPowerDrop(GameSession2<?> context, Tile oldTile, long oldX, Tile newTile, long newY) {
        if (oldX != newY) {
            return;
        }

        final var guid = this.attackPowerDropEventGuid;

        if (guid != null && !guid.isEmpty()) {
            this.scheduleEvent(context, guid, oldTile, newTile, oldX);
        }
    }


    /**
     * Retrieves the current pending event.
     */
    public TileEvent getPendingEvent() {
        return this.pendingEvent;
    }


    public ItemInstance getSelectedItem() {
        return this.selectedItem;
    }


    /**
     * Returns the attack type recorded by the last startAim call.
     */
    public AttackType getGameState() {
        return this.attackType;
    }


    public GamePlayMode getMode() {
        return this.mode;
    }


    /**
     * Looks up the guid of the mode event for the transition from the session's tile event
     * registry.
     */
    public String getGuidFor(StateTransition transition) {
        return this.getEventRegistry().getModeEvent(transition);
    }

    public TileEventRegistry getEventRegistry() {
        return context.getTileEventRegistry();
    }


    public ProjectileRegistry getEntityRegistry() {
        return context.getProjectileRegistry();
    }


    /**
     * Returns the live list, which startAim refills, so callers see later changes.
     */
    public List<Tile> getTargetTiles() {
        return this.targetTiles;
    }

    public TileEffectLibrary getTileEffectLibrary() {
        return this.context.getTileEffects();
    }


    public void triggerMenuPopup(GameSession2<?> context) {
        final var menuGuid = this.menuPopupGuid;

        if(menuGuid != null) {
            // The popup effect receives no tiles, so only effects that do not need a tile can use
            // both arguments.
            runTileEffect(context, menuGuid, null, null, fadeEndTime);
        }
    }


    public boolean hasBlockingEvents() {
        return !blockingGuids.isEmpty();
    }


    /**
     * Checks to see if the supplied item is in the excluded list.
     */
    public boolean isExcluded(TileKey item) {
        return this.excludedItems.contains(item);
    }


    @Override
    public void onSave(GameSession2<?> context) {
        Log2.infoWith("Saving event state to database", this);
        final var gameStorage = this.gameStorage;
        // When the caller already holds a transaction, this save joins it and leaves the commit to
        // the caller.
        final var dbOpened = gameStorage.isInTransaction();

        // When storage is not in a transaction, one is begun here and committed after writing.
        if (!dbOpened) {
            gameStorage.beginTransaction();
        }

        final var powerSource = gameStorage.getEvents();

        // The sources are cleared before writing, so events and fades that have ended do not stay
        // in storage.
        powerSource.clear();

        final var timerSource = gameStorage.getFadeEvents();

        timerSource.clear();

        this.enqueuePending(context);

        if(this.pendingFade != null) {
            timerSource.put(this.pendingFade);
        }

        final var events = new ArrayList<TileEventInstance>();

        // Queued events are written ahead of running ones; onInit sorts them again by turn limit,
        // not by this order.
        events.addAll(this.queuedEvents);
        events.addAll(this.runningEvents);

        powerSource.put(events);

        final var stateSource = gameStorage.getStringValues();

        // Aim mode is saved as normal mode.
        if(GamePlayMode.AIM == this.mode) {
            // Aiming is not restored, so a game saved while aiming loads in normal play.
            stateSource.replace(GameStateKey.CURRENT_GAME_MODE.getName(), new KeyValue<>(
                    GameStateKey.CURRENT_GAME_MODE.getName(), GamePlayMode.NORMAL.getLabel()));
        } else {
            stateSource.replace(GameStateKey.CURRENT_GAME_MODE.getName(), new KeyValue<>(
                    GameStateKey.CURRENT_GAME_MODE.getName(), this.mode.getLabel()));
        }

        final var guid = this.menuPopupGuid;

        if(guid == null) {
            // A popup guid that is not set is removed from storage, so onInit reads it back as
            // null.
            stateSource.remove(GameStateKey.MENU_POPUP_GUID.getName());
        } else {
            stateSource.replace(GameStateKey.MENU_POPUP_GUID.getName(), new KeyValue<>(
                    GameStateKey.MENU_POPUP_GUID.getName(), guid));
        }

        // The set is copied into a list before the stored list is replaced.
        final var excluded = new ArrayList<TileKey>(this.excludedItems);
        final var database = gameStorage.getOnFire();

        database.clear();
        database.put(excluded);

        if (!dbOpened) {
            gameStorage.commitTransaction();
        }
    }


    public boolean isFadeActive() {
        return this.fadeActive;
    }


    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Removes an item from the list of excluded items.
     */
    public void removeExcluded(TileKey loot) {
        this.excludedItems.remove(loot);
    }
    /**
     * Adds a copy of the item to the list of excluded items. If the item
     * was already excluded, nothing will happen.
     */
    public void addExcluded(TileKey loot) {
        // A copy is stored, so later changes to the caller's key do not change the excluded set. A
        // copy that equals a key already present leaves the set unchanged.
        this.excludedItems.add(loot.copy());
    }

    /**
     * Looks up the effect definition by guid and calls the apply method that matches its perform
     * type. Directional effects use both tiles, single-tile effects use only oldTile, and no-tile
     * effects ignore both tiles and the start time. A null or empty guid returns quietly, and an
     * unknown guid or perform type is logged.
     */
    public void runTileEffect(GameSession2<?> context, String effectGuid, Tile oldTile, Tile newTile, long startTime) {
        if(effectGuid == null || effectGuid.isEmpty()) {
            return;
        }
        final var lib = this.getTileEffectLibrary();
        final var definition = lib.getDefinition(effectGuid);

        if(definition == null) {
            Log2.errorWith("No effect to run with guid '" + effectGuid + "', ignoring", this);
        } else {
            final var type = definition.getPerformType();

            switch (type) {
                case DIRECTIONAL_TILE:
                    final var directional = ((DirectionalTileEffectDefinition) definition);
                    directional.applyDirectional(context, oldTile, newTile, startTime);
                    break;
                case SINGLE_TILE:
                    ((SingleTileEffectDefinition) definition).applySingle(context, oldTile, startTime);
                    break;
                case NO_TILE:
                    ((NoTileEffectDefinition) definition).applyNoTile(context);
                    break;
                default:
                    Log2.errorWith("Unknown effect perform type found for tile effect", this);
            }
        }
    }


    /**
     * Sets the pending event.
     */
    public void setPendingEvent(TileEvent pendingEvent) {
        this.pendingEvent = pendingEvent;
    }

    public void setSelectedItem(ItemInstance selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * True while the pending aimed shot spends SPECIAL_ATTACK_POWER; the shot clears it.
     */
    public boolean isSpecialAttack() {
        return this.specialAttack;
    }

    public void setSpecialAttack(boolean specialAttack) {
        this.specialAttack = specialAttack;
    }

    /**
     * Switches to aim mode and collects the tiles in range of the player
     * as the new target tiles.
     */
    public void startAim(GameSession2<?> context, CharacterStat stat, AttackType attackType) {
        // The mode is switched before the target tiles are rebuilt.
        this.setMode(GamePlayMode.AIM);

        this.attackType = attackType;

        final var points = this.targetTiles;
        final var tideEvents = points.size();


        // Each previous target tile is released before the list is cleared and refilled.
        for (int i = 0; i < tideEvents; i++) {
            points.get(i).release();
        }

        final var player = context.getItemState().getPlayerEntity();
        final var origin = player.getLocation();

        // The aim radius is the player's summed value for the stat, or 1 when no stat is given.
        // For example, a stat sum of 4 gives a 4-tile radius.
        final long distance = (stat != null) ? player.getStatCalculator().sumCountFor(stat) : 1L;

        // A full 0 to 360 degree sector around the player's location gives the tiles in all
        // directions within the radius.
        Set<Tile> vision = Vision.sectorTiles(context.getPurchaseState().getStationaryCost(), player, origin, player.getCreatedAt(), distance * 1f, 0, 360);

        // The player's own tile is removed, so it can never be a target.
        vision.remove(origin);

        points.clear();
        points.addAll(vision);

        // Closes the item popup and hides the inventory panel.
        context.getChatState().getInventoryGrid().getItemPanel().hide();
        context.getChatState().getInventoryPanel().setVisible(false);
    }

    /**
     * Sets the current game play mode.
     */
    public void setMode(GamePlayMode mode) {
        this.mode = mode;
    }


    /**
     * Loads the timing and colours of one group of the link into the fade fields, the source group
     * when reversing and the target group otherwise. The times come from the group's stored ticks,
     * not from the session clock. The completion callback is cleared, and the link is kept so
     * updateFade can apply its effects and chain the next phase.
     */
    public void startFade(EffectLink effect, boolean reverse) {
        this.fadeActive = true;
        this.fadeReversed = reverse;

        // A reversed fade plays the source group, otherwise the target group.

        EffectGroup group;

        if(reverse) {
            group = effect.getSourceGroup();
        } else {
            group = effect.getTargetGroup();
        }

        this.fadeStartTime = group.getStartTicks();
        this.fadeEndTime = group.getEndTicks();
        this.fadeEnd = group.getDestination();
        this.fadeStart = group.getOrigin();
        // Clearing the callback here keeps a callback from an earlier timed fade from running when
        // this link's fade ends.
        this.onFadeComplete = null;

        this.pendingFade = effect;
    }


    /**
     * Plays a plain colour fade that starts at the current session time and lasts the given number
     * of ticks. For example, a start at 5000 with 500 ticks ends at 5500. With the link cleared,
     * updateFade applies no effects when it ends and only runs the callback, and onSave stores no
     * fade for it.
     */
    public void startTimedFade(GameSession2<?> context, Color sourceColor, Color destColor, long ticks, Runnable onComplete) {
        this.fadeActive = true;
        this.fadeStartTime = context.getEphemeralStore().getTimeMs();
        this.fadeEndTime = this.fadeStartTime + ticks;
        this.fadeEnd = destColor;
        this.fadeStart = sourceColor;
        this.onFadeComplete = onComplete;

        this.pendingFade = null;
    }

    public void setMenuPopupGuid(String menuPopupGuid) {
        this.menuPopupGuid = menuPopupGuid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

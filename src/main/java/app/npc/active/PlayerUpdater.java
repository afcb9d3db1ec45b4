/*
 * Drives the player character from click to action each frame, and handles everything that follows
 * a move, a turn, a level-up or a pickup. update first asks checkPlayerDeath whether the player is
 * dead. In normal play, with no fade and no projectile in flight, it calls prepareAction to turn
 * the latest clicked tile into an ActionTask, then performAction to run that task. The move
 * callback onPlayerMoved runs a search, records statistics, fires move events, collects XP drops
 * and refreshes the visible tiles. runTurn ticks timed effects and turn triggers. awardXp,
 * collectLoot and checkBagUpgrade change the player's stats and gear, and the last two use
 * per-turn id sets so each ground item is handled at most once per turn.
 */
package app.npc.active;

import statistics.PlayerStat;
import app.content.Descriptor;
import app.content.EntityRegistry;
import app.audio.event.SoundEvent;
import app.vision.EventType;
import app.vision.Vision;
import app.character.action.ActionTask;
import app.character.action.CharacterActionLib;
import app.character.action.NpcAction;
import app.creature.CharacterDefinition;
import app.creature.CharacterType;
import app.creature.ActionType;
import app.creature.AnimationKey;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.effects.EffectTrigger;
import app.effects.EffectType;
import entity.CharacterBase;
import npc.ScriptedNpc;
import app.npc.mode.MoveMode;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.filter.StatusEffect;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.util.math.CoordinateUtil;
import app.notice.EphemeraCategory;
import app.notice.EphemeraRegistry;
import app.notice.EphemeraType;
import game.effect.EphemeraEffect;
import game.effect.MoveEffect;
import app.notice.ephemera.Ephemera;
import app.event.GameEvent;
import app.geometry.Direction;
import app.geometry.GridPoint;
import app.geometry.Rect;
import app.geometry.Tile;
import app.geometry.Vec2;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemType;
import app.item.TriggerType;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;
import game.item.stack.StackContainer;
import app.callback.TriggerListener;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;
import app.path.plan.NoPlan;
import app.path.plan.PossiblePlan;
import app.animation.model.AnimationClip;
import app.render.lighting.Palette;
import app.render.color.Color;
import app.config.GameSetting;
import app.config.GameSettings;
import app.state.CameraController;
import app.state.EventController;
import app.state.GamePlayMode;
import app.state.PlayerSave;
import app.state.DecorationCache;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.stats.type.StatisticType;
import app.tile.effect.TileEvent;
import app.trigger.TriggerEvent;
import app.trigger.base.Trigger;
import app.hud.config.ItemMenuLib;
import app.hud.action.WaitAction;
import app.hud.loot.LootArrowMarker;
import app.util2.ParseUtil;
import world.chunk.DiscoveryMask;
import app.decorator.DecoratorDefinition;

import com.brararix.core.effect.xp.XpDropEffect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives per-frame update calls through TriggerListener and reads all of its settings once, in
 * the constructor.
 */
public class PlayerUpdater implements TriggerListener {

    /**
     * Resources a LOOT item can grant. collectLoot applies them in this order, and the first one
     * with a nonzero amount picks where the loot marker flies to.
     */
    private static final List<CharacterStat> lootResourceTypes =
            Collections.unmodifiableList(Arrays.asList(CharacterStat.LIFE, CharacterStat.MANA, CharacterStat.SPECIAL_ATTACK_POWER, CharacterStat.GOLD));
    /**
     * Cached size of lootResourceTypes, used as the bound of both loops in collectLoot.
     */
    private static final int lootResourceCount = lootResourceTypes.size();

    /**
     * Fixed reference tile that onPlayerMoved measures MAX_DISTANCE_FROM_SPAWN from.
     */
    private static final Tile spawnPoint =
            Tile.of(32L, 32L);

    /**
     * Layer that collectXpDrops adds its fly-to-player move effects to.
     */
    private static final EphemeraCategory effectLayer =
            EphemeraCategory.ITEM;

    //  whether dying shows the "You died." message
    private boolean showDeathMessage = true;

    /** Turn on which the killer name was recorded */
    private long killerTick = -1;

    /** name of last killer */
    private String killerName = null;

    /**
     * Session the instance was built with. update and performAction also receive a session
     * parameter, but most of the other methods go through this field.
     */
    private final GameSession2<?> game;
    /**
     * Copied from the camera-follow setting at construction and only read back through
     * isRetargetEnabled.
     */
    private boolean canRetarget;

    /**
     * When true, checkPlayerDeath ignores zero life unless the save holds alternate death entries.
     */
    private final boolean immortal;
    /**
     * Enables the "You wait..." action when the player clicks their own tile with nothing to use
     * or pick up there.
     */
    private final boolean clickToWait;

    /**
     * awardXp and getXpForLevel use baseLevelXp and levelExponent as the two inputs of the level
     * threshold formula.
     */
    private final long baseLevelXp;
    private final double levelExponent;
    private final long playerMoveTimeMs;
    private final long nonPlayerMoveTimeMs;
    private final long deathDurationMs;
    /**
     * Name of the tile effect definition that collectXpDrops looks up. When this is null, XP drops
     * are never collected.
     */
    private final String xpDropEffect;

    //  calculated on construction
    private final long diagonalPlayerMoveTimeMs;
    /**
     * The straight move times multiplied by the square root of two, truncated to whole
     * milliseconds.
     */
    private final long diagonalNonPlayerMoveTimeMs;

    //  cleared whenever the turn changes
    private long lootTick = -1;
    /**
     * Instance ids of loot items already handled in the turn stored in lootTick. The set is
     * emptied when collectLoot sees a different turn.
     */
    private final Set<String> lootedItemIds;

    //  cleared whenever the turn changes
    private long bagTick = -1;
    /**
     * Instance ids of bags already considered in the turn stored in bagTick. This lets
     * checkBagUpgrade skip a bag it has already compared this turn.
     */
    private final Set<String> bagHandledIds;

    /**
     * Latched true by checkPlayerDeath once the death sequence has run. Only revive and setAlive
     * clear it.
     */
    private boolean dead;

    /**
     * Reads every gameplay setting once. Later changes to the settings object do not reach this
     * instance.
     */
    public PlayerUpdater(GameSession2<?> game, GameSettings settings) {

        this.game = game;

        this.canRetarget = settings.isPlayerCameraFollow();

        // The text form of each setting is parsed, and the setting's own default is passed as the
        // fallback value.
        GameSetting setting = GameSetting.IS_PLAYER_IMMORTAL;
        String value = settings.getString(setting);
        this.immortal = ParseUtil.parseBooleanWithFallback(value, setting.getDefault());

        setting = GameSetting.IS_CLICK_PLAYER_TO_WAIT;
        value = settings.getString(setting);
        this.clickToWait = ParseUtil.parseBooleanWithFallback(value, setting.getDefault());

        setting = GameSetting.PLAYER_BASE_LEVEL_XP;
        value = settings.getString(setting);
        this.baseLevelXp = ParseUtil.parseLongWithFallback(value, setting.getDefault());

        setting = GameSetting.PLAYER_EXPONENT_LEVEL_XP;
        value = settings.getString(setting);
        this.levelExponent = ParseUtil.parseDoubleWithFallback(value, setting.getDefault());

        setting = GameSetting.PLAYER_MOVE_TIME_MS;
        value = settings.getString(setting);
        this.playerMoveTimeMs = ParseUtil.parseLongWithFallback(value, setting.getDefault());

        setting = GameSetting.NON_PLAYER_MOVE_TIME_MS;
        value = settings.getString(setting);
        this.nonPlayerMoveTimeMs = ParseUtil.parseLongWithFallback(value, setting.getDefault());

        // Unlike the values above, these two are read directly with no parse fallback.
        this.deathDurationMs = settings.getLong(GameSetting.DEATH_DURATION_PLAYER_MS);
        this.xpDropEffect = settings.getString(GameSetting.XP_DROP_EFFECT);

        // For example, a 200 ms player move gives 200 × 1.41421 = 282.84, which is stored as 282
        // ms.
        double sqrtOf2 = Math.sqrt(2);
        this.diagonalPlayerMoveTimeMs = (long)((double) playerMoveTimeMs * sqrtOf2);
        this.diagonalNonPlayerMoveTimeMs = (long)((double) nonPlayerMoveTimeMs * sqrtOf2);
        this.lootedItemIds = new HashSet<>();
        this.bagHandledIds = new HashSet<>();
        this.dead = false;
    }

    /**
     * Called by checkPlayerDeath in place of a real death while the save lists death effects or
     * events. Every effect is run and every event scheduled at the player's tile, with the
     * player's getCreatedAt value as the last argument.
     */
    private void runAlternateDeathEffects() {

        final PlayerSave playerSave =
                game.getItemState();

        final EventController eventState =
                game.getEffectState();

        final List<String> deathEffects =
                playerSave.getDeathEffects();

        final List<String> deathEvents =
                playerSave.getDeathEvents();

        final Tile tile =
                playerSave.getPlayerEntity().getLocation();

        final long curTime =
                playerSave.getPlayerEntity().getCreatedAt();

        // The effects loop runs completely before any death event is scheduled.
        int max = deathEffects.size();
        int i;

        for (i = 0; i < max; i++) {
            eventState.runTileEffect(
                    game, deathEffects.get(i), tile, tile, curTime
            );
        }

        max = deathEvents.size();
        for (i = 0; i < max; i++) {
            eventState.scheduleEvent(
                    game, deathEvents.get(i), tile, tile, curTime
            );
        }

        // Both lists are cleared only after both loops have read them.
        playerSave.clearDeathLists();
    }

    /**
     * Ticks down transient effects attached to player.
     */
    private void tickEffects() {

        final CharacterBase entity =
                game.getItemState().getPlayerEntity();

        final List<ActiveEffect> activeEffects =
                entity.getEffects();

        final long curTimeMs =
                game.getEphemeralStore().getTimeMillis();

        //  time since last update
        final long timeDeltaMs;

        final RangedValue curEffectUpdate;

        // LAST_EFFECT_UPDATE_TIME_MS holds the session time of the previous tick. Time-based
        // effects count down by the difference from that time.
        final RangedValue lastEffectUpdate =
                entity.getStats().getTarget(CharacterStat.LAST_EFFECT_UPDATE_TIME_MS);

        // A missing stat, or one whose max is 0, is treated as the first tick. A new value is
        // created with range 0..Long.MAX_VALUE - 1, and the delta is 0 so no time is taken off.
        // For example, with a stored value of 1000 and a current time of 1250, later ticks take
        // 250 ms off each timed effect.
        if (lastEffectUpdate == null || lastEffectUpdate.getMax() == 0) {
            curEffectUpdate =
                    new RangedValue(CharacterStat.LAST_EFFECT_UPDATE_TIME_MS, curTimeMs, 0, 0, Long.MAX_VALUE - 1);
            timeDeltaMs = 0;
        }
        else {
            timeDeltaMs =
                    (curTimeMs - lastEffectUpdate.getValue());
            curEffectUpdate =
                    lastEffectUpdate.withValue(curTimeMs);
        }

        // The new time is stored before the effects run, so the next call measures from this tick
        // even if an effect script fails.
        entity.getStats().putTarget(curEffectUpdate);

        if (!activeEffects.isEmpty()) {

            final Tile playerTile =
                    entity.getLocation();

            final long curEphemeraTime =
                    entity.getCreatedAt();

            //  effects might be removed, as such using index iteration
            int index = 0;

            // The size is read again on each pass because expired effects are removed in place. On
            // removal the index is not advanced, so the next effect moves into the same slot.
            while (index < activeEffects.size()) {

                final ActiveEffect activeEffect =
                        activeEffects.get(index);

                final EffectDefinition definition =
                        activeEffect.getDefinition();

                String name;

                // process effects
                name = definition.getTypeEffect(EffectType.ON_TURN_START);
                // ON_TURN_START effects run for every active effect, including the ones that
                // expire later in this same pass.
                if (name != null) {
                    game.getEffectState().runTileEffect(game, name, playerTile, playerTile, curEphemeraTime);
                }

                // process triggers
                name = definition.getEventEffect(EffectTrigger.ON_TURN_START);
                if (name != null) {
                    game.getEffectState().scheduleEvent(game, name, playerTile, playerTile, curEphemeraTime);
                }

                // An effect whose isProcessed is true is treated as permanent. Its counter is
                // never decremented and it is never removed.
                final boolean permanent =
                        activeEffect.isProcessed();

                long remainingTime;

                // Turn-based effects lose exactly 1 per call. Time-based effects lose the elapsed
                // milliseconds. For example, turnsLeft 1 becomes 0 and the effect expires in this
                // same call.
                if (definition.hasTurns()) {
                    // player moves as the time mechanic...
                    remainingTime =
                            activeEffect.getTurnsLeft();
                    if (!permanent) {
                        remainingTime -= 1;
                        activeEffect.setTurnsLeft(remainingTime);
                    }
                }
                else {
                    remainingTime =
                            activeEffect.getTimeLeft();
                    if (!permanent) {
                        remainingTime -= timeDeltaMs;
                        activeEffect.setTimeLeft(remainingTime);
                    }
                }

                // An expired effect gets its ON_DEATH effect and event instead of ON_TURN_END.
                if (!permanent && remainingTime <= 0) {

                    activeEffects.remove(index);

                    // process effects
                    name = definition.getTypeEffect(EffectType.ON_DEATH);
                    if (name != null) {
                        game.getEffectState().runTileEffect(game, name, playerTile, playerTile, curEphemeraTime);
                    }

                    // process triggers
                    name = definition.getEventEffect(EffectTrigger.ON_DEATH);
                    if (name != null) {
                        game.getEffectState().scheduleEvent(game, name, playerTile, playerTile, curEphemeraTime);
                    }

                    // Only positive effects that are not hidden are logged. The message is the
                    // owner's display name followed by the definition's getSound() text.
                    if (definition.isPositive() && !definition.isHidden()) {

                        final MessageQueue messages
                            = MessageQueue.obtain();

                        messages.post(
                            game.getNpcState().getCharacterRegistry().getCharacter(entity.getOwnerName()).getDisplayName(), MessageType.NAME
                        );

                        messages.post(
                            definition.getSound(), MessageType.NONE
                        );

                        game.getLogState().appendMessage(messages);
                    }

                    // Skips index++ because the removal already moved the next effect into this
                    // index.
                    continue;
                }

                // process effects
                name = definition.getTypeEffect(EffectType.ON_TURN_END);
                if (name != null) {
                    game.getEffectState().runTileEffect(game, name, playerTile, playerTile, curEphemeraTime);
                }

                // process triggers
                name = definition.getEventEffect(EffectTrigger.ON_TURN_END);
                if (name != null) {
                    game.getEffectState().scheduleEvent(game, name, playerTile, playerTile, curEphemeraTime);
                }

                // Reached only by effects that are still active, after their ON_TURN_END effect
                // and event.
                index++;
            }
        }
    }

    /**
     * The base amount of time consumed by one turn
     */
    public static long getBaseTurnCost() {
        // Fixed at 2 for every state; nothing in this class reads or changes it.
        return 2;
    }

    /**
     * Marks an item as discovered the first time it is seen, then shows a DISCOVERED_ITEM ephemera
     * at the player and logs "Discovered <name>". awardXp calls this for every equipped item that
     * levels up.
     */
    private void recordDiscoveredItem(ItemInstance item) {

        // Items that are already known return here, with no ephemera and no message.
        if (game.getQuestState().isKnownItem(item)) {
            return;
        }

        // When discoverItem reports no change, nothing is shown either.
        if (!game.getQuestState().discoverItem(game, item)) {
            return;
        }

        // A copy of the player's location is handed over, so the ephemera does not share the
        // player's Tile object.
        game.getEphemeraState().spawnEphemeraAt(
            EphemeraType.DISCOVERED_ITEM,
            game.getItemState().getPlayerEntity().getLocation().copy(),
            game.getItemState().getPlayerEntity().getCreatedAt(),
            Palette.white()
        );

        MessageQueue queue
            = MessageQueue.obtain();

        queue.post("Discovered", MessageType.NONE);
        queue.post(item.getDefinition().getName(), MessageType.NAME);
        game.getLogState().appendMessage(queue);
    }

    /**
     * Redraws the player's tile so the live view reflects
     * a pickup, discovery or inventory change.
     */
    public void refreshView() {

        final Tile tile =
                game.getItemState().getPlayerEntity().getLocation();

        final long curEphemeralTime =
                game.getItemState().getPlayerEntity().getCreatedAt();

        // The start and end tile are the same, and so are the two time values, so only the
        // player's own tile is refreshed.
        game.getEphemeraState().refreshMatchingEphemera(tile,
            tile, curEphemeralTime, curEphemeralTime);
    }

    /**
     * Checks the square of tiles around the player for trap decorators and fires their on-discover
     * triggers. The search runs in one of two modes, chosen by whether MoveMode.SEARCH is active.
     * A normal search covers radius 1 and rolls a chance of perception × getDiscoverChanceHidden()
     * for each neighbor. A trap search uses a radius of perception / getSearchRangePerX(), clamped
     * to between 1 and getSearchMaxRadius(), checks every trap with no roll, and shows a delayed
     * sprite on each tile.
     */
    public void performSearch() {

        final CharacterBase entity =
            game.getItemState().getPlayerEntity();

        // Perception drives both the chance of a normal search and the radius of a trap search.
        final long positionAmount =
                entity.getStats().getTarget(CharacterStat.PERCEPTION).getValue();

        float probability = 1.0f;
        final int discoveryCount;

        //  trap search or normal search
        final boolean isTrapSearch =
                game.getRewardState().isActive(MoveMode.SEARCH);
        // True for a normal search. It turns on the per-tile roll and turns off the search
        // sprites.
        final boolean alwaysSearch;

        // For example, perception 5 with a hidden-discovery chance of 0.1 gives a probability of
        // 0.5 for each neighbor tile.
        if (!isTrapSearch) {
            probability =
                    positionAmount * game.getQuestState().getDiscoverChanceHidden();
            discoveryCount = 1;
            alwaysSearch = true;
        }
        else {

            // Expired modes are cleared against the current turn before the search range is read.
            game.getRewardState().expireModes(game.getEphemeralStore().getTurn());

            // Integer division: for example, perception 12 with a range-per-X of 4 gives radius 3.
            // With a maximum radius of 2 the result becomes 2. Any result of 1 or less becomes 1.
            final long probDiscoveriesPerTick =
                    (positionAmount / game.getRewardState().getSearchRangePerX());

            if (probDiscoveriesPerTick <= 1) {
                discoveryCount = 1;
            }
            else if (probDiscoveriesPerTick > game.getRewardState().getSearchMaxRadius()) {
                discoveryCount =
                        game.getRewardState().getSearchMaxRadius();
            }
            else {
                discoveryCount = (int) probDiscoveriesPerTick;
            }

            alwaysSearch = false;
        }

        //  apply search to the square of tiles around the player...
        final Tile centerTile =
                entity.getLocation();

        final long curEphemeralTime =
                entity.getCreatedAt();

        final List<Tile> possibleDiscoveries =
                new ArrayList<>();

        // Offsets run from -radius to +radius on both axes, center included. Radius 1 gives 9
        // tiles and radius 3 gives 49.
        for (int row = -discoveryCount; row <= discoveryCount; row++) {
            for (int col = -discoveryCount; col <= discoveryCount; col++) {
                possibleDiscoveries.add(
                        centerTile.offset(row, col)
                );
            }
        }

        final double sharedDistance =
                1.0;

        final EntityRegistry entityInfo =
                game.getPlatformInfo().getRegistry();

        final long sessionTime =
                game.getEphemeralStore().getTimeMs();

        // The sprite is loaded only for a trap search. A normal search shows no per-tile graphic.
        final AnimationClip searchClip =
            (alwaysSearch == false)
            ? game.getEphemeraState().getAnimationLibrary().loadSpriteForType(EphemeraType.PLAYER_SEARCH_TILE)
            : null;

        boolean discoveredSomething = false;
        boolean playedDiscoverySound = false;
        Tile nextTile;

        for (int index = 0; index < possibleDiscoveries.size(); index++) {

            nextTile =
                    possibleDiscoveries.get(index);

            //  emit a graphical sign on each searched tile, delayed by distance
            if (alwaysSearch == false && searchClip != null) {

                // The delay is 100 ms for each whole tile of distance, truncated. A tile 2.8 away
                // starts at +200 ms and ends 500 ms after it starts, so the sprites spread outward
                // from the player.
                final long runningMillis =
                        100L * (int) (nextTile.distanceTo(centerTile) / sharedDistance);

                final EphemeraEffect effect =
                        EphemeraEffect.create(
                                null,
                                searchClip,
                                nextTile, curEphemeralTime,
                                sessionTime + runningMillis,
                                sessionTime + 500 + runningMillis,
                                -1, false, false, null, null,
                                null, -1, null, null, null, true, null, null
                        );

                game.getEphemeraState().addToLayer(
                        EphemeraCategory.FOREGROUND_EFFECT, effect
                );
            }

            // Decorators are fetched even for tiles that will fail their roll, because a failed
            // roll still checks hidden decorators.
            final List<DecoratorDefinition> decoratorDefinitions
                    = game.getDecoratorState().getDecorations(nextTile, curEphemeralTime);
            // Tiles with no decorators are skipped before the hidden scan and the roll.
            if (decoratorDefinitions == null || decoratorDefinitions.isEmpty()) {
                continue;
            }

            // Records whether any decorator on the tile is hidden. This decides whether a failed
            // roll can still search the tile.
            boolean hiddenItemFound = false;

            //  check for hidden items...
            for (int decIndex = 0, max = decoratorDefinitions.size(); decIndex < max; decIndex++) {
                if (decoratorDefinitions.get(decIndex).isHidden()) {
                    hiddenItemFound = true;
                    break;
                }
            }

            //  trap searches consider every decorator, normal searches only
            //  hidden ones unless the discovery roll succeeds on a neighbor tile
            boolean searchAll = !alwaysSearch;

            // Only neighbor tiles are rolled; the player's own tile always keeps searchAll false,
            // so only hidden traps count there. On a failed roll a tile with no hidden decorator
            // is skipped. A tile with one is still searched, but for hidden traps only. A
            // successful roll searches every trap on the tile.
            if (alwaysSearch && !nextTile.equals(centerTile)) {
                if (game.getWorldRandom().getGameRandom().nextFloat() > probability) {
                    //  failed discovery check
                    if (!hiddenItemFound) {
                        continue;
                    }
                }
                else {
                    searchAll = true;
                }
            }

            // On tiles the player cannot currently see, decorators that require sight are searched
            // only when DecorationCache.isVisible still allows it.
            final boolean ignoreAdditionalTraps =
                    !game.getItemState().isVisited(nextTile);

            Trigger nextTrigger;
            EphemeraRegistry nextVisual;
            Descriptor nextDescriptor;

            //  copy decorator list in case a trigger adds to the list during the iteration
            final List<DecoratorDefinition> mutatedDecoratorTriggers =
                    new ArrayList<>(decoratorDefinitions);

            // The bound is the size before any trigger fires, and the entries come from the copy.
            // Triggers that add decorators therefore do not affect this pass.
            for (int decIndex = 0, max = decoratorDefinitions.size(); decIndex < max; decIndex++) {

                final DecoratorDefinition decorator =
                    mutatedDecoratorTriggers.get(decIndex);

                // Only trap decorators take part in a search. All others are ignored whatever the
                // mode.
                if (decorator.isTrap() == false) {
                    continue;
                }

                // Traps that are not hidden are skipped unless the tile is fully searched: a trap
                // search, or a normal-search neighbor that passed its roll.
                if (!searchAll && decorator.isHidden() == false) {
                    continue;
                }

                // On tiles that are not visited, decorators that render only when visible are
                // skipped unless DecorationCache.isVisible still returns true.
                if (ignoreAdditionalTraps && decorator.isOnlyRenderIfVisible()
                        && DecorationCache.isVisible(game, decorator, nextTile, curEphemeralTime) == false) {
                    continue;
                }

                final List decoratorTriggers =
                    decorator.getOnDiscoverTriggers();

                for (int trigIndex = 0, trigMax = decoratorTriggers.size();
                     trigIndex < trigMax; trigIndex++
                ) {

                    nextTrigger = (Trigger) decoratorTriggers.get(trigIndex);

                    // A trigger whose flag condition is already an effect on the player is
                    // skipped, so a flagged discovery fires only until that flag is set.
                    if (nextTrigger.getFlagCondition() != null
                            && entity.getStats().hasEffect(nextTrigger.getFlagCondition())) {
                        continue;
                    }

                    //  register that a decorator graphic was discovered...
                    nextVisual =
                            game.getEphemeraState()
                                    .getAnimationLibrary();

                    final EphemeraType discoveredType =
                            EphemeraType.DISCOVERED_DECORATOR;

                    final AnimationClip animation =
                            nextVisual.loadSpriteForType(discoveredType);

                    // A missing DISCOVERED_DECORATOR sprite only logs a warning. The sound and the
                    // trigger still run.
                    if (animation == null) {
                        Log2.warnWith("No animation found for ephemera: " +
                                discoveredType.getKey(), this);
                    }
                    else {
                        game.getEphemeraState().addAnimationEphemera(
                                animation, nextTile, nextTile, game.getItemState().getPlayerEntity().getCreatedAt(), Color.WHITE
                        );
                    }

                    //  play discovery sound
                    nextDescriptor =
                        entityInfo.findEntry(nextTrigger.getSoundEffect());

                    // Records that a trigger played its own sound, so the generic discovery sound
                    // at the end is not played on top of it.
                    if (nextDescriptor != null) {
                        game.getPlatformInfo().playSoundAt(nextDescriptor, nextTile, curEphemeralTime);
                        playedDiscoverySound = true;
                    }

                    // The trigger gets the player's tile as its source and a copy of the searched
                    // tile, because the original is released after this tile is done.
                    nextTrigger.fire(game, centerTile, nextTile.copy(), curEphemeralTime);

                    discoveredSomething = true;
                }
            }

            // Released only after every decorator and trigger on this tile has been processed.
            nextTile.release();
        }

        // Any fired trigger ends the player's current action, such as a path walk.
        if (discoveredSomething == true) {
            //  halt action
            Log2.debug("Stopping player's action. Discovered something...", this);
            entity.finishAction(game);

            if (playedDiscoverySound == false) {
                game.getPlatformInfo().playSoundKey(
                        SoundEvent.DECORATOR_DISCOVERED
                );
            }
        }
    }

    /**
     * Runs once per frame. A dead player is handled first and nothing else runs. In normal play,
     * with no fade and no projectile in flight, a pending click is planned and then acted on. In
     * any other state the pending click is discarded.
     */
    @Override
    public void update(GameSession2<?> game, long delta) {

        final GamePlayMode gameMode =
            game.getEffectState().getMode();

        // While dead, the pending click is still taken and discarded, and spectate or event mode
        // is forced back to NORMAL so the game-over flow can run.
        if (checkPlayerDeath()) {

            game.getSharedState().getProps().take();

            if (gameMode == GamePlayMode.SPECTATE || gameMode == GamePlayMode.EVENT) {
                game.getEffectState().setMode(GamePlayMode.NORMAL);
            }

            final CharacterBase player = game.getItemState().getPlayerEntity();
            final long endingTime = player.getDeathEndTime();
            // For example, a death end time of 13000 with a current time of 13001 opens the
            // game-over menu. The time is then reset to -1 so the menu is opened only once, and a
            // value of 0 or less never opens it.
            if (endingTime > 0 && endingTime < game.getEphemeralStore().getTimeMs()) {
                player.setDeathEndTime(-1);
                this.game.getChatState().getGameOverMenu().setVisible(true);
            }
            return;
        }

        final boolean isFrozen =
            game.getEffectState().isFadeActive();

        // Projectiles in flight pause the player the same way a fade does.
        final boolean halted =
            isFrozen || (game.getEphemeraState().getActiveProjectileCount() > 0);

        if (gameMode != GamePlayMode.SPECTATE && gameMode != GamePlayMode.EVENT
                && !halted && !game.getEffectState().isFadeActive()) {

            final int turn = game.getEphemeralStore().getTurn();

            // When prepareAction returns false, nothing is ready to execute this frame.
            if (!prepareAction(turn)) {
                return;
            }

            performAction(game, turn, delta);
            return;
        }

        // Clicks made during spectate mode, event mode or a halt are thrown away rather than
        // queued.
        game.getSharedState().getProps().take();

        // While halted, the player's last-update time keeps moving to the current time.
        if (halted) {
            game.getItemState().getPlayerEntity().setLastUpdate(game.getEphemeralStore().getTimeMs());
        }
    }

    public boolean isRetargetEnabled() {
        return canRetarget;
    }


    /**
     * Runs one step of the active ActionTask and returns whether it succeeded. The third argument
     * is the frame delta passed in by update, under the name curEphemeralTime.
     */
    public boolean performAction(final GameSession2<?> game, final int turnTarget, final long curEphemeralTime) {

        // getSpeedModifier is compared as a turn number. pickUpItem raises it by one to use up the
        // player's action. While it is at or past turnTarget, true is returned and nothing runs.
        if (this.game.getItemState().getPlayerEntity().getSpeedModifier() >= turnTarget) {
            return true;
        }

        final ActionTask actionLoop =
                this.game.getItemState().getActiveAction();

        if (actionLoop == null) {
            Log2.warnWith("Player perform action getting called without an action...", this);
            return false;
        }

        final boolean result;

        // Each action type is delegated to CharacterActionLib.
        switch (actionLoop.getAction()) {
            case RANGED_ATTACK:
                // A ranged attack always reports false here, even though performRangedAttack runs.
                result = false;
                CharacterActionLib.performRangedAttack(this.game, actionLoop);
                break;
            case ATTACK:
                result = CharacterActionLib.performMelee2(this.game, actionLoop, curEphemeralTime);
                break;
            case MOVE:
                result = CharacterActionLib.moveAlongPath(this.game, actionLoop, curEphemeralTime);
                break;
            case USE:
                result = CharacterActionLib.performInteract(this.game, actionLoop, curEphemeralTime);
                break;
            // Unknown action types fall through into SLEEP, so they pass the turn instead of
            // stalling.
            default:
                Log2.debug("Unhandled action: " + actionLoop.getAction() + " defaulting to sleep..", this);
            case SLEEP:
                result = CharacterActionLib.passTurn(this.game);
                break;
        }

        // Moves do not refresh here. The moved-to tile is handled by onPlayerMoved instead.
        if (result && actionLoop.getAction() != NpcAction.MOVE) {
            refreshView();
        }

        return result;
    }

    /**
     * Undoes the death latch and the dying flags that checkPlayerDeath set, so update and
     * pickUpItem treat the player as alive again.
     */
    public void revive() {
        //  make player alive again
        this.dead = false;

        //  reset player death message flag
        this.showDeathMessage = true;

        final CharacterBase player =
                game.getItemState().getPlayerEntity();

        // Setting the death end time to -1 stops update from opening the game-over menu.
        player.setDeathEndTime(-1);
        // checkPlayerDeath sets this flag on death, and pickUpItem refuses while it is true.
        player.setInitialized(false);
    }

    /**
     * Sets or clears the dead flag alone, without the death sequence of checkPlayerDeath.
     */
    public void setAlive(final boolean alive) {
        this.dead = !alive;
    }

    /**
     * The name is credited only if checkPlayerDeath runs in the same turn. A kill recorded in an
     * earlier turn is reported as "Unknown".
     */
    public void setKiller(final String name) {
        this.killerName = name;
        this.killerTick = game.getEphemeralStore().getTurn();
    }

    public void setShowDeathMessage(final boolean showDeathMessage) {
        this.showDeathMessage = showDeathMessage;
    }

    /**
     * Handles the consequences of a move: search, spawn-distance statistic, ON_MOVE scripts,
     * equipment modifiers and XP drops. These run only when the tile or the depth changed.
     * Visibility is recomputed on every call.
     */
    public void onPlayerMoved(final Tile previousTile, final Tile updatedTile, final long previousDepth, final long updatedDepth) {

        if (!previousTile.equals(updatedTile) || previousDepth != updatedDepth) {

            // The camera position is set to the new tile's coordinates as floats.
            game.getGlobalStore().setPositionXY(updatedTile.getX() * 1.0F, updatedTile.getY() * 1.0F);

            // Each step onto a new tile runs a search, which can stop the current action if
            // something is found.
            performSearch();

            // Distance from spawnPoint is recorded only at a depth of 0 or below, truncated
            // to whole tiles.
            if (updatedDepth <= 0) {
                // For example, a distance of 7.9 is recorded as 7. setIfGreater keeps the recorded
                // value from going down.
                long maxZoneDistance =
                        (long)updatedTile.distanceTo(spawnPoint);
                game.getPlayerState().setIfGreater(StatisticType.MAX_DISTANCE_FROM_SPAWN, maxZoneDistance);
            }

            // The player's definition is looked up by the PLAYER character type, not by the
            // entity's owner name.
            final CharacterDefinition owner =
                game.getNpcState().getCharacterRegistry().getCharacter(CharacterType.PLAYER.getValue());

            if (owner != null) {
                String eventCode = owner.getEventScript(EventType.ON_MOVE);
                if (eventCode != null) {
                    // This event receives the updated tile first, while the effect scripts below
                    // receive the previous tile first.
                    game.getEffectState().scheduleEvent(game, eventCode, updatedTile, previousTile, updatedDepth);
                }
            }

            game.getItemState().getPlayerEntity().getAnimator().getEquipment().applyModifiers(game, TriggerType.ON_MOVE, updatedTile, previousTile, updatedDepth);

            // The effect list is only read here. The size is captured once, because scripts are
            // only scheduled or run against tiles.
            List<ActiveEffect> effectList = game.getItemState().getPlayerEntity().getEffects();
            for (int i = 0, size = effectList.size(); i < size; i++) {
                ActiveEffect activeEffect = effectList.get(i);
                final String eventCode = activeEffect.getDefinition().getTypeEffect(EffectType.ON_MOVE);
                if (eventCode != null) {
                    game.getEffectState().runTileEffect(game, eventCode, previousTile, updatedTile, updatedDepth);
                }

                final String triggerCode = activeEffect.getDefinition().getEventEffect(EffectTrigger.ON_MOVE);
                if (triggerCode != null) {
                    game.getEffectState().scheduleEvent(game, triggerCode, previousTile, updatedTile, updatedDepth);
                }
            }

            // Collecting after the move lets XP drops near the new tile fly to the player.
            collectXpDrops(game);
        }

        // Runs even when the position did not change, so turning in place still updates the field
        // of view.
        updatePlayerVisibilityOnMove();
    }


    /**
     * Runs the player's per-turn work. tickEffects runs first, so expiring effects fire before the
     * turn triggers at the player's tile.
     */
    public void runTurn(final GameSession2<?> game,
                         final int executionVersionId) {

        tickEffects();

        game.getTriggerDispatcher().runTurnTriggers(game,
            game.getItemState().getPlayerEntity(),
            game.getItemState().getPlayerEntity().getLocation(),
            game.getItemState().getPlayerEntity().getCreatedAt()
        );
    }


    /**
     * Store discovered grid flags and keep player flagged grid points up to date for rendering.
     *
     * The tile flags store if a given point is visible and if that point has been discovered.
     */
    public List<Tile> updatePlayerVisibilityOnMove() {

        // The outer timer covers the whole method, and a second one covers only the chunk-flag
        // loop.
        final String tagId =
                game.getGameDebugger().startTimer();

        // This depth value is paired with each tile to pick its GridPoint.
        final long persistTimeMs =
                game.getGlobalStore().getDepth();

        final CharacterBase player =
                this.game.getItemState().getPlayerEntity();

        // The character definition's radius is used as the view angle in degrees.
        final float rotationAngle =
                this.game.getNpcState().getCharacterRegistry().getCharacter(player.getOwnerName()).getRadius();

        final float minAngle;
        final float maxAngle;

        // A view below 360 becomes a cone centered on the facing. For example, 90 while facing 180
        // gives 135 to 225. Otherwise the full circle is used.
        if (rotationAngle < 360) {
            final float halfAngle = rotationAngle / 2;
            final float cur = player.getBehavior().getDirection().getAngle();
            minAngle = (cur - halfAngle);
            maxAngle = (cur + halfAngle);
        }
        else {
            minAngle = 0.0f;
            maxAngle = 360.0f;
        }

        final Set<Tile> visible =
                Vision.visibleTiles(game, player, minAngle, maxAngle);

        // This is the visited set that performSearch and prepareAction query with isVisited.
        game.getItemState().setVisited(visible);

        final String preChunkTrackTag =
                game.getGameDebugger().startTimer();

        final List<Tile> visibleList =
                new ArrayList<>(visible);

        final int max = visibleList.size();

        GridPoint activeChunkPoint = null;
        DiscoveryMask activeChunkVisible = null;
        DiscoveryMask activeChunkDiscovered = null;

        // The masks are fetched again only when a tile's grid point differs from the one before
        // it. Set order is arbitrary, so this cache helps only when tiles of the same chunk happen
        // to come in a row.
        for (int index = 0; index < max; index++) {

            final Tile nextTile =
                    visibleList.get(index);

            final GridPoint nextGridPoint =
                    GridPoint.fromPosition(nextTile, persistTimeMs);

            // Local coordinates inside the chunk index both masks.
            final Tile chunkOffsetTile =
                    CoordinateUtil.toLocalCoords(nextTile);

            //  shortcut traversal if we're still iterating visible points in the same chunk
            if (activeChunkVisible == null || activeChunkPoint == null
                || activeChunkPoint.equals(nextGridPoint) == false) {

                activeChunkVisible =
                        game.getPrefsState().getState(nextGridPoint);
                activeChunkDiscovered =
                        game.getPrefsState().getLegacyState(nextGridPoint);

                game.getPrefsState().markPending(
                nextGridPoint
                );

                // A chunk without a visible mask is logged and its tile skipped. Because
                // activeChunkVisible stays null, the next tile looks the masks up again.
                if (activeChunkVisible == null) {
                    Log2.errorWith("No discovered map for " + nextGridPoint + " failing to set discovered.", this);
                    nextGridPoint.recycle();
                    chunkOffsetTile.release();
                    continue;
                }

                if (activeChunkPoint != null) {
                    activeChunkPoint.recycle();
                }

                // A copy is kept because nextGridPoint is recycled at the end of every pass.
                activeChunkPoint = nextGridPoint.copy();
            }

            // set visible mask
            activeChunkVisible.setDiscovered(true,
                    (int) chunkOffsetTile.getX(),
                    (int) chunkOffsetTile.getY());

            // Each seen tile is set in the visible mask and cleared in the legacy mask, when that
            // chunk has one.
            if (activeChunkDiscovered != null) {
                activeChunkDiscovered.setDiscovered(false,
                        (int) chunkOffsetTile.getX(),
                        (int) chunkOffsetTile.getY());
            }

            // Both per-tile objects are released on every path except the missing-mask path, which
            // releases them itself.
            chunkOffsetTile.release();
            nextGridPoint.recycle();
        }

        // The copy kept across passes is recycled once, after the loop.
        if (activeChunkPoint != null) {
            activeChunkPoint.recycle();
        }

        game.getGameDebugger().stopTimer(preChunkTrackTag, "set discovered flags");
        game.getGameDebugger().stopTimer(tagId, "PlayerUpdater.updatePlayerVisibilityOnMove()");

        return visibleList;
    }

    /**
     * Adds XP, raises the level as often as the total allows, then shares part of the award among
     * the equipped items. The kills count is only written to the log.
     */
    public void awardXp(final long unassignedXp, final int kills) {

        final CharacterBase player =
                this.game.getItemState().getPlayerEntity();

        final GameDataRegistry stats =
                player.getStats();

        Log2.debug("Update player xp: Raw (" + unassignedXp + ") perKill (0) [npcs killed " + kills + "]", this);

        final long totalXp = unassignedXp;

        // The lifetime XP statistic counts the whole award, whether or not a level is gained.
        game.getPlayerState().add(StatisticType.XP_GAINED, totalXp);

        RangedValue curLevel =
                stats.getTarget(CharacterStat.LEVEL);

        RangedValue curPendingLevel =
                stats.getTarget(CharacterStat.PENDING_LEVEL_UP);

        RangedValue curXp =
                stats.getTarget(CharacterStat.XP);

        // A missing pending-level stat starts at 0 with range 0..1000000.
        if (curPendingLevel == null) {
            curPendingLevel = new RangedValue(CharacterStat.PENDING_LEVEL_UP, 0, 0, 0, 1000000);
        }

        final long curXpValue =
                curXp.getValue();

        final long curLevelValue =
                curLevel.getValue();

        // The XP stat counts progress toward the next level only; it is reset to 0 on each
        // level-up.
        long nextLevel = (curLevelValue + 1);
        long xp =
                getXpForLevel(nextLevel);

        game.getEphemeraState().showResourceChange(game, player, CharacterStat.XP, totalXp);

        long newXp = (curXpValue + totalXp);

        // For example, with base 100 and exponent 1.5, level 2 needs floor(100 × 2.828) = 282.
        // Holding 250 and gaining 100 gives 350, which reaches level 2 with 68 left over. Level 3
        // needs 519, so the loop stops and 68 is stored.
        while (newXp >= xp) {

            Log2.debug("Player level increased. Cur xp: " + newXp + " Level(" + nextLevel + ") at " + xp, this);

            MessageQueue message = MessageQueue.obtain();
            message.post(game.getNpcState().getCharacterRegistry().getCharacter(game.getItemState().getPlayerEntity().getOwnerName()).getDisplayName(), MessageType.NAME);
            message.post("reached level", MessageType.NONE);
            message.post(String.valueOf(nextLevel), MessageType.RESOURCE_GAIN);
            game.getLogState().appendMessage(message);

            //  reset player xp counter...
            stats.putTarget(curXp.withValue(0));

            //  increase player's level...
            stats.putTarget(curLevel.withValue(nextLevel));

            //  increase pending levels...
            stats.putTarget(curPendingLevel = curPendingLevel.withValue(curPendingLevel.getValue() + 1));

            final String eventCode =
                    game.getNpcState().getCharacterRegistry().getCharacter(player.getOwnerName()).getEventScript(EventType.ON_LEVEL_GAIN);

            if (eventCode != null) {
                game.getEffectState().scheduleEvent(game, eventCode, player.getLocation(), player.getLocation(), player.getCreatedAt());
            }

            // A leftover of exactly 0 breaks out with newXp 0 instead of checking the next
            // threshold.
            final long leftover = newXp - xp;

            game.getPlatformInfo().playSoundKey(SoundEvent.LEVEL_UP);

            // The loop carries the remainder toward the next threshold. One large award can
            // therefore climb several levels, each with its own message, ON_LEVEL_GAIN event and
            // sound. Example: threshold 800, current 0, award 850 gives one level, then 50 is
            // kept toward the next threshold.
            if (leftover <= 0) {
                newXp = 0;
                break;
            }
            newXp = leftover;
            nextLevel++;
            xp = getXpForLevel(nextLevel);
        }

        //  increase player's xp...
        stats.putTarget(curXp.withValue(newXp));

        final EquippedGear gear =
                player.getAnimator().getEquipment();

        // Equipped items get fractions of the award by integer division: each hand half, ranged a
        // third, each armor slot a quarter. For example, 10 XP gives 5, 3 and 2.
        final long secondary = (totalXp / 2);

        ItemInstance item = gear.get(EquipSlot.LEFT_HAND);
        // When addExperience returns true the item is treated as leveled. Two level-up scripts are
        // scheduled, one from the definition and one from the instance, and two messages are
        // logged: "leveled to N" and announceItemLevel's "gained a level!".
        if (item != null && item.addExperience(game, secondary)) {
            recordDiscoveredItem(item);

            //  level up event
            game.getEffectState().scheduleEvent(game, item.getDefinition().getTriggerScript(TriggerType.ON_ITEM_LEVEL_UP), player.getLocation(), player.getLocation(), player.getCreatedAt());
            game.getEffectState().scheduleEvent(game, item.getTriggerScript(game, TriggerType.ON_ITEM_LEVEL_UP), player.getLocation(), player.getLocation(), player.getCreatedAt());

            MessageQueue message = MessageQueue.obtain();
            message.post(item.getDefinition().getName(), MessageType.NAME);
            message.post("leveled to", MessageType.NONE);
            message.post(String.valueOf(item.getLevel()), MessageType.RESOURCE_GAIN);
            game.getLogState().appendMessage(message);

            announceItemLevel(item);
        }

        // Kept so that the right hand can tell whether it holds the same object as the left.
        final ItemInstance leftItem = item;

        item = gear.get(EquipSlot.RIGHT_HAND);
        //  don't level the same item twice when it is held in both hands
        if (item != null && (leftItem == null || leftItem != item) && item.addExperience(game, secondary)) {
            recordDiscoveredItem(item);

            //  level up event
            game.getEffectState().scheduleEvent(game, item.getDefinition().getTriggerScript(TriggerType.ON_ITEM_LEVEL_UP), player.getLocation(), player.getLocation(), player.getCreatedAt());
            game.getEffectState().scheduleEvent(game, item.getTriggerScript(game, TriggerType.ON_ITEM_LEVEL_UP), player.getLocation(), player.getLocation(), player.getCreatedAt());

            MessageQueue message = MessageQueue.obtain();
            message.post(item.getDefinition().getName(), MessageType.NAME);
            message.post("leveled to", MessageType.NONE);
            message.post(String.valueOf(item.getLevel()), MessageType.RESOURCE_GAIN);
            game.getLogState().appendMessage(message);

            announceItemLevel(item);
        }

        // Ranged gear gets a third of the award.
        final long tertiary = (totalXp / 3);

        item = gear.get(EquipSlot.RANGED);
        if (item != null && item.addExperience(game, tertiary)) {
            recordDiscoveredItem(item);

            //  level up event
            game.getEffectState().scheduleEvent(game, item.getDefinition().getTriggerScript(TriggerType.ON_ITEM_LEVEL_UP), player.getLocation(), player.getLocation(), player.getCreatedAt());
            game.getEffectState().scheduleEvent(game, item.getTriggerScript(game, TriggerType.ON_ITEM_LEVEL_UP), player.getLocation(), player.getLocation(), player.getCreatedAt());

            MessageQueue message = MessageQueue.obtain();
            message.post(item.getDefinition().getName(), MessageType.NAME);
            message.post("leveled to", MessageType.NONE);
            message.post(String.valueOf(item.getLevel()), MessageType.RESOURCE_GAIN);
            game.getLogState().appendMessage(message);

            announceItemLevel(item);
        }

        // Every armor slot gets the same quarter.
        final long distributions = (totalXp / 4);

        final List<EquipSlot> slots = EquipSlot.getArmorSlots();
        for (int i = 0, size = slots.size(); i < size; i++) {
            if ((item = gear.get(slots.get(i))) != null && item.addExperience(game, distributions)) {
                recordDiscoveredItem(item);

                //  level up event
                game.getEffectState().scheduleEvent(game, item.getDefinition().getTriggerScript(TriggerType.ON_ITEM_LEVEL_UP), player.getLocation(), player.getLocation(), player.getCreatedAt());
                game.getEffectState().scheduleEvent(game, item.getTriggerScript(game, TriggerType.ON_ITEM_LEVEL_UP), player.getLocation(), player.getLocation(), player.getCreatedAt());

                MessageQueue message = MessageQueue.obtain();
                message.post(item.getDefinition().getName(), MessageType.NAME);
                message.post("leveled to", MessageType.NONE);
                message.post(String.valueOf(item.getLevel()), MessageType.RESOURCE_GAIN);
                game.getLogState().appendMessage(message);

                announceItemLevel(item);
            }
        }

        // The HUD is refreshed once, after all stat and item changes.
        game.getChatState().refresh();
    }

    /**
     * Returns floor(baseLevelXp × level^levelExponent). For example, base 100, exponent 2 and
     * level 3 give 900. The result is truncated toward zero on conversion to long.
     */
    public long getXpForLevel(long level) {

        long xp = (long) Math.floor(baseLevelXp * Math.pow(level, levelExponent));

        return xp;
    }

    /**
     * Returns whether the player is dead, and runs the death sequence once when life first reaches
     * 0 or below. Alternate death entries take priority: they run instead of dying and the call
     * returns false, even when immortal is set.
     */
    public boolean checkPlayerDeath() {

        if (this.dead) {
            return true;
        }

        // Life at 0 or below counts as death. A negative value is treated the same.
        final boolean isDead =
                this.game.getItemState().getPlayerEntity().getStats().getTarget(CharacterStat.LIFE).getValue() <= 0;

        // An immortal player with no alternate entries is never killed here.
        if (!isDead || (this.immortal && !game.getItemState().hasDeathEntries())) {
            return false;
        }

        // The entries run and false is returned, so the player stays alive even though life is
        // still 0 or below when this returns.
        if (game.getItemState().hasDeathEntries()) {
            Log2.debug("Skipping actual player death to run alternate death effects/events", this);
            runAlternateDeathEffects();
            return false;
        }

        // setShowDeathMessage(false) leaves out only this log line. The rest of the sequence still
        // runs.
        if (showDeathMessage) {
            MessageQueue message = MessageQueue.obtain();
            message.post("You died.", MessageType.RESOURCE_LOSS);
            game.getLogState().appendMessage(message);
        }

        final CharacterBase player =
                this.game.getItemState().getPlayerEntity();

        // The dying pose keeps the player's current direction for now.
        player.setBehavior(AnimationKey.fromStateAndDirection(ActionType.DYING, player.getBehavior().getDirection()));
        player.setInitialized(true);
        // For example, a time of 10000 and a duration of 3000 give 13000, the time after which
        // update opens the game-over menu.
        player.setDeathEndTime(game.getEphemeralStore().getTimeMs() + deathDurationMs);
        player.finishAction(game);

        // The state is read again after finishAction, so this call only turns the dying pose to face
        // BELOW_Y.
        player.setBehavior(AnimationKey.fromStateAndDirection(player.getBehavior().getState(), Direction.BELOW_Y));

        // The game-over sound plays at the moment of death, before the ON_DEATH script is
        // scheduled.
        game.getPlatformInfo().playSoundKey(SoundEvent.GAME_OVER);

        String eventCode =
                this.game.getNpcState().getCharacterRegistry().getCharacter(player.getOwnerName()).getEventScript(EventType.ON_DEATH);
        if (eventCode != null) {
            game.getEffectState().scheduleEvent(game, eventCode, player.getLocation(), player.getLocation(), player.getCreatedAt());
        }

        // The killer name counts only if it was recorded in this turn. See setKiller.
        final String killer =
                (this.killerTick == game.getEphemeralStore().getTurn()) ? this.killerName : "Unknown";

        game.getEventHandler().handle(game, GameEvent.PLAYER_KILLED, killer);

        // Latched last, so later calls return true at once without repeating the sequence.
        this.dead = true;
        return true;
    }

    /**
     * Turns the latest click into an ActionTask, or reconciles the task already running. Returns
     * true only when performAction should run now. Most branches that start a new task return
     * false, so the task runs on a later frame.
     */
    public boolean prepareAction(final int turnTarget) {

        // The pending click is taken out first, so it is used up even when this call returns
        // early.
        Tile lastPoint =
                this.game.getSharedState().getProps().take();

        // wait until the current perform action is done
        if (this.game.getItemState().getPlayerEntity().getSpeedModifier() >= turnTarget) {
            return true;
        }

        final CharacterBase player =
                this.game.getItemState().getPlayerEntity();

        final ActionTask actionTask =
                this.game.getItemState().getActiveAction();

        // reconcile current action
        if (actionTask != null && actionTask.getPlan().isComplete()) {
            if (actionTask.getPlan().hasPath() == false) {

                Log2.debug("path not possible - blocked. ", this);

                // A blocked path shows the blocked marker at the plan's end, when it has one, and
                // always at the player.
                if (actionTask.getPlan().getEnd() != null) {
                    game.getEphemeraState().spawnEphemeraAt(
                            EphemeraType.PATH_BLOCKED,
                            actionTask.getPlan().getEnd(),
                            actionTask.getDepth(),
                            Color.WHITE
                    );
                }
                game.getEphemeraState().spawnEphemeraAt(
                        EphemeraType.PATH_BLOCKED,
                        player.getLocation(),
                        player.getCreatedAt(),
                        Color.WHITE
                );

                game.getPlatformInfo().playSoundKey(SoundEvent.PATH_BLOCKED);

                // Ending the action clears the task, so the next click starts fresh.
                player.finishAction(game);
                return false;
            }

            //  cancel move on click
            if (lastPoint != null && player.getSpeedModifier() <= turnTarget) {

                Log2.debug("-- cancel action", this);
                game.getEphemeraState().spawnEphemeraAt(
                        EphemeraType.ACTION_CANCELLED,
                        lastPoint,
                        player.getCreatedAt(),
                        Color.WHITE
                );

                game.getEphemeraState().spawnEphemeraAt(
                        EphemeraType.ACTION_CANCELLED,
                        player.getLocation().copy(),
                        player.getCreatedAt(),
                        Color.WHITE
                );

                player.finishAction(game);
                return false;
            }

            //  allow action to run...
            return true;
        }

        //  player has an action, but the plan is not finished
        if (actionTask != null && actionTask.getPlan().isComplete() == false) {

            // Planning advances with argument 400 per call. While it is incomplete the player does
            // not move, and the next update continues the planning.
            actionTask.getPlan().advance(400);

            //  planning is not done yet.. don't move...
            if (actionTask.getPlan().isComplete() == false) {
                return false;
            }

            //  planning is done, and the path can be followed...
            if (actionTask.getPlan().hasPath()) {
                return true;
            }

            // Reached only when planning finished without a path.
            Log2.debug("-- incompete plan - path blocked", this);

            game.getEphemeraState().spawnEphemeraAt(
                    EphemeraType.PATH_BLOCKED,
                    actionTask.getPlan().getEnd(),
                    actionTask.getDepth(),
                    Color.WHITE
            );

            game.getEphemeraState().spawnEphemeraAt(
                    EphemeraType.PATH_BLOCKED,
                    player.getLocation(),
                    player.getCreatedAt(),
                    Color.WHITE
            );

            player.finishAction(game);
            return false;
        }

        //  no current action... dispatch the next one from the click
        if (actionTask == null && lastPoint != null) {

            // This depth value is passed as the "now" argument to every lookup and plan below.
            final long now =
                    game.getGlobalStore().getDepth();

            // In AIM mode a click fires the prepared ranged event or item. Clicking the player's
            // own tile leaves aim mode instead.
            if (game.getEffectState().getMode() == GamePlayMode.AIM) {

                if (player.getLocation().equals(lastPoint)) {
                    game.getEffectState().setMode(GamePlayMode.NORMAL);
                    return false;
                }

                // The player turns toward the target before the checks, so even a failed aim click
                // changes the facing.
                CharacterActionLib.faceTowards(player, lastPoint);

                final TileEvent tileEvent =
                        game.getEffectState().getPendingEvent();

                final ItemInstance itemEventItem =
                        game.getEffectState().getSelectedItem();

                // A pending tile event is needed, together with either an armed special attack or
                // a selected item.
                if (tileEvent != null
                    && (game.getEffectState().isSpecialAttack() || itemEventItem != null)) {

                    if (game.getEffectState().isSpecialAttack()) {

                        // A special attack costs one SPECIAL_ATTACK_POWER and is disarmed after a
                        // single use.
                        final RangedValue specialAbilityPower =
                                player.getStats().getTarget(CharacterStat.SPECIAL_ATTACK_POWER);

                        player.getStats().putTarget(
                                specialAbilityPower.withValue(
                                        (specialAbilityPower.getValue() - 1)
                                )
                        );

                        game.getEffectState().setSpecialAttack(false);
                        game.getChatState().refresh();
                    }

                    final ActionTask attackTask =
                            new ActionTask(NpcAction.RANGED_ATTACK,
                                    NoPlan.getInstance(), lastPoint, player.getCreatedAt());

                    // Set directly on the player with NoPlan, and true is returned so
                    // performAction fires in this same frame.
                    player.resetAction(game.getEphemeralStore(), attackTask);

                    return true;
                }

                // After a failed aim the mode goes back to NORMAL, and the click falls through to
                // normal handling below.
                Log2.errorWith("Item or event is null - failing aim click.", this);
                game.getEffectState().setMode(GamePlayMode.NORMAL);
            }

            final ScriptedNpc target =
                    game.getNpcState().getNpcAt(lastPoint, now);

            // Characters with the ENABLE_IGNORE_CLICKS effect are skipped, so a click on them is
            // handled as a click on their tile.
            if (target != null && target.getStats().hasEffect(StatusEffect.ENABLE_IGNORE_CLICKS.getStatId()) == false) {

                // Clicking a dead character does nothing at all.
                if (target.isDead()) {
                    return false;
                }

                // The final true argument is the same one used for ON_USE_ADJACENT routes further
                // down.
                final PossiblePlan plan =
                        game.getPurchaseState().findRouteForSingle(
                                game,
                                game.getItemState().getPlayerEntity(),
                                game.getItemState().getPlayerEntity().getLocation(), target.getLocation(),
                                now, true);

                // The action is ATTACK only when the character there is hostile to the player.
                // Otherwise the player walks next to the character.
                final NpcAction action =
                        (target.blocksTarget(player.getOwnerName())) ? NpcAction.ATTACK : NpcAction.MOVE;

                // The new task is planned and then advanced on later frames by the incomplete-plan
                // branch above.
                this.game.getItemState().resetAction(
                    this.game.getEphemeralStore(),
                    new ActionTask(action, plan, lastPoint, now)
                );

                return false;
            }

            // Clicking the player's own tile tries, in order: an ON_USE_ON_TOP decorator, a ground
            // pickup, then waiting.
            final boolean onPlayerTile =
                    game.getItemState()
                            .getPlayerEntity()
                            .getLocation()
                            .equals(lastPoint);

            if (onPlayerTile) {

                //  use a decorator that triggers when standing on top of it
                final List<DecoratorDefinition> decoratorList =
                        game.getDecoratorState().getDecorations(lastPoint, now);

                if (decoratorList != null) {
                    for (int i = 0, size = decoratorList.size(); i < size; i++) {

                        final List topTriggers =
                                decoratorList.get(i).getOnUseTriggers();

                        for (int j = 0, trigSize = topTriggers.size(); j < trigSize; j++) {

                            final Trigger trig = (Trigger) topTriggers.get(j);

                            // Only ON_USE_ON_TOP triggers count here. The first one found starts a
                            // USE task.
                            if (TriggerEvent.ON_USE_ON_TOP != trig.getEvent()) {
                                continue;
                            }

                            final PossiblePlan plan =
                                game.getPurchaseState().findRouteCardinal(
                                     game, game.getItemState().getPlayerEntity(),
                                     game.getItemState().getPlayerEntity().getLocation(), lastPoint, now
                                );

                            game.getItemState().resetAction(
                                    game.getEphemeralStore(),
                                    new ActionTask(NpcAction.USE, plan, lastPoint, now)
                            );
                            return false;
                        }
                    }
                }

                //  pick up the first item on the ground that isn't loot
                final List<ItemInstance> groundItems =
                        game.getAchievementState().getItems(lastPoint, now);

                if (groundItems != null && !groundItems.isEmpty()) {

                    ItemInstance pickupItem = null;

                    for (int i = 0, size = groundItems.size(); i < size; i++) {
                        final ItemInstance groundItem = groundItems.get(i);
                        // LOOT items are skipped because collectLoot applies them.
                        if (ItemType.LOOT != groundItem.getDefinition().getGroup()) {
                            pickupItem = groundItem;
                            break;
                        }
                    }

                    // When the pickup fails, for example with a full bag, the click goes on to the
                    // wait check.
                    if (pickupItem != null && pickUpItem(game, pickupItem)) {
                        return false;
                    }
                }

                if (clickToWait) {

                    final WaitAction waitAction =
                            game.getChatState()
                                    .getWaitButton();

                    // A missing wait button does not block waiting.
                    if (waitAction == null || waitAction.canWait(game)) {

                        game.getEphemeraState().spawnEphemeraAt(
                            EphemeraType.PLAYER_WAIT,
                            lastPoint, now, Color.WHITE
                        );

                        game.getPlatformInfo().playSoundKey(SoundEvent.PLAYER_WAITED);

                        MessageQueue message =
                                MessageQueue.obtain();

                        message.post(
                                "You wait...", MessageType.NONE
                        );

                        game.getLogState().appendMessage(message);

                        refreshView();

                        // The SLEEP task passes the turn through performAction, which calls
                        // CharacterActionLib.passTurn.
                        game.getItemState().resetAction(
                                game.getEphemeralStore(),
                                new ActionTask(
                                NpcAction.SLEEP,
                                NoPlan.getInstance(),
                                lastPoint,
                                now)
                        );

                        return false;
                    }
                }
            }

            //  check for interactive visuals placed on the clicked point
            final TurnState turnState =
                game.getEphemeralStore();
            final List<Ephemera> ephemera =
                game.getEphemeraState().getTextEphemera();

            // A text ephemera matches when its tile, shifted by its render translation, equals the
            // clicked tile.
            for (int index = 0, max = ephemera.size(); index < max; index++) {

                final Ephemera eph =
                        ephemera.get(index);

                final WorldPoint epPos =
                        eph.getTimer();

                final XyTransform offset =
                        eph.getRenderBounds(turnState);

                Tile epPoint =
                        Tile.fromWorld(epPos.getX(), epPos.getY());

                final float deltaX =
                        offset.getTranslateX();

                final float deltaY =
                        offset.getTranslateY();

                // Only a nonzero translation creates a shifted tile. Coordinates are truncated to
                // whole tiles. For example, x 4 with a shift of 1.6 gives 5.
                if (deltaX != 0 || deltaY != 0) {

                    final Tile shifted = Tile.of((long)(epPoint.getX() + deltaX), (long)
                            (epPoint.getY() + deltaY));

                    epPoint.release();
                    epPoint = shifted;
                }

                if (lastPoint.equals(epPoint)) {

                    epPoint.release();

                    final PossiblePlan plan;

                    // The trigger type decides what happens: ON_CLICK fires at once, and the
                    // ON_USE types plan a route to the ephemera.
                    switch (eph.getTriggerType()) {
                        case ON_CLICK:
                            //  just fire trigger, don't change action schedule
                            game.getEffectState().scheduleEvent(game, eph.getPerTurnEvent(),
                                lastPoint, lastPoint, now);
                            return false;
                        case ON_USE_ADJACENT:
                            plan = game.getPurchaseState()
                                    .findRouteForSingle(game, player,
                                player.getLocation(), lastPoint, now, true);
                            break;
                        case ON_USE_ON_TOP:
                            plan = game.getPurchaseState()
                                .findRouteCardinal(game, player,
                                player.getLocation(), lastPoint, now);
                            break;
                        case ON_USE_WITHIN_TWO:
                            plan = game.getPurchaseState()
                                    .findRouteAroundTile(game, player,
                                player.getLocation(), lastPoint, now);
                            break;
                        // Other trigger types give no plan, so the search goes on to the remaining
                        // ephemera.
                        default:
                            plan = null;
                            break;
                    }

                    if (plan != null) {
                        game.getItemState().resetAction(
                                game.getEphemeralStore(),
                                new ActionTask(NpcAction.USE, plan, lastPoint, now)
                        );
                        return false;
                    }
                }
            }

            // Decorators on the clicked tile can block walking, fire on-enter triggers, or start a
            // USE task.
            final List<DecoratorDefinition> decorator =
                    game.getDecoratorState().getDecorations(
                            lastPoint, now);

            final EntityRegistry sp =
                    game.getPlatformInfo().getRegistry();

            // A tile the player cannot see blocks walking outright, and its sight-requiring
            // decorators count only when DecorationCache.isVisible allows.
            final boolean mustVisit =
                    game.getItemState().isVisited(lastPoint) == false;

            // A tile that is not visited can never be walked to.
            boolean canWalk = !mustVisit;

            if (decorator != null) {

                for (int index = 0, deco = decorator.size(); index < deco; index++) {

                    final DecoratorDefinition item =
                            decorator.get(index);

                    // On a tile that is not visited, decorators that render only when visible
                    // count only if DecorationCache.isVisible returns true.
                    if (mustVisit && item.isOnlyRenderIfVisible() && DecorationCache.isVisible(
                        game,
                        item,
                        lastPoint,
                        now) == false) {
                        continue;
                    }

                    //  an impassable decorator blocks the move action
                    if (!item.isWalkable()) {
                        canWalk = false;
                    }

                    final List triggers = item.getOnEnterTriggers();
                    // The first decorator with on-enter triggers fires every one of them whose
                    // flag is not set on the player, then ends the click with no move.
                    if (triggers.isEmpty() == false) {

                        for (int trigIndex = 0, trigMax = triggers.size();
                             trigIndex < trigMax; trigIndex++
                        ) {

                            final Trigger nextTrigger =
                                    (Trigger) triggers.get(trigIndex);

                            if (nextTrigger.getFlagCondition() == null
                                || player.getStats().hasEffect(nextTrigger.getFlagCondition()) == false) {

                                final Descriptor randomSound =
                                        sp.findEntry(nextTrigger.getSoundEffect());

                                if (randomSound != null) {
                                    game.getPlatformInfo().playSoundAt(randomSound, lastPoint, now);
                                }

                                nextTrigger.fire(game, lastPoint, lastPoint, now);
                            }
                        }

                        // Returned after firing, even when every trigger was skipped by its flag.
                        return false;
                    }

                    // Only the first on-use trigger's event type chooses the route style.
                    if (item.getOnUseTriggers().isEmpty() == false) {

                        final PossiblePlan plan;
                        final TriggerEvent trig =
                                ((Trigger) item.getOnUseTriggers().get(0)).getEvent();

                        if (TriggerEvent.ON_USE_ADJACENT == trig) {
                            plan = game.getPurchaseState().findRoutesForTraits(game,
                                player,
                                item, player.getLocation(), lastPoint, now, true);
                        }
                        else if (TriggerEvent.ON_USE_ON_TOP == trig) {
                            plan = game.getPurchaseState().findRouteCardinal(game, player,
                                    player.getLocation(), lastPoint, now);
                        }
                        else if (TriggerEvent.ON_USE_WITHIN_TWO == trig) {
                            plan = game.getPurchaseState().findRouteAroundTile(game, player,
                                player.getLocation(), lastPoint, now);
                        }
                        else {
                            Log2.errorWith("Unhandled trigger type found: "
                                    + trig, this);
                            plan = null;
                        }

                        // Without a plan no task starts, and the click still ends here.
                        if (plan != null) {
                            game.getItemState().resetAction(game.getEphemeralStore(), new ActionTask(NpcAction.USE, plan, lastPoint, now));
                        }

                        return false;
                    }
                }
            }

            // A walkable tile that is not the player's own gets a MOVE task. Every other case
            // shows blocked feedback, including the player's own tile when nothing there was used,
            // picked up or waited on.
            if (canWalk && !onPlayerTile) {
                this.game.getItemState().resetAction(this.game.getEphemeralStore(),
                        new ActionTask(NpcAction.MOVE, game.getPurchaseState()
                        .findRouteCardinal(game, player,
                                player.getLocation(), lastPoint, now), lastPoint, now));
            }
            else {
                game.getEphemeraState()
                        .spawnEphemeraAt(
                        EphemeraType.PATH_BLOCKED, lastPoint, now, Color.WHITE);

                game.getEphemeraState()
                        .spawnEphemeraAt(
                        EphemeraType.PATH_BLOCKED, player.getLocation(), now, Color.WHITE);

                game.getPlatformInfo().playSoundKey(SoundEvent.PATH_BLOCKED);
            }

            return false;
        }

        //  no plan, no current action, no proposed actions... player is done.
        return false;
    }

    /**
     * The diagonal move times were computed once in the constructor.
     */
    public long getDiagonalNonPlayerMoveTimeMs() {
        return this.diagonalNonPlayerMoveTimeMs;
    }

    public long getNonPlayerMoveTimeMs() {
        return this.nonPlayerMoveTimeMs;
    }

    public long getDiagonalPlayerMoveTimeMs() {
        return this.diagonalPlayerMoveTimeMs;
    }

    public long getPlayerMoveTimeMs() {
        return this.playerMoveTimeMs;
    }

    /**
     * Logs an item's level-up under its name, or under its description while the item is not yet
     * known. It also shows the bag notice and redraws the inventory grid. A null item does
     * nothing.
     */
    public void announceItemLevel(final ItemInstance item) {

        if (item == null) {
            return;
        }

        MessageQueue message;
        String name;

        if (game.getQuestState().isKnownItem(item)) {
            message = MessageQueue.obtain();
            name = item.getDefinition().getName();
        }
        else {
            message = MessageQueue.obtain();
            name = item.getDefinition().getDescription();
        }

        message.post(name, MessageType.NAME);
        message.post("gained a level!", MessageType.NONE);
        game.getLogState().appendMessage(message);
        game.getChatState().showBagNotice();
        game.getChatState().getInventoryGrid().refreshSlots();
    }

    /**
     * Moves a ground item into the player's stacks, using up the player's action for the turn.
     * Returns false without changes when the player has already acted this turn or is dying. When
     * the stacks reject the item, it shows bag-full feedback.
     */
    public boolean pickUpItem(final GameSession2<?> game,
                             final ItemInstance itemInstance) {

        final CharacterBase buno =
                game.getItemState().getPlayerEntity();

        final double actionTurn =
            game.getItemState()
                .getPlayerEntity()
                .getSpeedModifier();

        // For example, a speed modifier of 41 in turn 42 allows the pickup. Afterwards it is 42,
        // so a second pickup in turn 42 returns false.
        if (actionTurn >= game.getEphemeralStore().getTurn()) {
            return false;
        }

        // isInitialized is set by checkPlayerDeath and cleared by revive, so a dying player cannot
        // pick anything up.
        if (buno.isDead()
                || buno.isInitialized()) {
            Log2.warnWith("Can't pickup, player is dead", this);
            return false;
        }

        final StackContainer container =
            buno.getAnimator().getStacks();

        if (container.add(itemInstance)) {

            final Item itemDefinition =
                    itemInstance.getDefinition();

            final String soundName =
                    itemDefinition.getSoundIdForUse();

            Descriptor descriptor =
                    game.getPlatformInfo()
                            .getRegistry()
                            .findEntry(soundName);

            //  fall back to a pickup sound by rarity
            if (descriptor == null) {
                // Without a use sound, the pickup sound is chosen by rarity. Rarities not listed
                // here use the common-rarity sound.
                switch (itemDefinition.getRarity()) {
                    case COMMON:
                        descriptor = game.getPlatformInfo()
                            .getRegistry()
                            .findByType(SoundEvent.WHITE_ITEM_PICKUP);
                        break;
                    case UNCOMMON:
                        descriptor = game.getPlatformInfo()
                                .getRegistry()
                                .findByType(SoundEvent.GREEN_ITEM_PICKUP);
                        break;
                    case RARE:
                        descriptor = game.getPlatformInfo()
                                .getRegistry()
                                .findByType(SoundEvent.BLUE_ITEM_PICKUP);
                        break;
                    case EPIC:
                        descriptor = game.getPlatformInfo()
                                .getRegistry()
                                .findByType(SoundEvent.PURPLE_ITEM_PICKUP);
                        break;
                    case LEGENDARY:
                        descriptor = game.getPlatformInfo()
                                .getRegistry()
                                .findByType(SoundEvent.ORANGE_ITEM_PICKUP);
                        break;
                    default:
                        Log2.warnWith("Unhandled rarity type: " + itemDefinition.getRarity() + ", no pickup sound.", this);
                        descriptor = game.getPlatformInfo()
                                .getRegistry()
                                .findByType(SoundEvent.WHITE_ITEM_PICKUP);
                }
            }

            if (descriptor != null) {
                game.getPlatformInfo()
                        .playEffect(descriptor);
            }

            // The item is already in the stacks at this point. A failed ground removal is only
            // logged.
            if (!game.getAchievementState()
                    .removeItem(itemInstance, buno.getLocation(), buno.getCreatedAt())) {
                Log2.errorWith("Failed to remove item from ground that was added to player...", this);
            }

            MessageQueue message;

            // Unknown items are named by their description, as in announceItemLevel.
            if (game.getQuestState().isKnownItem(itemInstance)) {
                message = MessageQueue.obtain();
                message.post("Picked up", MessageType.NONE);
                message.post(itemDefinition.getName(), MessageType.NAME);
            }
            else {
                message = MessageQueue.obtain();
                message.post("Picked up", MessageType.NONE);
                message.post(itemDefinition.getDescription(), MessageType.NAME
                );
            }

            game.getLogState()
                    .appendMessage(message);

            game.getChatState()
                    .getInventoryGrid()
                    .refreshSlots();

            game.getChatState()
                    .updateInventorySlotsLabel();

            // Raising the modifier by one is what uses up the turn.
            game.getItemState().getPlayerEntity().setSpeedModifier(actionTurn + 1);

            game.getChatState().refresh();

            return true;
        }

        // Any rejection by the container is reported as a full bag.
        game.getEphemeraState()
            .spawnEphemeraAt(
                EphemeraType.PLAYER_BAG_FULL,
                buno.getLocation(),
                buno.getCreatedAt(), Color.WHITE
            );

        game.getPlatformInfo()
            .playSoundKey(SoundEvent.BAG_FULL);

        return false;
    }

    /**
     * Equips the ground bag with the most INVENTORY_SLOTS at the player's tile, when it has more
     * than the bag being worn. Items the swap releases go into the stacks.
     */
    public void checkBagUpgrade(final GameSession2<?> game) {

        long curTime = game.getEphemeralStore().getTurn();

        // The handled-bag set lasts for one turn. In a new turn every bag is compared again.
        if (curTime != this.bagTick) {
            this.bagHandledIds.clear();
            this.bagTick = curTime;
        }

        CharacterBase player =
                this.game.getItemState().getPlayerEntity();

        Tile lastPoint =
                player.getLocation();

        long playerDepth = player.getCreatedAt();

        // This is the list getItems returns, and the loop removes equipped bags from it directly.
        final List itemList
                = (List) this.game.getAchievementState().getItems(lastPoint, playerDepth);

        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        EquippedGear equippedGear = player.getAnimator().getEquipment();
        StackContainer stackContainer = player.getAnimator().getStacks();

        ItemInstance bagTransition = null;

        ItemInstance equippedItem = equippedGear.get(EquipSlot.BAG);
        // bagPocketsPrev starts at the worn bag's slots and rises with each bag equipped, so a bag
        // is equipped only when larger than every bag before it. An empty bag slot counts as 0
        // slots.
        long bagPocketsPrev = (equippedItem == null) ? 0 : equippedItem.getModifiers().sumCountFor(CharacterStat.INVENTORY_SLOTS);

        boolean transitioned = false;

        ItemType itemType;
        ItemInstance bag;

        for (int i = 0; i < itemList.size(); i++) {

            bag = (ItemInstance) itemList.get(i);
            itemType = bag.getDefinition().getGroup();

            if (ItemType.BAG == itemType) {

                // Each bag is compared at most once per turn, whether or not it was equipped.
                if (this.bagHandledIds.contains(bag.getInstanceId())) {
                    continue;
                }

                this.bagHandledIds.add(bag.getInstanceId());

                // For example, wearing 8 slots with ground bags of 10 and 12: the 10 is equipped
                // first, then the 12 because 12 > 10.
                if (bag.getModifiers().sumCountFor(CharacterStat.INVENTORY_SLOTS) > bagPocketsPrev) {

                    EquipSlot equipSlot =
                        EquipSlot.BAG;

                    ItemInstance preBagItem =
                        equippedGear.get(equipSlot);

                    // Swapping returns the items the slot change released.
                    List<ItemInstance> unequipItems =
                        equippedGear.equip(equipSlot, bag);

                    //  move the items released by the swap into the stack, except the old bag itself
                    if (unequipItems != null && unequipItems.isEmpty() == false) {
                        // Walks backwards through the released items and adds each to the stacks,
                        // except the bag that was worn before this swap.
                        for (int j = (unequipItems.size() - 1); j >= 0; --j) {
                            ItemInstance transient_i = unequipItems.get(j);
                            if (preBagItem != null && transient_i.getInstanceId().equals(preBagItem.getInstanceId())) {
                                continue;
                            }
                            stackContainer.add(transient_i);
                        }
                    }

                    // The post-decrement keeps the index on the element that shifted into this
                    // slot.
                    itemList.remove(i--);

                    bagTransition = bag;
                    bagPocketsPrev = bag.getModifiers().sumCountFor(CharacterStat.INVENTORY_SLOTS);
                    transitioned = true;
                }
            }
        }

        // Only the last bag equipped in this call is named in the message and plays its sound.
        if (transitioned) {

            if (bagTransition != null) {

                final Item item = bagTransition.getDefinition();

                final MessageQueue messageQueue = MessageQueue.obtain();
                messageQueue.post("Found bigger bag! Equipped", MessageType.NONE);
                messageQueue.post(item.getName(), MessageType.NAME);

                this.game.getLogState().appendMessage(messageQueue);

                final String soundCode = item.getSoundIdForUse();

                if (soundCode != null) {
                    final Descriptor descriptor = game.getPlatformInfo().getRegistry().findEntry(soundCode);
                    if (descriptor != null) {
                        game.getPlatformInfo().playEffect(descriptor);
                    }
                }
            }

            this.game.getChatState().updateInventorySlotsLabel();

            GridPoint gridPoint =
                    GridPoint.fromPosition(lastPoint, playerDepth);

            // The grid point at the player's tile is locked after a swap, in the same way
            // collectLoot does after collecting.
            this.game.getAchievementState().lock(gridPoint);
            gridPoint.recycle();
            this.game.getChatState().getInventoryGrid().refreshSlots();
        }
    }

    /**
     * Pulls in XP drops near the player. Each timed ephemera on the player's depth value within
     * 2.25 world units flies to the player over 100 ms, is cancelled, and awards the XP the drop
     * effect gives for its label.
     */
    public void collectXpDrops(final GameSession2<?> game) {

        // With no drop effect configured, the method returns before any lookup.
        if (xpDropEffect == null) {
            return;
        }

        // The definition is cast to XpDropEffect, so the configured name must refer to that kind
        // of effect.
        final XpDropEffect effect =
                (XpDropEffect) this.game.getEffectState()
                        .getTileEffectLibrary()
                        .getDefinition(xpDropEffect);

        if (effect == null) {
            return;
        }

        final List<EphemeraEffect> effects =
                this.game.getEphemeraState().getTimedEphemera();

        final int effectCount =
            effects.size();

        if (effectCount == 0) {
            return;
        }

        boolean effectTriggered = false;
        long totalAwardXp;

        final CharacterBase playerEntity =
                this.game.getItemState().getPlayerEntity();

        // The player's center in world units is measured against each ephemera's position, and the
        // position object is released after the loop.
        final WorldPoint playerPosition =
                WorldPoint.of(playerEntity.getCenterX(), playerEntity.getCenterY());

        final long playerDepth = playerEntity.getCreatedAt();
        final long curSessionTimeMs = this.game.getEphemeralStore().getTimeMs();

        // The count is read once before the loop, so effects added during it are not scanned.
        for (int i = 0; i < effectCount; i++) {

            final EphemeraEffect eff =
                    effects.get(i);

            final WorldPoint effectPosition =
                    eff.getTimer();

            //  only collect drops on the same floor and close to the player
            if (eff.getDuration() != playerDepth
                    || 2.25 < playerPosition.distanceTo(effectPosition)) {
                continue;
            }

            // The fly-in effect runs from the current session time to 100 ms later.
            final MoveEffect moveEffect =
                    MoveEffect.createFromVectors(
                            eff.getSource(),
                            effectPosition,
                        playerPosition,
                        playerDepth,
                        curSessionTimeMs,
                        curSessionTimeMs + 100
                    );

            this.game.getEphemeraState().addToLayer(effectLayer, moveEffect);
            // The XP amount comes from the effect definition, keyed by the ephemera's label.
            totalAwardXp = effect.getXpAmount(eff.getLabel());

            //  consume the effect
            eff.cancel();

            // Each drop with a positive amount calls awardXp on its own, so one collection can
            // cause several level-ups.
            if (totalAwardXp > 0) {
                awardXp(
                    totalAwardXp,
                    0
                );
                effectTriggered = true;
            }
        }

        playerPosition.release();

        // One sound plays for all the drops collected in this call.
        if (effectTriggered) {

            String soundName = effect.pickSound(this.game.getWorldRandom());

            if (soundName != null) {
                final Descriptor descriptor = this.game.getPlatformInfo().getRegistry().findEntry(soundName);
                if (descriptor != null) {
                    this.game.getPlatformInfo().playSoundAt(descriptor, playerEntity.getLocation(), playerDepth);
                }
            }

            this.game.getChatState().refresh();
        }
    }

    /**
     * Applies LOOT items on the player's tile to resources, then removes each applied item and
     * flies a marker from the player to the HUD. An item that would overflow a full capped
     * resource stays on the ground.
     */
    public void collectLoot(final GameSession2<?> game) {

        long curEphemeralTime =
                game.getEphemeralStore().getTurn();

        // The turn number decides when the set of looted ids is cleared.
        if (curEphemeralTime != this.lootTick) {
            this.lootedItemIds.clear();
            this.lootTick = curEphemeralTime;
        }

        CharacterBase player =
                this.game.getItemState().getPlayerEntity();

        Tile lastPoint =
                player.getLocation();

        long curTime =
                player.getCreatedAt();

        final List itemList
                = (List) this.game.getAchievementState().getItems(lastPoint, curTime);

        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        boolean collected = false;

        ItemType itemType;
        ItemInstance item;

        //  traverse items, applying loot resources to the player
        for (int i = 0; i < itemList.size(); i++) {

            item = (ItemInstance) itemList.get(i);
            final Item itemDefinition = item.getDefinition();
            itemType = itemDefinition.getGroup();

            if (ItemType.LOOT == itemType) {

                // Items already processed this turn are skipped, including ones left on the ground
                // because a resource was full.
                if (this.lootedItemIds.contains(item.getInstanceId())) {
                    continue;
                }

                this.lootedItemIds.add(item.getInstanceId());

                // The first granted resource picks the target: LIFE or MANA the vitals area,
                // SPECIAL_ATTACK_POWER the attack orb. Gold alone keeps it null, so the loot
                // bounds are used later.
                Rect targetRect = null;

                boolean addedGold = false;
                boolean blocked = false;

                // First pass: the item is blocked when any capped resource it grants is already at
                // its maximum.
                for (int j = 0; j < lootResourceCount && !blocked; j++) {
                    final CharacterStat resourceType = lootResourceTypes.get(j);
                    if (resourceType.isCapped() && item.getModifiers().sumCountFor(resourceType) != 0) {
                        final RangedValue value = player.getStats().getTarget(resourceType);
                        blocked = value.getMax() == value.getValue();
                    }
                }

                // Resources are applied in lootResourceTypes order, each one as it is reached.
                // When any resource is full, none are added, the loop stops at the full one and
                // the item stays on the ground.
                for (int j = 0; j < lootResourceCount; j++) {

                    final CharacterStat resourceType =
                        lootResourceTypes.get(j);

                    final long delta = item.getModifiers()
                            .sumCountFor(resourceType);

                    if (delta == 0) {
                        continue;
                    }

                    if (targetRect == null) {
                        if (CharacterStat.LIFE == resourceType || CharacterStat.MANA == resourceType) {
                            targetRect = game.getChatState().getVitalsCenter();
                        }
                        else if (CharacterStat.SPECIAL_ATTACK_POWER == resourceType) {
                            targetRect = game.getChatState().getAttackOrbBounds();
                        }
                    }

                    // The value before the pickup. Its add result is written back below.
                    final RangedValue lastValue = player.getStats().getTarget(resourceType);

                    // Reports the full resource with a message, plus an ephemera and sound for
                    // LIFE, MANA or SPECIAL_ATTACK_POWER.
                    if (resourceType.isCapped() && lastValue.getMax() == lastValue.getValue()) {

                        Log2.info("Skipping loot pickup: " + resourceType.getKey() + " is max limited. " + lastValue.getMax() + " == " + lastValue.getValue());

                        MessageQueue message =
                                MessageQueue.obtain();

                        message.post("Can't pickup", MessageType.NONE);
                        message.post(itemDefinition.getName(), MessageType.NAME);
                        message.post(resourceType.getDisplayName(), MessageType.RESOURCE_GAIN);
                        message.post("is full", MessageType.NONE);

                        game.getLogState().appendMessage(message);

                        if (CharacterStat.LIFE == resourceType) {
                            game.getEphemeraState().spawnEphemeraAt(
                                    EphemeraType.PLAYER_HEALTH_FULL,
                                    this.game.getItemState().getPlayerEntity().getLocation(),
                                    this.game.getItemState().getPlayerEntity().getCreatedAt(), Color.WHITE
                            );
                            game.getPlatformInfo()
                                    .playSoundKey(SoundEvent.HEALTH_FULL);
                        }
                        else if (CharacterStat.MANA == resourceType) {
                            game.getEphemeraState().spawnEphemeraAt(
                                    EphemeraType.PLAYER_MANA_FULL,
                                    this.game.getItemState().getPlayerEntity().getLocation(),
                                    this.game.getItemState().getPlayerEntity().getCreatedAt(), Color.WHITE
                            );
                            game.getPlatformInfo()
                                    .playSoundKey(SoundEvent.MANA_FULL);
                        }
                        else if (CharacterStat.SPECIAL_ATTACK_POWER == resourceType) {
                            game.getEphemeraState().spawnEphemeraAt(
                                    EphemeraType.PLAYER_SPECIAL_ATTACK_FULL,
                                    this.game.getItemState().getPlayerEntity().getLocation(),
                                    this.game.getItemState().getPlayerEntity().getCreatedAt(), Color.WHITE
                            );
                            game.getPlatformInfo()
                                    .playSoundKey(SoundEvent.SPECIAL_ATTACK_FULL);
                        }

                        blocked = true;
                        break;
                    }

                    // While blocked, resources before the full one are skipped and never applied.
                    if (blocked) {
                        continue;
                    }

                    // Gold also counts toward the lifetime gold statistic, and it queues the two
                    // leaderboard updates below.
                    if (CharacterStat.GOLD == resourceType) {
                        game.getPlayerState().add(StatisticType.GOLD_PICKED_UP, delta);
                        addedGold = true;
                    }

                    final MessageQueue message
                        = MessageQueue.obtain();

                    message.post("Picked up", MessageType.NONE);
                    message.post(itemDefinition.getName(), MessageType.NAME);
                    message.post("gained", MessageType.NONE);
                    message.post(delta +
                        " " + resourceType.getDisplayName(), MessageType.RESOURCE_GAIN);

                    game.getLogState()
                            .appendMessage(message);

                    //  update stored value for resource
                    player.getStats()
                            .putTarget(
                                lastValue.add(delta)
                            );
                }

                if (addedGold) {
                    game.getLeaderboardManager().queueBoard(PlayerStat.GOLD_COLLECTED);
                    game.getLeaderboardManager().queueBoard(PlayerStat.GOLD_COLLECTED_HARDCORE);
                }

                //  a full resource leaves the item on the ground
                if (blocked) {
                    // A blocked item keeps its id in lootedItemIds, so it is not retried until the
                    // turn changes.
                    continue;
                }

                // The use sound plays only for items that were actually applied.
                final String soundCode = item.getDefinition().getSoundIdForUse();

                if (soundCode != null) {
                    final Descriptor descriptor = game.getPlatformInfo().getRegistry().findEntry(soundCode);
                    if (descriptor != null) {
                        game.getPlatformInfo().playEffect(descriptor);
                    }
                }

                //  remove ground item
                itemList.remove(i);
                i--;

                // Gold-only loot flies to the loot bounds.
                if (targetRect == null) {
                    targetRect = game.getChatState().getLootBounds();
                }

                //  fly a marker from the player's screen position to the status bar
                final double viewLeft = game.getGlobalStore().getViewLeft();
                final double viewTop = game.getGlobalStore().getViewTop();
                final double viewWidth = game.getGlobalStore().getViewRight() - viewLeft;
                final double viewHeight = game.getGlobalStore().getViewBottom() - viewTop;
                final double xRatio = (player.getCenterX() - viewLeft) / viewWidth;
                final double yRatio = (player.getCenterY() - viewTop) / viewHeight;

                final CameraController camera = game.getGlobalStore();
                final double screenWidth = game.getGlobalStore().getScreenWidth();
                final double screenHeight = game.getGlobalStore().getScreenHeight();

                final Vec2 screenPosition =
                        CoordinateUtil.screenToVector(camera, screenWidth * xRatio, yRatio * screenHeight);

                // The marker starts as a highlight-sized rectangle centered on the player's screen
                // position.
                final float halfWidth = game.getChatState().getHighlightWidth() / 2.0F;
                final float halfHeight = game.getChatState().getHighlightHeight() / 2.0F;

                final long curTimeMs = this.game.getEphemeralStore().getTimeMs();

                // The marker lasts from now until now plus ItemMenuLib's slop time.
                final LootArrowMarker arrowMarker =
                        new LootArrowMarker(
                                game, null, item.getDefinition(),
                                Rect.of(screenPosition.getX() - halfWidth,
                                        screenPosition.getY() - halfHeight,
                                        screenPosition.getX() + halfWidth,
                                        screenPosition.getY() + halfHeight
                                ),
                                targetRect,
                                curTimeMs, curTimeMs + ItemMenuLib.getSlopTimeForSensitivity());

                // The marker is added first among the menus.
                game.getChatState()
                        .addMenuFirst(arrowMarker);

                screenPosition.release();

                collected = true;
            }
        }

        // After any collection the HUD is refreshed and the grid point at the player's tile is
        // locked.
        if (collected) {
            this.game.getChatState().refresh();

            final GridPoint gridPoint =
                    GridPoint.fromPosition(lastPoint, curTime);

            this.game.getAchievementState().lock(gridPoint);
            gridPoint.recycle();
        }
    }

}

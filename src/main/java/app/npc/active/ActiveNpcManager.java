/*
 * Drives the per-turn behaviour of active npcs. It keeps the shared active and visible npc lists
 * in step with what the player and the npcs can see, and it ticks npc effects and activities. It
 * turns each npc's AI focus into an ActionTask with a path plan, then spends npc turn counters on
 * moves, attacks, activities and waits. The methods that walk npcs use the live list from
 * npcState.getActiveNpcs() and add or remove entries in it directly. An npc is due to act while
 * the counter read by getSpeedModifier is at or below the energy limit, and each completed action
 * adds its cost to that counter. Npcs flagged initialized are treated as dying: processNpcDeaths
 * sets the flag and later removes them, and the move and cost passes skip them.
 */
package app.npc.active;

import app.config.GameMode;
import app.config.GameSetting;
import app.config.GameSettings;
import app.content.Descriptor;
import app.content.EntityRegistry;
import app.creature.ActionType;
import app.creature.AnimationKey;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.callback.TriggerListener;
import app.character.action.ActionTask;
import app.character.action.CharacterActionLib;
import app.character.action.NpcAction;
import app.character.action.NpcActionLib;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.effects.EffectRegistry;
import app.effects.EffectTrigger;
import app.effects.EffectType;
import app.event.GameEvent;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.ItemInstance;
import app.item.ItemType;
import app.item.TriggerType;
import app.map.tilecache.TileSnapshot;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatStat;
import app.metrics.entry.RangedValue;
import app.metrics.filter.StatusEffect;
import npc.activity.ActivityInstance;
import app.notice.EphemeraType;
import app.path.plan.NoPlan;
import app.path.plan.PossiblePlan;
import app.query.filter.NamedFilter;
import app.query.filter.expr.Filter;
import app.render.color.Color;
import app.state.NpcCache;
import app.state.WorldRandom;
import app.trigger.base.Trigger;
import app.util.log.Log2;
import app.vision.EventType;
import app.vision.Vision;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import messages.MessageQueue;
import messages.MessageType;
import npc.ScriptedNpc;
import world.dungeon.Room;
import world.npc.NpcChunkEntry;

import com.brararix.core.ai.AiFocus;
import com.brararix.core.ai.AiPersonality;
import com.brararix.core.ai.StandardAiPersonality;
import com.brararix.core.effect.log.LogLib;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Manager for calculating npc actions and behaviors.
 */
public class ActiveNpcManager implements TriggerListener {

    /**
     * Supplies the active npc list, the per-chunk entry npcs and the character registry.
     * activateChunkNpcs, processNpcDeaths and updateActiveNpcs add to and remove from the list
     * returned by getActiveNpcs in place, so each pass sees the others' edits within the same
     * turn.
     */
    private final NpcCache npcState;
    /**
     * Session held for the manager's lifetime. Several methods also receive a session parameter
     * with the same name; calls written with this. read the held field, the others read the
     * parameter.
     */
    private final GameSession2<?> gameContext;

    /**
     * Added to the current time when an npc dies to give its death end time. A value of zero or
     * less makes processNpcDeaths remove the npc in the same call that marks it dying.
     */
    private final long deathDurationMs;

    /**
     * Upper bound (exclusive) for the random distance handed to findTileNearPoint by wander and
     * patrol fallback. A radius of 5 gives a distance from 0 to 4, and a radius of 0 skips the
     * random call and uses distance 0.
     */
    private final int wanderTileRadius;
    /**
     * Inclusive turn bounds used by randomWanderWait. When the maximum is not above the minimum,
     * the wait is always the minimum.
     */
    private final int wanderWaitMin;
    private final int wanderWaitMax;
    /**
     * Inclusive turn bounds used by randomPatrolWait, with the same rule: a maximum at or below
     * the minimum yields exactly the minimum.
     */
    private final int patrolWaitMin;
    private final int patrolWaitMax;
    /**
     * Flee search radius in whole tiles. It is also doubled to give the number of plan steps
     * advanced before a flee path is accepted.
     */
    private final int fleeTileRadius;
    /**
     * Same flee radius held as a double, which is the type findClosestTile takes.
     */
    private final double fleeRadius;
    /**
     * Distance in tiles beyond which an npc drops the player tile it remembers. Only its square is
     * compared, against distanceSquaredTo.
     */
    private final double forgetPlayerDistance;
    /**
     * Square of the forget distance, so checks need no square root. A setting of 12 tiles gives
     * 144, and a remembered tile 10 tiles across and 8 down (164) is forgotten.
     */
    private final double forgetPlayerDistanceSquared;

    /**
     * Reads every tuning value once from the settings, so setting changes after construction do
     * not reach this manager.
     */
    public ActiveNpcManager(GameSession2<?> gameContext, NpcCache npcState, GameSettings gameSettings) {
        this.npcState = npcState;
        this.gameContext = gameContext;

        this.deathDurationMs = gameSettings.getLong(GameSetting.DEATH_DURATION_NPC_MS);
        this.wanderTileRadius = gameSettings.getInt(GameSetting.NPC_WANDER_TILE_RADIUS);
        this.wanderWaitMin = gameSettings.getInt(GameSetting.NPC_WANDER_WAIT_MIN);
        this.wanderWaitMax = gameSettings.getInt(GameSetting.NPC_WANDER_WAIT_MAX);
        this.patrolWaitMin = gameSettings.getInt(GameSetting.NPC_PATROL_WAIT_MIN);
        this.patrolWaitMax = gameSettings.getInt(GameSetting.NPC_PATROL_WAIT_MAX);

        this.fleeTileRadius = gameSettings.getInt(GameSetting.MIN_NPC_FLEE_TILE_RADIUS);
        // Widens the int radius to the double the flee search expects; the value does not change.
        this.fleeRadius = fleeTileRadius * 1.0F;
        this.forgetPlayerDistance = gameSettings.getInt(GameSetting.NPC_FORGET_PLAYER_TILE_DISTANCE);
        // Computed once here because melee planning and moveNpcs both compare against it for every
        // npc.
        this.forgetPlayerDistanceSquared = forgetPlayerDistance * forgetPlayerDistance;
    }

    /**
     * Picks a patrol wait turn count uniformly between patrolWaitMin and patrolWaitMax inclusive,
     * using the session's game random.
     */
    private int randomPatrolWait(GameSession2<?> gameContext) {
        // Holds the width of the range, not a minimum. With min 2 and max 5 it is 3, nextInt(4)
        // returns 0 to 3, and the result is 2 to 5. A width of zero or less returns patrolWaitMin
        // unchanged.
        int min = this.patrolWaitMax - patrolWaitMin;

        if (min > 0) {
            Random random = gameContext.getWorldRandom().getGameRandom();
            return patrolWaitMin + random.nextInt(min + 1);
        }

        return patrolWaitMin;
    }

    /**
     * Same inclusive pick as randomPatrolWait, over the wander bounds. With min 1 and max 1 the
     * width is 0, so the method returns 1 without touching the random.
     */
    private int randomWanderWait(GameSession2<?> gameContext) {
        int min = this.wanderWaitMax - wanderWaitMin;

        if (min > 0) {
            Random random = gameContext.getWorldRandom().getGameRandom();
            return wanderWaitMin + random.nextInt(min + 1);
        }

        return wanderWaitMin;
    }

    /**
     * Call once per turn, regardless of npc move speeds etc
     */
    public void tickNpcEffects() {
        // Fires the dispatcher's per-turn triggers for each active npc at its tile and level.
        // runTurn calls this after the effect timers have been updated.
        List<ScriptedNpc> npcs = npcState.getActiveNpcs();

        for (int i = 0, l = npcs.size(); i < l; i++) {
            ScriptedNpc npc = npcs.get(i);
            gameContext.getTriggerDispatcher().runTurnTriggers(gameContext, npc, npc.getLocation(), npc.getCreatedAt());
        }
    }

    /**
     * Adds the always-active npcs registered in the given chunk to the active list. Ids already
     * active are collected first so the check is a set lookup rather than a list scan per entry.
     */
    public void activateChunkNpcs(GridPoint chunkPoint) {
        Set<String> uniqueIds = new HashSet<>();
        List<ScriptedNpc> active = npcState.getActiveNpcs();

        // first add any already active so we don't double spawn
        for (int i = 0, l = active.size(); i < l; i++) {
            uniqueIds.add(active.get(i).getUniqueId());
        }

        // now activate any always active that aren't already active
        int currentTurn = gameContext.getEphemeralStore().getTurn();
        // Entries are read for this one chunk and level. Npcs that are not flagged always active
        // stay inactive until updateActiveNpcs finds that they can see or be seen.
        List<NpcChunkEntry> entries = npcState.getEntryNpcs(chunkPoint);

        for (int i = 0, l = entries.size(); i < l; i++) {
            ScriptedNpc npc = entries.get(i).getNpc();

            // Only npcs flagged isAlwaysActive are activated on chunk entry. Ids already active
            // are skipped, so an npc is never listed twice.
            if (npc.isAlwaysActive() && !uniqueIds.contains(npc.getUniqueId())) {
                Log2.infoWith("Activating always active npc: " + npc.getTypeName() + " on chunk enter", this);
                active.add(npc);

                // bring it up to the current turn
                if (npc.getSpeedModifier() < currentTurn) {
                    // Example: an npc stored with counter 12 that becomes active at turn 40 is set
                    // to 40. It is due this turn but is not left far behind the current turn.
                    npc.setSpeedModifier(currentTurn);
                }
            }
        }
    }

    /**
     * Listener callback that first removes or marks dead npcs, so the AI manager's update only
     * sees the list after deaths are handled.
     */
    @Override
    public void update(GameSession2<?> game, long seed) {
        processNpcDeaths(game);
        npcState.getAiManager().update(game);
    }

    /**
     * Activates chunk npcs on a chunk change and lets npcs that saw the player's last tile follow the player.
     */
    public void onPlayerMoved(Tile lastTile, Tile newTile, long lastLevel, long currentLevel) {
        // Invisibility is read once, before the loop. While it is on, no npc follows the player to
        // the new tile, although every action is still cleared.
        List<ScriptedNpc> active = npcState.getActiveNpcs();
        boolean invisibleEnabled = gameContext.getItemState().getPlayerEntity().getStatCalculator().hasMatch(StatusEffect.ENABLE_INVISIBLE.getStatId());

        // The timer only measures chunk activation; the follow loop below is outside it.
        String sectionKey = gameContext.getGameDebugger().startTimer();
        GridPoint lastPoint = GridPoint.fromPosition(lastTile, lastLevel);
        GridPoint newPoint = GridPoint.fromPosition(newTile, currentLevel);

        // always active npcs - ensure that any are activated
        if (!lastPoint.equals(newPoint)) {
            // Activation runs only when the two grid points differ, as on a step into another
            // chunk or level, so walking within a chunk costs no chunk scan.
            activateChunkNpcs(newPoint);
        }

        // Both points are recycled right after the comparison and the activation call, which are
        // their only uses.
        lastPoint.recycle();
        newPoint.recycle();

        gameContext.getGameDebugger().stopTimer(sectionKey, "Activating always active npcs on player chunk change");

        for (int i = 0, l = active.size(); i < l; i++) {
            ScriptedNpc npc = active.get(i);
            // Clears every active npc's current action, so findNpcPlans recalculates each plan
            // against the player's new position.
            npc.resetAction(gameContext.getEphemeralStore(), null);

            // on the same level as the player, knew the previous position and can still see it
            if (npc.getCreatedAt() == currentLevel && !invisibleEnabled) {
                Tile lastTarget = npc.getKnownPlayerTile();

                // The npc follows only if the tile it remembered is exactly the tile the player
                // just left and it can still see that tile. It then learns the new tile even if it
                // cannot see it. Example: a guard watching tile (5,5) learns (6,5) when the player
                // steps there.
                if (lastTarget != null && lastTarget.equals(lastTile) && Vision.canSeeTile(gameContext, npc, lastTile)) {
                    rememberPlayerTile(npc, newTile);
                }
            }
        }
    }

    /**
     * Once-per-turn npc pass. In order it updates effect timers and fires triggers, ticks
     * activities (which may end actions), refreshes the active and visible sets, and finally
     * clears every action so plans are rebuilt for the new turn.
     */
    public void runTurn(GameSession2<?> gameContext, int tickCount) {
        String sectionKey = gameContext.getGameDebugger().startTimer();
        updateNpcEffectTimers();
        gameContext.getGameDebugger().stopTimer(sectionKey, "npc effects once per turn");

        // Runs after the timers so that turn triggers see effects that have already expired this
        // turn and been removed.
        tickNpcEffects();

        sectionKey = gameContext.getGameDebugger().startTimer();
        // these aren't time based - just process them once per turn
        runNpcActivities(gameContext);
        gameContext.getGameDebugger().stopTimer(sectionKey, "npc activities once per turn");

        sectionKey = gameContext.getGameDebugger().startTimer();
        // May add newly seen npcs to the active list, so the reset loop below also covers them.
        updateActiveNpcs(gameContext);
        gameContext.getGameDebugger().stopTimer(sectionKey, "npc active npcs once per turn");

        List<ScriptedNpc> npcs = npcState.getActiveNpcs();

        for (int i = 0, l = npcs.size(); i < l; i++) {
            ScriptedNpc npc = npcs.get(i);
            // Uses the held session's store, not the parameter's. Each active npc starts the next
            // planning pass with no action.
            npc.resetAction(this.gameContext.getEphemeralStore(), null);
        }
    }

    /**
     * Walks the active list with a manual index that advances only at the end of the loop body.
     * Both removal and a fresh death skip that step, so the same index is examined again.
     */
    public void processNpcDeaths(GameSession2<?> gameContext) {
        List<ScriptedNpc> active = npcState.getActiveNpcs();
        int i = 0;

        while (i < active.size()) {
            final ScriptedNpc npc = active.get(i);

            // if currently playing the death animation, see if we're done with that
            if (npc.isInitialized()) {
                // For a dying npc, this is the time set when it died. The npc stays in the list,
                // playing its death, until the time is reached.
                long endTime = npc.getDeathEndTime();

                // remove the npc once its death time is reached
                if (endTime <= 0 || endTime <= this.gameContext.getEphemeralStore().getTimeMs()) {
                    // Removing at i shifts the next npc into i, which the continue below then
                    // examines. The dungeon refresh passes true for this removal; the call in
                    // updateActiveNpcs passes false.
                    active.remove(i);
                    updateDungeonNpcs(gameContext, true);

                    // The definition is looked up by the owner name and used without a null check.
                    CharacterDefinition npcDef = npcState.getCharacterRegistry().getCharacter(npc.getOwnerName());

                    // The npc's continuous sound is removed only for collidable definitions that name
                    // a description found in the entity registry.
                    if (npcDef.isCollidable() && npcDef.getDescription() != null) {
                        Descriptor item = this.gameContext.getPlatformInfo().getRegistry().findEntry(npcDef.getDescription());

                        if (item != null) {
                            this.gameContext.getPlatformInfo().removeSound(item, npc.getLocation(), npc.getCreatedAt());
                        }
                    }

                    // Called after the npc has left the active list and any continuous sound has
                    // been removed.
                    npcState.refreshNpc(npc);
                    // Skips the index increment, because the list has shifted down by one.
                    continue;
                }
            }
            // if not currently running the death animation, see if we died this time
            else if (npc.getStats().getTarget(CharacterStat.LIFE).getValue() <= 0) {
                CharacterDefinition npcDef = npcState.getCharacterRegistry().getCharacter(npc.getOwnerName());

                // The death message is posted only for definitions that are not flying and only
                // when the npc's tile is visible to the log. The kill event below fires either
                // way.
                if (!npcDef.isFlying() && LogLib.isVisible(gameContext, npc.getLocation(), npc.getCreatedAt())) {
                    MessageQueue message = MessageQueue.obtain();
                    message.post(npcDef.getDisplayName(), MessageType.NAME);
                    message.post("died.", MessageType.NONE);
                    gameContext.getLogState().appendMessage(message);
                }

                Log2.infoWith(npc.getTypeName() + " " + npc.getUniqueId() + " died.", this);
                long currentTime = gameContext.getEphemeralStore().getTimeMs();
                // Keeps the npc's current facing and switches its animation to dying.
                AnimationKey key = AnimationKey.fromStateAndDirection(ActionType.DYING, npc.getBehavior().getDirection());
                npc.setBehavior(key);
                npc.setNextTime(currentTime);
                // From here on the npc counts as dying, so moveNpcs, spendTurnCosts and the first
                // pass of updateActiveNpcs skip it.
                npc.setInitialized(true);
                // Example: dying at time 5000 with a duration of 1500 gives an end time of 6500,
                // so the npc is removed on the first pass that sees the time at 6500 or later.
                npc.setDeathEndTime(currentTime + deathDurationMs);

                String deathEvent = npcDef.getEventScript(EventType.ON_DEATH);

                // A death script is scheduled only when it is non-null and not empty, at the npc's
                // own tile used as both source and target.
                if (deathEvent != null && !("".equals(deathEvent))) {
                    gameContext.getEffectState().scheduleEvent(gameContext, deathEvent, npc.getLocation(), npc.getLocation(), npc.getCreatedAt());
                }

                // The power drop roll is made for every npc death, independent of the death
                // script.
                if (gameContext.getQuestState().rollPowerDrop()) {
                    gameContext.getEffectState().onAttackPowerDrop(gameContext, npc.getLocation(), npc.getCreatedAt(), npc.getLocation(), npc.getCreatedAt());
                }

                // The boss token is rolled only for npcs whose getCreatedAt is zero or less, and
                // its event runs only when the npc shares the player's level.
                if (npc.getCreatedAt() <= 0 && gameContext.getQuestState().rollBossToken(gameContext)) {
                    gameContext.getEffectState().onBossTokenDrop(gameContext, npc.getLocation(), npc.getCreatedAt(), gameContext.getItemState().getPlayerEntity().getLocation(), gameContext.getItemState().getPlayerEntity().getCreatedAt());
                }

                // The kill event carries the npc's type name, not its unique id.
                gameContext.getEventHandler().handle(gameContext, GameEvent.NPC_KILLED, npc.getTypeName());

                // check the same npc again in case its death time has already passed
                continue;
            }

            // Reached only by npcs that are still alive, or dying but not yet due for removal.
            i++;
        }
    }

    /**
     * Builds a new ActionTask for the npc. It first chooses an AI focus, from fear, the npc's
     * personality, a melee chase or a forced wait, stores it on the npc, and then maps the focus
     * to an action, a target tile and a path plan. Focuses that cannot find a target return a WAIT
     * task with NoPlan at the npc's tile.
     */
    public ActionTask calculatePlan(GameSession2<?> gameContext, final ScriptedNpc npc) {

        // A non-null action means the npc is still mid-plan, so its personality is not consulted.
        ActionTask plan = npc.getActiveAction();
        AiFocus focus;

        // if we don't have a current action planned - find a new one. otherwise we'll continue
        if (plan == null) {
            // The lock is cleared whenever a fresh focus is chosen, so only a chase started from
            // an existing action sets it.
            npc.setLocked(false);

            // Fear overrides the personality, so a feared npc always flees.
            if (npc.getStatCalculator().hasMatch(StatusEffect.ENABLE_FEAR.getStatId())) {
                focus = AiFocus.FLEE;
            } else {
                AiPersonality personality = gameContext.getNpcState().getCharacterRegistry().getPersonality(npc.getPersonalityName());

                if (personality == null) {
                    // A missing personality falls back to aggressive wander, so the npc still
                    // acts; the error names the personality it asked for.
                    personality = StandardAiPersonality.AGGRESSIVE_WANDER;
                    Log2.errorWith("*** Null personality found on " + npc.getUniqueId() + " " + npc.getTypeName() + " with personality guid " + npc.getPersonalityName() + " defaulting to " + personality, this);
                }

                String section = gameContext.getGameDebugger().startTimer();
                focus = personality.chooseFocus(gameContext, npc);
                gameContext.getGameDebugger().stopTimer(section, "ai calculate focus: " + personality.getLabel());

                // A personality that returns no focus leaves the npc waiting for this plan.
                if (focus == null) {
                    Log2.errorWith("Failed to find focus from personality: " + personality + " for " + npc.getTypeName(), this);
                    focus = AiFocus.WAIT;
                }
            }

            // keep chasing an attack target that is out of reach
        } else if (npc.getActiveAction().getAction() == NpcAction.ATTACK && !npc.isLocked() &&
                npc.getActiveAction().getPosition().distanceSquaredTo(npc.getLocation()) > 1.5 * 1.5) {
            // An attack whose target sits more than 1.5 tiles away (squared distance above 2.25)
            // re-plans as melee with the lock set. A diagonal neighbour (squared 2) counts as in
            // reach, but a target two tiles off (squared 4) is chased. The lock then stops a
            // second chase from the same action.
            npc.setLocked(true);
            focus = AiFocus.MELEE_ATTACK;
        } else {
            // Any other existing action, including a locked chase, yields a forced wait.
            npc.setLocked(false);
            Log2.warnWith("Npc set to force wait", this);
            focus = AiFocus.WAIT;
        }

        // The previous focus is read before overwriting it, so the search marker below appears
        // only when the npc switches into item or decorator search.
        AiFocus lastFocus = npc.getAiFocus();
        npc.setAiFocus(focus);

        if ((AiFocus.FIND_ITEM == focus || AiFocus.FIND_DECORATOR == focus) &&
                (AiFocus.FIND_ITEM != lastFocus && AiFocus.FIND_DECORATOR != lastFocus)) {
            // Example: a move from WANDER to FIND_ITEM spawns the marker, while a switch from
            // FIND_ITEM to FIND_DECORATOR does not.
            this.gameContext.getEphemeraState().spawnEphemeraAt(EphemeraType.NPC_SEARCHING, npc.getLocation(), npc.getCreatedAt(), Color.WHITE);
        }

        // Read once here and used only by the melee branch, to keep a rooted npc from chasing.
        boolean disabledMove = npc.getStatCalculator().hasMatch(StatusEffect.DISABLE_MOVE.getStatId());

        switch (focus) {
            // Picks the first activity that can run now and aims it, trying a friendly target,
            // then a hostile one, then the npc itself. It then builds a route that only needs to
            // come within the activity's range.
            case RANGED_ATTACK: {
                Tile target = null;
                boolean running = true;
                double range = -1;

                // Activities are checked in list order, so an earlier ready activity always wins
                // over a later one.
                List<ActivityInstance> activities = npc.getActivities();
                for (int i = 0, l = activities.size(); i < l; i++) {
                    ActivityInstance activity = activities.get(i);

                    // Only the first activity that canExecute sets the target and range. The range
                    // is either the npc's ranged attack distance stat, when the activity derives
                    // it from the weapon, or the activity's own maximum distance.
                    if (activity.canExecute(gameContext, npc)) {
                        String targetFilterName = activity.getDefinition().getIfThenTarget();
                        Filter targetFilter = null;

                        // The target filter is optional; an unknown filter name leaves it null and
                        // the searches run unfiltered.
                        if (targetFilterName != null) {
                            NamedFilter named = this.gameContext.getGameServices().getFilterSet().getFilter(targetFilterName);

                            if (named != null) {
                                targetFilter = named.getFilter();
                            }
                        }

                        // A self-targeting activity aims at the npc's own tile and turns off
                        // routing, so no path is built.
                        if (activity.getDefinition().isTargetFriendly()) {
                            target = CharacterActionLib.findNearestFriendlyTile(gameContext, npc, targetFilter);
                        }

                        if (target == null && activity.getDefinition().isTargetHostile()) {
                            target = CharacterActionLib.findNearestHostileTileMatching(gameContext, npc, targetFilter);
                        }

                        if (target == null && activity.getDefinition().isTargetSelf()) {
                            // target the npc itself - no path needed
                            target = npc.getLocation();
                            running = false;
                        }

                        if (target == null) {
                            Log2.errorWith("Failed to find friendly or hostile target, defaulting to npc's tile for activity", this);
                            // An activity that ran out of target options still proceeds, aimed at
                            // a copy of the npc's tile.
                            target = npc.getLocation().copy();
                        }

                        // if it uses a range variable, use the default, otherwise use the range and go with it
                        range = activity.getDefinition().isDeriveDistanceFromWeapon() ? npc.getStatCalculator().sumCountFor(CharacterStat.RANGED_ATTACK_DISTANCE) :
                                activity.getDefinition().getMaxDistance();
                        Log2.error(activity.getDefinition().getName() + " is available. running " + target);

                        break;
                    }
                }

                // No activity could run, so the npc waits instead of attacking.
                if (target == null) {
                    Log2.warnWith(npc.getTypeName() + ": Failed to find target tile for ranged attack. Waiting", this);
                    return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
                }

                Log2.logInfo(npc.getTypeName() + ": Running npc act to: " + target + " from " + npc.getLocation());

                // The range is cast to a long, so 4.7 becomes 4. A self target skips the route
                // search and uses NoPlan.
                PossiblePlan backup = running ? gameContext.getPurchaseState().findRoutesForNeighbours(gameContext, npc, npc.getLocation(), target, npc.getCreatedAt(), true, (long) range) : NoPlan.getInstance();
                return new ActionTask(NpcAction.RANGED_ATTACK, backup, target, npc.getCreatedAt());
            }
            // Attacks the nearest hostile, or else the player tile the npc remembers, unless that
            // tile is too far or the player has turned invisible.
            case MELEE_ATTACK: {
                // The search result is preferred; the remembered player tile is consulted only
                // when no hostile is found.
                Tile target = CharacterActionLib.findNearestHostileTile(gameContext, npc);

                if (target == null) {
                    // fall back to the remembered player tile
                    if (npc.getKnownPlayerTile() != null) {
                        // if the player is now invisible, forget the player
                        if (gameContext.getItemState().getPlayerEntity().getStatCalculator().hasMatch(StatusEffect.ENABLE_INVISIBLE.getStatId())) {
                            forgetPlayerTile(npc);
                        } else {
                            target = npc.getKnownPlayerTile();
                        }
                    }

                    // forget the tile if it's too far away
                    if (target != null && target.distanceSquaredTo(npc.getLocation()) >= forgetPlayerDistanceSquared) {
                        // Example: with a forget distance of 12, a remembered tile 12 tiles
                        // straight away gives squared 144, which reaches the limit, so it is
                        // forgotten and the npc waits.
                        Log2.infoWith(npc.getTypeName() + " forgetting player tile. Too far away", this);
                        forgetPlayerTile(npc);
                        target = null;
                    }
                }

                // A rooted npc attacks only a target within 1.5 tiles; anything farther becomes a
                // wait, since it could not walk there.
                if (target == null || (disabledMove && target.distanceSquaredTo(npc.getLocation()) > 1.5 * 1.5)) {
                    return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
                }

                // The lock flag passes through to the route builder, so a locked chase is routed
                // differently from a fresh attack.
                PossiblePlan planValue = gameContext.getPurchaseState().buildLayeredRoute(gameContext, npc, npc.getLocation(), target,
                        npc.getCreatedAt(), true, npc.isLocked());

                return new ActionTask(NpcAction.ATTACK, planValue, target, npc.getCreatedAt());
            }
            // Moves to a random nearby tile. After picking a tile, the npc waits a random number
            // of turns before it may pick another.
            case WANDER: {
                // An npc with no previous target always picks a new one. Otherwise it picks only
                // after the stored move-after turn has passed.
                boolean wander = npc.getLastTarget() == null;

                if (!wander) {
                    RangedValue time = npc.getStats().getTarget(CharacterStat.WANDER_MOVE_AFTER);

                    if (time != null) {
                        // A missing move-after stat leaves wander false, so the npc keeps heading
                        // to its old target.
                        wander = gameContext.getEphemeralStore().getTurn() > time.getValue();
                    }
                }

                if (wander) {
                    // Sets the next pick for the current turn plus a random wait. Example: at turn
                    // 30 with a wait of 3 the npc may pick again once the turn exceeds 33.
                    npc.getStats().getTarget(CharacterStat.WANDER_MOVE_AFTER);
                    npc.getStats().putTarget(new RangedValue(CharacterStat.WANDER_MOVE_AFTER,
                            gameContext.getEphemeralStore().getTurn() + randomWanderWait(gameContext), 0, 0L, Long.MAX_VALUE - 1));
                    // The random distance is between 0 and radius minus one. A radius of 0 stays
                    // 0, and nextInt is not called with zero.
                    double random = (wanderTileRadius == 0 ? 0 : gameContext.getWorldRandom().getGameRandom().nextInt(wanderTileRadius)) * 1.0F;
                    Tile wanderTile = gameContext.getPurchaseState().findTileNearPoint(gameContext, npc, npc.getLocation(), npc.getCreatedAt(), random, true, false, true);

                    if (wanderTile == null) {
                        return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
                    }

                    // A copy is stored, so the npc's target stays fixed when the returned tile is
                    // reused elsewhere.
                    npc.setLastTarget(wanderTile.copy());
                    return new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), wanderTile, npc.getCreatedAt()),
                            wanderTile, npc.getCreatedAt());
                } else if (npc.getLocation().equals(npc.getLastTarget())) {
                    // The npc has reached its target and the wait has not passed, so it stands
                    // still.
                    return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
                } else {
                    // While the npc walks to its target, each new plan pushes the next pick out
                    // again (by the wait plus one), so it does not choose a new tile mid-route.
                    npc.getStats().getTarget(CharacterStat.WANDER_MOVE_AFTER);
                    npc.getStats().putTarget(new RangedValue(CharacterStat.WANDER_MOVE_AFTER,
                            gameContext.getEphemeralStore().getTurn() + randomWanderWait(gameContext) + 1, 0, 0L, Long.MAX_VALUE - 1));
                    return new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), npc.getLastTarget(), npc.getCreatedAt()),
                            npc.getLastTarget(), npc.getCreatedAt());
                }
            }
            // Keeps moving to an unfinished flee target. Otherwise, when it can see the player, it
            // picks the closest reachable tile within the flee radius. Every failure path falls
            // through into GUARD and heads home.
            case FLEE: {
                // A flee target not yet reached is resumed before any new search.
                if (npc.getLastTarget() != null && !npc.getLocation().equals(npc.getLastTarget())) {
                    return new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(),
                            npc.getLastTarget(), npc.getCreatedAt()), npc.getLastTarget(), npc.getCreatedAt());
                }

                // can't see the player - fall through and flee to home
                if (Vision.canSeeEntity(gameContext, npc, gameContext.getItemState().getPlayerEntity())) {
                    // The search only runs while the player is in sight; an npc that cannot see
                    // the player goes straight to its home tile.
                    Tile wanderTile = gameContext.getPurchaseState().findClosestTile(gameContext, npc, npc.getLocation(), npc.getCreatedAt(), fleeRadius, true);

                    if (wanderTile != null) {
                        npc.setLastTarget(wanderTile.copy());

                        PossiblePlan planValue = gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), wanderTile.copy(), npc.getCreatedAt());

                        // need to find a minimum amount of movement to do or we can get stuck not moving in corners
                        planValue.advance(fleeTileRadius * 2);

                        // The plan is advanced by twice the flee radius in steps before it is
                        // checked. With radius 4 that is 8 steps, and it must then be complete
                        // with a path, or the flee tile is dropped.
                        if (planValue.isComplete() && planValue.hasPath()) {
                            return new ActionTask(NpcAction.MOVE, planValue, wanderTile.copy(), npc.getCreatedAt());
                        } else {
                            Log2.errorWith("FAILED TO CALCULATE FLEE PATH PLAN!", this);
                            // The tile from the failed flee is released before the fall-through
                            // into GUARD.
                            wanderTile.release();
                        }
                    } else {
                        Log2.errorWith("Failed to find pathable tile to flee to from " + npc.getLocation() + " @ " + npc.getCreatedAt() + " for " + npc.getTypeName(), this);
                    }
                } else {
                    Log2.error("Hit flee tile, but can't see player");
                }
            }
            // Also reached by fall-through from FLEE. An npc with no home tile has its current
            // tile made its home, so it has a destination.
            case GUARD: {
                // head back to the home tile
                if (npc.getHomeTile() == null) {
                    Log2.errorWith(npc.getTypeName() + ": Attempt to guard or flee with no set home tile - setting to current tile " + npc.getLocation(), this);
                    // After this, guarding from the same spot routes to where the npc already
                    // stands.
                    npc.setHomeTile(npc.getLocation());
                }

                return new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), npc.getHomeTile(), npc.getCreatedAt()),
                        npc.getHomeTile(), npc.getCreatedAt());
            }
            // Flies to a free roost tile in the npc's chunk, starting at a random roost and
            // wrapping around, and falls back to the current tile when all roosts are taken.
            case FIND_ROOST: {
                Tile roost = null;
                // Chunk key for the npc's tile and level. It is recycled only after the task is
                // built.
                GridPoint chunkPoint = GridPoint.fromPosition(npc.getLocation(), npc.getCreatedAt());
                DecoratorStore chunk = gameContext.getDecoratorState().getStore(chunkPoint);

                // don't try to search for roosts if there's no chunk to search
                if (chunk != null) {
                    // Read once; other npcs' positions and action targets decide whether a roost
                    // is taken.
                    List<ScriptedNpc> active = npcState.getActiveNpcs();
                    // start the search at a random roost tile
                    List<Tile> roostTiles = chunk.getRoostTiles();
                    int roostCount = roostTiles.size();

                    if (roostCount > 0) {
                        // Roost tiles are stored relative to the chunk, so the chunk coordinate
                        // times 64 gives the chunk's world origin. Example: chunk (2,3) has origin
                        // (128,192), and roost (5,7) becomes world tile (133,199).
                        long minX = chunkPoint.getX() * 64L;
                        long minY = chunkPoint.getY() * 64L;
                        // A random start index spreads npcs across the roosts instead of sending
                        // each to the first.
                        int roostIndex = gameContext.getWorldRandom().getGameRandom().nextInt(roostCount);

                        // find a free roost tile
                        for (int i = 0; i < roostTiles.size(); i++) {
                            // The modulo wraps the walk. With 4 roosts and start 2, the order is
                            // 2, 3, 0, 1, so each roost is tried once.
                            Tile tile = roostTiles.get((roostIndex + i) % roostCount);
                            Tile tilePos = Tile.of(minX + tile.getX(), minY + tile.getY());
                            boolean taken = false;

                            // loop over npcs - if it matches a current or dest roost tile, we can't fly to it
                            for (int j = 0; j < active.size(); j++) {
                                ScriptedNpc otherNpc = active.get(j);

                                // A roost is taken if any active npc stands on it, has it as its
                                // action position, or has its plan ending there. Null checks guard
                                // each part of that chain.
                                if (otherNpc.getLocation().equals(tilePos) || (otherNpc.getActiveAction() != null &&
                                        ((otherNpc.getActiveAction().getPosition() != null && otherNpc.getActiveAction().getPosition().equals(tilePos)) ||
                                        (otherNpc.getActiveAction().getPosition() != null && otherNpc.getActiveAction().getPlan() != null &&
                                                otherNpc.getActiveAction().getPlan().getEnd() != null && otherNpc.getActiveAction().getPlan().getEnd().equals(tilePos))))) {
                                    taken = true;
                                    break;
                                }
                            }

                            if (!taken) {
                                roost = tilePos;
                                break;
                            }

                            // A taken candidate is released, since only a chosen roost leaves this
                            // loop.
                            tilePos.release();
                        }
                    }

                    // if we didn't find a free roost for them, roost at the current tile
                    if (roost == null) {
                        Log2.logInfo("Failed to find roost for " + npc.getTypeName() + " " + npc.getUniqueId() + ". Roosting at current tile " + npc.getLocation());
                        // A copy is used here, so the returned task does not share the npc's
                        // location tile.
                        roost = npc.getLocation().copy();
                    }
                }

                ActionTask task = new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), roost, npc.getCreatedAt()),
                        roost, npc.getCreatedAt());
                chunkPoint.recycle();
                return task;
            }
            // Heads for the rally tile closest to the npc in its chunk, or its own tile when the
            // chunk lists none.
            case FIND_RALLY: {
                Tile rally = null;
                Tile location = npc.getLocation();
                GridPoint chunkPoint = GridPoint.fromPosition(location, npc.getCreatedAt());
                DecoratorStore chunk = gameContext.getDecoratorState().getStore(chunkPoint);

                // don't try to search for rally points if there's no chunk to search
                if (chunk != null) {
                    List<Tile> rallyTiles = chunk.getRallyTiles();
                    // The zero start value is never compared first, because the rally == null
                    // check accepts the first candidate.
                    double bestSquaredDistance = 0;

                    // find the closest rally point
                    for (int i = 0; i < rallyTiles.size(); i++) {
                        Tile rallyTile = rallyTiles.get(i);
                        double squaredDistance = location.distanceSquaredTo(rallyTile);

                        // A strict less-than keeps the earlier tile on a tie. Example: rally tiles
                        // at squared distances 25 and 25 yield the first.
                        if (rally == null || squaredDistance < bestSquaredDistance) {
                            bestSquaredDistance = squaredDistance;
                            rally = rallyTile;
                        }
                    }

                    if (rally == null) {
                        Log2.logInfo("Failed to find rally for " + npc.getTypeName() + " " + npc.getUniqueId() + ". Rallying at current tile " + npc.getLocation());
                        // With no rally tiles, the current location is copied below and used as
                        // the goal.
                        rally = npc.getLocation();
                    }

                    // don't free this one - it's a copy
                    rally = rally.copy();
                }

                ActionTask task = new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), rally, npc.getCreatedAt()),
                        rally, npc.getCreatedAt());
                chunkPoint.recycle();
                return task;
            }
            // Searches for a reachable tile matching any of the npc's group names and moves there.
            // An npc with no groups, or no match, waits.
            case FIND_ITEM: {
                ActionTask task = null;
                // The groups list serves as item tags here; FIND_DECORATOR uses getTags instead.
                List<String> itemTags = npc.getGroups();

                if (itemTags.isEmpty()) {
                    Log2.errorWith("Attempt to find item with no item tags set in character definition", this);
                } else {
                    String section = gameContext.getGameDebugger().startTimer();
                    // The search is timed separately because it scans around the npc for matching
                    // items.
                    Tile item = gameContext.getPurchaseState().findTileForPathFlat(gameContext, npc, npc.getLocation(), npc.getCreatedAt(), itemTags, false);
                    gameContext.getGameDebugger().stopTimer(section, "find item plan");

                    if (item != null) {
                        task = new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), item, npc.getCreatedAt()),
                                item, npc.getCreatedAt());
                    } else {
                        Log2.warnWith("Failed to find items near npc for " + npc.getTypeName(), this);
                    }
                }

                if (task == null) {
                    Log2.warnWith("Failed to find plan for find item focus", this);
                    return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
                } else {
                    return task;
                }
            }
            // Moves to the interest decorator tile closest to the npc in its chunk, and waits if
            // there is no chunk or no such tile.
            case FIND_NPC_INTEREST: {
                Tile interest = null;

                GridPoint chunkPoint = GridPoint.fromPosition(npc.getLocation(), npc.getCreatedAt());
                DecoratorStore chunk = gameContext.getDecoratorState().getStore(chunkPoint);
                // The chunk key is only needed for the store lookup, so it is recycled at once.
                chunkPoint.recycle();

                if (chunk == null) {
                    Log2.errorWith("No chunk found in npc tile. Can't search for npc interest decorators", this);
                } else {
                    List<Tile> interestTiles = chunk.getNpcInterestTiles();
                    // Starting at Double.MAX_VALUE means any tile beats it. A strict less-than
                    // keeps the first of two equally near tiles.
                    double bestDistance = Double.MAX_VALUE;

                    for (int i = 0; i < interestTiles.size(); i++) {
                        Tile tile = interestTiles.get(i);
                        double distance = npc.getLocation().distanceSquaredTo(tile);

                        if (distance < bestDistance) {
                            bestDistance = distance;
                            interest = tile;
                        }
                    }

                    if (interest != null) {
                        // The chosen tile comes straight from the chunk's list and is not copied
                        // before it goes into the task.
                        return new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState()
                                .findRouteForTile(gameContext, npc, npc.getLocation(), interest, npc.getCreatedAt()), interest, npc.getCreatedAt());
                    }
                }

                Log2.warnWith("Failed to find plan for find npc iterest decorator focus", this);
                return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
            }
            // Same shape as FIND_ITEM, but it matches the npc's tags against decorators through
            // the list-based path search.
            case FIND_DECORATOR: {
                ActionTask task = null;
                // An empty tag list logs an error and gives a wait.
                List<String> deoTags = npc.getTags();

                if (deoTags.isEmpty()) {
                    Log2.errorWith("Attempt to find decorator with no decorator tags set in character definition", this);
                } else {
                    String section = gameContext.getGameDebugger().startTimer();
                    Tile item = gameContext.getPurchaseState().findTileForPathList(gameContext, npc, npc.getLocation(), npc.getCreatedAt(), deoTags, false);
                    gameContext.getGameDebugger().stopTimer(section, "find deco plan");

                    if (item != null) {
                        task = new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), item, npc.getCreatedAt()),
                                item, npc.getCreatedAt());
                    } else {
                        Log2.warnWith("Failed to find decorators near npc for " + npc.getTypeName(), this);
                    }
                }

                if (task == null) {
                    Log2.warnWith("Failed to find plan for find decorator focus", this);
                    return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
                } else {
                    return task;
                }
            }
            // Moves between rooms of the biome around the npc's home tile. It tries rooms in a
            // random rotated order and takes the first with a full path, falling back to a
            // wander-style nearby tile. The timing mirrors WANDER but uses the patrol wait bounds.
            case PATROL:
                // Declared in the switch's scope, since this case has no braces.
                boolean wander = npc.getLastTarget() == null;

                if (!wander) {
                    RangedValue time = npc.getStats().getTarget(CharacterStat.PATROL_MOVE_AFTER);

                    if (time != null) {
                        wander = gameContext.getEphemeralStore().getTurn() > time.getValue();
                    }
                }

                if (wander) {
                    // Sets the next pick for the current turn plus a patrol wait, before the room
                    // search. A failed search still delays the next attempt.
                    npc.getStats().getTarget(CharacterStat.PATROL_MOVE_AFTER);
                    npc.getStats().putTarget(new RangedValue(CharacterStat.PATROL_MOVE_AFTER,
                            gameContext.getEphemeralStore().getTurn() + randomPatrolWait(gameContext), 0, 0L, Long.MAX_VALUE - 1));

                    PossiblePlan planValue = null;
                    Tile wanderTile = null;

                    // Get the place room for the patrol targets to be selected from
                    TileSnapshot snapshot = this.gameContext.getBiomeDatabase().getBiomeAt(npc.getHomeTile(), npc.getCreatedAt());

                    // The biome is looked up at the home tile, not the npc's current tile, so the
                    // patrol stays around home.
                    if (snapshot != null) {
                        List<Room> rooms = this.gameContext.getBiomeDatabase().getRoomsForSnapshot(snapshot);
                        int placeCount = rooms.size();

                        if (placeCount > 0) {
                            Tile start = npc.getLocation();
                            long npcDepth = npc.getCreatedAt();
                            // A random start rotates the room order. With 5 rooms and start 3,
                            // rooms 3, 4, 0, 1 and 2 are tried.
                            int placeIndex = this.gameContext.getWorldRandom().getGameRandom().nextInt(placeCount);

                            // loop over all room targets (in offset random order) and find one that has a valid path
                            for (int i = 0; i < placeCount; i++) {
                                // Rooms containing the npc are skipped, so each patrol leg leaves
                                // the current room.
                                Room room = rooms.get((placeIndex + i) % placeCount);

                                // the room shouldn't contain the npc - if it does we need to try a new room
                                if (!room.getBounds().containsExclusive(start)) {
                                    // The target is a random tile inside the chosen room's bounds.
                                    Tile roomTarget = room.randomTile(this.gameContext.getWorldRandom().getGameRandom());

                                    // plan out the whole path, 10 steps at a time
                                    planValue = gameContext.getPurchaseState().findRouteForTile(gameContext, npc, start, roomTarget, npcDepth);

                                    // The whole path is computed now, in steps of 10, so hasPath
                                    // is final before the room is accepted.
                                    while (!planValue.isComplete()) {
                                        planValue.advance(10);
                                    }

                                    // use the first room that can be reached
                                    if (planValue.hasPath()) {
                                        // The fully computed plan stays in planValue and is reused
                                        // for the task, so no second route search is made.
                                        wanderTile = roomTarget;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (wanderTile == null) {
                        // Cleared so the last room's failed plan is not used for the fallback
                        // tile; a fresh route is built below.
                        planValue = null;
                        Log2.warnWith("Failing over to wander for patrolling npc. No biome/room/path found for " + npc.getTypeName() + " with home: " + npc.getHomeTile() + " @ " + npc.getCreatedAt(), this);
                        // Same random distance rule as WANDER, with the same zero-radius guard.
                        double random = (wanderTileRadius == 0 ? 0 : gameContext.getWorldRandom().getGameRandom().nextInt(wanderTileRadius)) * 1.0F;
                        wanderTile = gameContext.getPurchaseState().findTileNearPoint(gameContext, npc, npc.getLocation(), npc.getCreatedAt(), random, true, false, true);

                        if (wanderTile == null) {
                            return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
                        }
                    }

                    // The tile is stored without a copy.
                    npc.setLastTarget(wanderTile);
                    // Reuses the room plan when one was found; otherwise it routes to the fallback
                    // tile.
                    return new ActionTask(NpcAction.MOVE, (planValue == null ?
                            gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), wanderTile, npc.getCreatedAt()) : planValue),
                            wanderTile, npc.getCreatedAt());
                } else if (npc.getLocation().equals(npc.getLastTarget())) {
                    return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
                } else {
                    npc.getStats().getTarget(CharacterStat.PATROL_MOVE_AFTER);
                    // As in WANDER, each re-plan on the way pushes the next pick out by the patrol
                    // wait plus one.
                    npc.getStats().putTarget(new RangedValue(CharacterStat.PATROL_MOVE_AFTER,
                            gameContext.getEphemeralStore().getTurn() + randomPatrolWait(gameContext) + 1, 0, 0L, Long.MAX_VALUE - 1));
                    return new ActionTask(NpcAction.MOVE, gameContext.getPurchaseState().findRouteForTile(gameContext, npc, npc.getLocation(), npc.getLastTarget(), npc.getCreatedAt()),
                            npc.getLastTarget(), npc.getCreatedAt());
                }
            // WAIT, and any focus without a case, falls out of the switch to the shared wait.
            case WAIT:
            default:
                break;
        }

        // Also the fallback for any case that breaks instead of returning.
        return new ActionTask(NpcAction.WAIT, NoPlan.getInstance(), npc.getLocation(), npc.getCreatedAt());
    }

    /**
     * Stores the tile as the npc's known player tile. On a first sighting of a visible npc it also
     * spawns a marker and moves the npc's turn counter up to the next turn. Repeat calls only
     * replace the tile.
     */
    public void rememberPlayerTile(ScriptedNpc npc, Tile playerTile) {
        // if they don't know the player tile already, add an ephemera and put them on turn if they were past due
        if (npc.getKnownPlayerTile() == null) {
            CharacterDefinition npcDef = npcState.getCharacterRegistry().getCharacter(npc.getOwnerName());

            if (npcDef != null && npcDef.isVisible()) {
                gameContext.getEphemeraState().spawnEphemeraAt(EphemeraType.NPC_KNOWS_PLAYER_LOCATION, npc.getLocation(), npc.getCreatedAt(), Color.WHITE);

                // Example: at turn 10 an npc with counter 7 is set to 11, so it does not act
                // before the next turn; one with counter 12 keeps 12.
                int turn = gameContext.getEphemeralStore().getTurn() + 1;

                if (npc.getSpeedModifier() < turn) {
                    npc.setSpeedModifier(turn);
                }
            }
        }

        // Set even when the definition is missing or not visible, so hidden npcs still track the
        // player.
        npc.setKnownPlayerTile(playerTile);
    }

    /**
     * Drops the npc's known player tile. For visible definitions it shows the lost-player marker;
     * it does nothing when no tile is known.
     */
    public void forgetPlayerTile(ScriptedNpc npc) {
        if (npc.getKnownPlayerTile() == null) {
            return;
        }

        CharacterDefinition npcDef = npcState.getCharacterRegistry().getCharacter(npc.getOwnerName());

        if (npcDef != null && npcDef.isVisible()) {
            gameContext.getEphemeraState().spawnEphemeraAt(EphemeraType.NPC_LOST_PLAYER_LOCATION, npc.getLocation(), npc.getCreatedAt(), Color.WHITE);
        }

        // Cleared regardless of the marker, so melee planning and moveNpcs no longer steer toward
        // it.
        npc.setKnownPlayerTile(null);
    }

    /**
     * Ticks each activity of each active npc once per turn. Whether an activity became ready
     * decides whether the npc's current action is cut short.
     */
    public void runNpcActivities(GameSession2<?> gameContext) {
        List<ScriptedNpc> npcs = npcState.getActiveNpcs();

        for (int i = 0, l = npcs.size(); i < l; i++) {
            ScriptedNpc npc = npcs.get(i);
            List<ActivityInstance> activities = npc.getActivities();

            for (int j = 0, l2 = activities.size(); j < l2; j++) {
                ActivityInstance activity = activities.get(j);

                // An activity whose timers make it ready this turn ends the npc's current
                // action, so the next plan can use it. Locked npcs keep their action.
                if (activity.tick(gameContext, npc)) {
                    if (!npc.isLocked()) {
                        npc.finishAction(gameContext);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the active and visible npc sets. The first pass updates each active npc's
     * knowledge of the player and drops idle npcs far from the player. The second scans the
     * player's chunk and the chunks under four corners ten tiles away and activates npcs in either
     * line of sight. New hostile sightings interrupt the player.
     */
    public void updateActiveNpcs(GameSession2<?> gameContext) {
        CharacterBase player = gameContext.getItemState().getPlayerEntity();
        Tile playerTile = player.getLocation();
        long playerLevel = player.getCreatedAt();
        List<ScriptedNpc> visible = new ArrayList<>();
        // Ids visible before this update; a hostile npc visible now but absent here counts as
        // newly spotted.
        Set<String> previouslyVisibleIds = new HashSet<>();
        List<ScriptedNpc> visibleNpcs = gameContext.getNpcState().getVisibleNpcs();

        for (int i = 0, l = visibleNpcs.size(); i < l; i++) {
            previouslyVisibleIds.add(visibleNpcs.get(i).getUniqueId());
        }

        // Ids handled in the first pass, so the chunk scan does not re-add npcs that are already
        // active.
        Set<String> checkedIds = new HashSet<>();
        String sectionKey = gameContext.getGameDebugger().startTimer();
        List<ScriptedNpc> active = npcState.getActiveNpcs();

        for (int i = 0; i < active.size(); i++) {
            ScriptedNpc npc = active.get(i);

            // Dying npcs skip the knowledge and deactivation checks but can still be added to the
            // visible list below.
            if (!npc.isInitialized()) {
                // Seeing the player refreshes the known tile every turn, even if it was already
                // set.
                if (Vision.canSeeEntity(gameContext, npc, player)) {
                    rememberPlayerTile(npc, player.getLocation());
                } else if (npc.getKnownPlayerTile() == null) {
                    // deactivate npcs that are out of range and have no plan, unless all their effects are processed
                    if ((!npc.isAlwaysActive() || npc.getCreatedAt() != playerLevel || !(npc.getLocation().distanceSquaredTo(playerTile) < 4096.0))
                            && (npc.getActiveAction() == null || npc.getActiveAction().getPlan() == null)) {
                        // An npc with no action plan is dropped unless it is always active, on the
                        // player's level and within a squared distance of 4096 (64 tiles). keep is
                        // true only when the effects list is non-empty and every effect is
                        // processed, so an npc with no effects is always dropped.
                        boolean keep = false;
                        List<ActiveEffect> effects = npc.getEffects();

                        if (effects != null && !effects.isEmpty()) {
                            keep = true;

                            for (int j = 0, l = effects.size(); j < l; j++) {
                                if (!effects.get(j).isProcessed()) {
                                    keep = false;
                                    break;
                                }
                            }
                        }

                        if (!keep) {
                            // Stepping the index back makes the loop revisit the npc shifted into
                            // this slot.
                            active.remove(i);
                            i--;
                            continue;
                        }
                    }
                } else if (npc.getCreatedAt() != player.getCreatedAt()) {
                    // A known tile on another level is cleared directly, without the lost-player
                    // marker that forgetPlayerTile shows.
                    Log2.infoWith("Clearing known player tile for " + npc.getTypeName() + " on different levels", this);
                    npc.setKnownPlayerTile(null);
                }
            }

            // Visibility is from the player's side here, separate from the npc-sees-player check
            // above.
            if (Vision.canSeeEntity(gameContext, player, npc)) {
                visible.add(npc);
            }

            // Recorded for every npc still active after the checks, dying ones included.
            checkedIds.add(npc.getUniqueId());
        }

        gameContext.getGameDebugger().stopTimer(sectionKey, "First npc pass in updateActiveNpcs");
        int currentTurn = gameContext.getEphemeralStore().getTurn();
        sectionKey = gameContext.getGameDebugger().startTimer();
        List<ScriptedNpc> newlyActive = new ArrayList<>();

        // check the player's chunk and the chunks around the player
        GridPoint playerChunk = GridPoint.fromPosition(playerTile, playerLevel);
        // The list keeps the chunk order and the set removes repeats. GridPoint equality decides
        // when a corner shares the player's chunk.
        List<GridPoint> chunkPoints = new ArrayList<>();
        Set<GridPoint> chunkSet = new HashSet<>();
        chunkPoints.add(playerChunk);
        chunkSet.add(playerChunk);

        // Corners ten tiles out catch chunks near the player's edges. A player deep inside a chunk
        // maps all four corners to that same chunk, so only one chunk is scanned.
        Tile minXMaxY = playerTile.offset(-10L, 10L);
        Tile maxXMaxY = playerTile.offset(10L, 10L);
        Tile minXMinY = playerTile.offset(-10L, -10L);
        Tile maxXMinY = playerTile.offset(10L, -10L);
        GridPoint chunkMinXMaxY = GridPoint.fromPosition(minXMaxY, playerLevel);
        GridPoint chunkMaxXMaxY = GridPoint.fromPosition(maxXMaxY, playerLevel);
        GridPoint chunkMaxXMinY = GridPoint.fromPosition(maxXMinY, playerLevel);
        GridPoint chunkMinXMinY = GridPoint.fromPosition(minXMinY, playerLevel);
        minXMaxY.release();
        maxXMaxY.release();
        minXMinY.release();
        maxXMinY.release();

        // Only chunks not yet in the set are added. Repeated corner points are still recycled
        // below, since each was created separately.
        if (!chunkSet.contains(chunkMinXMaxY)) {
            chunkPoints.add(chunkMinXMaxY);
            chunkSet.add(chunkMinXMaxY);
        }

        if (!chunkSet.contains(chunkMaxXMaxY)) {
            chunkPoints.add(chunkMaxXMaxY);
            chunkSet.add(chunkMaxXMaxY);
        }

        if (!chunkSet.contains(chunkMaxXMinY)) {
            chunkPoints.add(chunkMaxXMinY);
            chunkSet.add(chunkMaxXMinY);
        }

        if (!chunkSet.contains(chunkMinXMinY)) {
            chunkPoints.add(chunkMinXMinY);
            chunkSet.add(chunkMinXMinY);
        }

        boolean newNpcSpotted = false;

        // Every entry npc not already active is tested both ways for sight.
        for (int i = 0, l = chunkPoints.size(); i < l; i++) {
            List<NpcChunkEntry> entries = npcState.getEntryNpcs(chunkPoints.get(i));

            for (int j = 0, l2 = entries.size(); j < l2; j++) {
                ScriptedNpc npc = entries.get(j).getNpc();

                // Checked ids come from the first pass only, so an npc that has just been
                // activated is not tested twice in one chunk.
                if (!checkedIds.contains(npc.getUniqueId())) {
                    boolean playerSeesNpc = Vision.canSeeEntity(gameContext, player, npc);
                    boolean npcSeesPlayer = Vision.canSeeEntity(gameContext, npc, player);

                    if (playerSeesNpc) {
                        visible.add(npc);

                        // Friendly npcs never interrupt the player, and npcs already visible last
                        // update don't either.
                        if (!previouslyVisibleIds.contains(npc.getUniqueId()) && !npc.isFriendly()) {
                            newNpcSpotted = true;
                        }
                    }

                    if (npcSeesPlayer) {
                        rememberPlayerTile(npc, player.getLocation());
                    }

                    if (playerSeesNpc || npcSeesPlayer) {
                        if (npc.getSpeedModifier() < currentTurn) {
                            // A counter below the current turn becomes the next turn, so the npc
                            // waits one turn after activation. Example: turn 20, counter 5 becomes
                            // 21; a counter of exactly 20 is left as is.
                            npc.setSpeedModifier(currentTurn + 1);
                        }

                        // Added to the live list and to newlyActive, which gets the level check
                        // below.
                        active.add(npc);
                        newlyActive.add(npc);
                    }
                }
            }
        }

        playerChunk.recycle();
        chunkMinXMaxY.recycle();
        chunkMaxXMaxY.recycle();
        chunkMaxXMinY.recycle();
        chunkMinXMinY.recycle();
        gameContext.getGameDebugger().stopTimer(sectionKey, "Second pass - chunk iteration for vis - in updateActiveNpcs");

        sectionKey = gameContext.getGameDebugger().startTimer();
        // Replaces the contents of the shared visible list rather than the list object, so holders
        // of that list see the update.
        visibleNpcs.clear();
        visibleNpcs.addAll(visible);
        int newlyActiveCount = newlyActive.size();

        if (newlyActiveCount > 0) {
            // Newly active npcs are raised to at least the player's LEVEL stat through the
            // registry; npcs already at or above it are left alone.
            long playerStatLevel = gameContext.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL);
            CharacterRegistry registry = gameContext.getNpcState().getCharacterRegistry();
            WorldRandom random = gameContext.getWorldRandom();
            EffectRegistry effectLibrary = gameContext.getNpcState().getEffectRegistry();

            for (int i = 0; i < newlyActiveCount; i++) {
                registry.updateLevelIfLower(gameContext, random, effectLibrary, newlyActive.get(i), playerStatLevel);
            }
        }

        // The player's current action ends when a hostile npc first comes into view.
        if (newNpcSpotted) {
            Log2.infoWith("Stopping player's current action - new npc spotted", this);
            player.finishAction(gameContext, true);
        }

        // Refreshes the dungeon display without counting kills.
        updateDungeonNpcs(gameContext, false);
        gameContext.getGameDebugger().stopTimer(sectionKey, "bottom in updateActiveNpcs");
    }

    /**
     * Advances every active npc's effect timers. Real-time effects lose the milliseconds since the
     * npc's last update and turn-counted effects lose one turn, and each effect runs its
     * turn-start hooks, then either its turn-end hooks or, once expired, its removal hooks and
     * message.
     */
    public void updateNpcEffectTimers() {
        long currentTime = gameContext.getEphemeralStore().getTimeMs();
        List<ScriptedNpc> npcs = npcState.getActiveNpcs();

        // tick the timed effects of each npc
        for (int i = 0, l = npcs.size(); i < l; i++) {
            ScriptedNpc npc = npcs.get(i);

            // The last update time is kept as a stat on the npc. A missing stat, or one whose max
            // is zero, is treated as the first update.
            RangedValue npcEffectUpdate = npc.getStats().getTarget(CharacterStat.LAST_EFFECT_UPDATE_TIME_MS);
            long delta = 0;

            // On the first update delta stays 0, so no real-time effect loses time.
            if (npcEffectUpdate == null || npcEffectUpdate.getMax() == 0) {
                npcEffectUpdate = new RangedValue(CharacterStat.LAST_EFFECT_UPDATE_TIME_MS, currentTime, 0, 0L, Long.MAX_VALUE - 1);
            } else {
                // Example: last update at 1000 ms and now 1600 ms gives a delta of 600. An effect
                // with 1000 ms left drops to 400.
                delta = currentTime - npcEffectUpdate.getValue();
                npcEffectUpdate = npcEffectUpdate.withValue(currentTime);
            }

            npc.getStats().putTarget(npcEffectUpdate);
            List<ActiveEffect> effects = npc.getEffects();

            // Effects are removed by index inside the loop, so the bound is re-read each step
            // rather than cached.
            if (!effects.isEmpty()) {
                Tile currentTile = npc.getLocation();
                long level = npc.getCreatedAt();

                for (int j = 0; j < effects.size(); j++) {
                    ActiveEffect effect = effects.get(j);
                    EffectDefinition effectDefinition = effect.getDefinition();

                    // run any start of effect turn opcodes for the effect
                    String key = effectDefinition.getTypeEffect(EffectType.ON_TURN_START);

                    // Turn-start hooks run for every effect, including ones about to expire this
                    // call.
                    if (key != null) {
                        gameContext.getEffectState().runTileEffect(gameContext, key, currentTile, currentTile, level);
                    }

                    key = effectDefinition.getEventEffect(EffectTrigger.ON_TURN_START);

                    if (key != null) {
                        gameContext.getEffectState().scheduleEvent(gameContext, key, currentTile, currentTile, level);
                    }

                    long timeLeft;
                    // Processed effects are neither decremented nor removed here, so they last
                    // until something else clears them.
                    boolean processed = effect.isProcessed();

                    // A turn-based effect loses exactly one turn per call, whatever the delta.
                    // Example: 3 turns left becomes 2.
                    if (effectDefinition.hasTurns()) {
                        timeLeft = effect.getTurnsLeft();

                        if (!processed) {
                            --timeLeft;
                            effect.setTurnsLeft(timeLeft);
                        }
                    } else {
                        timeLeft = effect.getTimeLeft();

                        if (!processed) {
                            timeLeft -= delta;
                            effect.setTimeLeft(timeLeft);
                        }
                    }

                    // Expiry is at zero or below. A 1-turn effect expires on the first call after
                    // it is added.
                    if (!processed && timeLeft <= 0) {
                        // The index steps back so the effect that shifted into this slot is not
                        // skipped.
                        effects.remove(j);
                        --j;

                        // run any death opcodes for the effect
                        key = effectDefinition.getTypeEffect(EffectType.ON_DEATH);

                        if (key != null) {
                            gameContext.getEffectState().runTileEffect(gameContext, key, currentTile, currentTile, level);
                        }

                        key = effectDefinition.getEventEffect(EffectTrigger.ON_DEATH);

                        if (key != null) {
                            gameContext.getEffectState().scheduleEvent(gameContext, key, currentTile, currentTile, level);
                        }

                        // only show if we can physically see the npc's tile
                        if (effectDefinition.isPositive() && !effectDefinition.isRemovable() && LogLib.isVisible(gameContext, currentTile, level)) {
                            // The expiry message is posted only for positive, non-removable
                            // effects on a visible tile. It uses the definition's getSound text as
                            // the message body after the npc's display name.
                            MessageQueue message = MessageQueue.obtain();
                            message.post(npcState.getCharacterRegistry().getCharacter(npc.getOwnerName()).getDisplayName(), MessageType.NAME);
                            message.post(effectDefinition.getSound(), MessageType.NONE);
                            gameContext.getLogState().appendMessage(message);
                        }
                    } else {
                        // run any end of effect turn opcodes for the effect
                        key = effectDefinition.getTypeEffect(EffectType.ON_TURN_END);

                        // Only effects that survive this call run their turn-end hooks; expired
                        // ones ran their removal hooks instead.
                        if (key != null) {
                            gameContext.getEffectState().runTileEffect(gameContext, key, currentTile, currentTile, level);
                        }

                        key = effectDefinition.getEventEffect(EffectTrigger.ON_TURN_END);

                        if (key != null) {
                            gameContext.getEffectState().scheduleEvent(gameContext, key, currentTile, currentTile, level);
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the dungeon highlight menu only in MUCH_DUNGEON mode. updateKills is true when
     * called for a removed dead npc and false elsewhere.
     */
    public void updateDungeonNpcs(GameSession2<?> gameContext, boolean updateKills) {
        if (gameContext.getAccountState().getGameMode() == GameMode.MUCH_DUNGEON) {
            gameContext.getChatState().getHighlightMenu().refresh(gameContext, updateKills);
        }
    }

    /**
     * @return whether or not npc moves are complete
     */
    public boolean moveNpcs(int energyLimit, long seed) {
        // Steps each due, living npc one tile along its plan. After a completed step it charges
        // the move cost and updates player knowledge, fires decorator, tile, script, equipment and
        // effect move hooks, and moves its sound. The result is true only if no stepped npc failed
        // and none is still due.
        boolean painted = false;
        boolean playerMoved = false;
        CharacterBase player = gameContext.getItemState().getPlayerEntity();
        long playerDepth = player.getCreatedAt();
        EntityRegistry gameEvents = gameContext.getPlatformInfo().getRegistry();

        List<ScriptedNpc> active = npcState.getActiveNpcs();
        boolean completedAll = true;

        for (int i = 0, l = active.size(); i < l; i++) {
            final ScriptedNpc npc = active.get(i);

            if (!npc.isInitialized()) {
                // Only npcs whose counter is at or below the energy limit step this call.
                if (npc.getSpeedModifier() <= energyLimit) {
                    ActionTask action = npc.getActiveAction();

                    // Npcs with nothing to walk, or on a ranged attack, are skipped here and do
                    // not affect the result; spendTurnCosts handles ranged attacks.
                    if (action == null || action.getPlan() == null || action.getPlan().getPath() == null || action.getPlan().getPath().isEmpty() || NpcAction.RANGED_ATTACK == action.getAction()) {
                        continue;
                    }

                    Tile previousTile = npc.getLocation();
                    long previousDepth = npc.getCreatedAt();
                    // The tile and level before the step are kept for the exit and enter triggers
                    // and the move hooks.
                    boolean completed = NpcActionLib.performMove(gameContext, npc, seed);

                    if (completed) {
                        // The move cost comes from the npc's stats through the world random and is
                        // added to the counter. Example: counter 10 with a cost of 1.5 becomes
                        // 11.5.
                        double cost = npc.getStatCalculator().windowDoubleByKey(gameContext.getWorldRandom(), CombatStat.MOVE_TURN_COST);

                        // increase the metric "on turn" of the npc
                        npc.setSpeedModifier(npc.getSpeedModifier() + cost);

                        // A step that brings the player into sight refreshes the known tile.
                        // Otherwise a level change or a known tile past the forget distance drops
                        // it.
                        if (Vision.canSeeEntity(gameContext, npc, player)) {
                            rememberPlayerTile(npc, player.getLocation());
                        } else if (npc.getCreatedAt() != playerDepth || (npc.getKnownPlayerTile() != null && npc.getKnownPlayerTile().distanceSquaredTo(npc.getLocation()) >= forgetPlayerDistanceSquared)) {
                            // Also reached when the npc is on another level, not only when it is
                            // too far.
                            Log2.infoWith(npc.getTypeName() + " forgetting player tile. Too far away", this);
                            forgetPlayerTile(npc);
                        }

                        // check if this npc is done with it's moves. don't mark as complete until they're all done
                        completedAll = npc.getSpeedModifier() <= energyLimit ? false : completedAll;

                        // Only decorators on the tile the npc stepped onto are considered.
                        List<DecoratorDefinition> decorators = gameContext.getDecoratorState().getDecorations(npc.getLocation(), npc.getCreatedAt());
                        if (decorators != null) {
                            // Reading from a copy keeps the walk independent of changes made to
                            // the tile's list while triggers fire.
                            List<DecoratorDefinition> decoratorsCopy = new ArrayList<>(decorators);

                            for (int j = 0, l2 = decorators.size(); j < l2; j++) {
                                DecoratorDefinition deco = decoratorsCopy.get(j);

                                if (deco.isOnlyRenderIfVisible()) {
                                    List<Trigger<?>> triggers = deco.getOnEnterTriggers();

                                    for (int k = 0, l3 = triggers.size(); k < l3; k++) {
                                        Trigger<?> trigger = triggers.get(k);

                                        // A trigger fires unless it has a flag condition the npc's
                                        // stats match. A null condition always fires.
                                        if (trigger.getFlagCondition() == null || !npc.getStatCalculator().hasMatch(trigger.getFlagCondition())) {
                                            Descriptor item = gameEvents.findEntry(trigger.getSoundEffect());

                                            if (item != null) {
                                                gameContext.getPlatformInfo().playSoundAt(item, npc.getLocation(), npc.getCreatedAt());
                                            }

                                            // Fires with the npc's new tile as both source and
                                            // target.
                                            trigger.fire(gameContext, npc.getLocation(), npc.getLocation(), npc.getCreatedAt());
                                        }
                                    }
                                }
                            }
                        }

                        // Exit and enter triggers need the previous tile and level, captured
                        // before the move.
                        gameContext.getTriggerDispatcher().runExitEnterTriggers(gameContext, npc, previousTile, previousDepth);

                        CharacterDefinition npcDef = gameContext.getNpcState().getCharacterRegistry().getCharacter(npc.getOwnerName());
                        // The definition is used without a null check.
                        String key = npcDef.getEventScript(EventType.ON_MOVE);

                        if (key != null) {
                            gameContext.getEffectState().scheduleEvent(gameContext, key, npc.getLocation(), previousTile, npc.getCreatedAt());
                        }

                        // reached creature roost - fire a trigger
                        if (npc.getAiFocus() == AiFocus.FIND_ROOST) {
                            // The reached event fires only when the npc has no active action left
                            // after the step.
                            if (npc.getActiveAction() == null) {
                                key = npcDef.getEventScript(EventType.ON_ROOST_REACHED);

                                if (key != null) {
                                    gameContext.getEffectState().scheduleEvent(gameContext, key, npc.getLocation(), previousTile, npc.getCreatedAt());
                                }
                            }

                        } else if (npc.getAiFocus() == AiFocus.FIND_RALLY) {
                            if (npc.getActiveAction() == null) {
                                key = npcDef.getEventScript(EventType.ON_RALLY_REACHED);

                                if (key != null) {
                                    gameContext.getEffectState().scheduleEvent(gameContext, key, npc.getLocation(), previousTile, npc.getCreatedAt());
                                }
                            }
                        }

                        // Equipment ON_MOVE modifiers are applied between the previous and new
                        // tile.
                        npc.getAnimator().getEquipment().applyModifiers(gameContext, TriggerType.ON_MOVE, npc.getLocation(), previousTile, npc.getCreatedAt());

                        List<ActiveEffect> npcEvents = npc.getEffects();

                        // Every active effect gets its move hooks, in list order.
                        for (int j = 0; j < npcEvents.size(); j++) {
                            ActiveEffect effect = npcEvents.get(j);
                            EffectDefinition effectDefinition = effect.getDefinition();

                            // run any move opcodes for the effect
                            key = effectDefinition.getTypeEffect(EffectType.ON_MOVE);

                            if (key != null) {
                                gameContext.getEffectState().runTileEffect(gameContext, key, previousTile, npc.getLocation(), npc.getCreatedAt());
                            }

                            key = effectDefinition.getEventEffect(EffectTrigger.ON_MOVE);

                            if (key != null) {
                                gameContext.getEffectState().scheduleEvent(gameContext, key, previousTile, npc.getLocation(), npc.getCreatedAt());
                            }
                        }

                        // Only collidable definitions carry a sound that follows the npc from its
                        // old tile to its new one.
                        if (npcDef.isCollidable()) {
                            Descriptor item = gameContext.getPlatformInfo().getRegistry().findEntry(npcDef.getDescription());

                            if (item != null) {
                                gameContext.getPlatformInfo().moveSound(item, previousTile, npc.getLocation(), previousDepth, npc.getCreatedAt());
                            }
                        }

                        // Both flags are set by any completed npc step; neither depends on the
                        // player.
                        painted = true;
                        playerMoved = true;
                    } else {
                        completedAll = false;
                    }
                }
            }
        }

        // redraw on move - may show different NPC animation/direction
        if (painted) {
            // One redraw per call, after all npcs have stepped, rather than one per npc.
            gameContext.getUpdateCycle().getPlayerUpdater().refreshView();
        }

        if (playerMoved) {
            updateDungeonNpcs(gameContext, false);

            // Stamps the player entity's last update with the current time whenever any npc
            // stepped.
            gameContext.getItemState().getPlayerEntity().setLastUpdate(gameContext.getEphemeralStore().getTimeMs());
        }

        // False while any stepped npc failed its move or still has counter left this turn.
        return completedAll;
    }

    /**
     * Performs the non-move action of each due, living npc (melee, ranged or heal activities, or
     * wait) and adds the turns used to its counter. Like moveNpcs, it returns true only when no
     * npc failed and none is still due.
     */
    public boolean spendTurnCosts(int energyLimit) {
        List<ScriptedNpc> active = npcState.getActiveNpcs();

        boolean completedAll = true;

        for (int i = 0, l = active.size(); i < l; i++) {
            final ScriptedNpc npc = active.get(i);

            if (!npc.isInitialized()) {
                if (npc.getSpeedModifier() <= energyLimit) {
                    // An npc with no action logs an error but does not change the result.
                    ActionTask action = npc.getActiveAction();

                    if (action != null) {
                        // if action completed, spend the turns
                        boolean completed = false;

                        // The default of one turn applies to waits and any other action without
                        // its own cost.
                        double turnsUsed = 1;
                        switch (action.getAction()) {
                            case ATTACK:
                                // The melee cost is charged only if performMelee reports
                                // completion.
                                completed = NpcActionLib.performMelee(gameContext, npc, action);
                                MetricAggregator stats = npc.getStatCalculator();

                                // The base cost comes from the npc's combined stats through the
                                // world random.
                                double turnCost = stats.windowDoubleByKey(gameContext.getWorldRandom(), CombatStat.MELEE_ATTACK_TURN_COST);
                                ItemInstance left = npc.getAnimator().getEquipment().get(EquipSlot.LEFT_HAND);
                                ItemInstance right = npc.getAnimator().getEquipment().get(EquipSlot.RIGHT_HAND);

                                // two one-handed weapons reduce the cost by the cheaper weapon's cost
                                if (left != null && right != null && ItemType.MELEE_TWO_HAND != left.getDefinition().getGroup() && ItemType.MELEE_TWO_HAND != right.getDefinition().getGroup()) {
                                    // With two one-handed weapons, the cheaper weapon's cost is
                                    // subtracted. Example: base 10 with weapon costs 4 and 6 gives
                                    // 6. Base 3 with weapons 5 and 4 gives -1, which becomes 1
                                    // below.
                                    double newCost = turnCost - Math.min(left.getModifiers().windowDoubleByKey(gameContext.getWorldRandom(), CombatStat.MELEE_ATTACK_TURN_COST),
                                            right.getModifiers().windowDoubleByKey(gameContext.getWorldRandom(), CombatStat.MELEE_ATTACK_TURN_COST));

                                    // A result of zero or less becomes 1 when the base was
                                    // positive, and 0 (a free attack) when the base was zero or
                                    // less.
                                    if (newCost <= 0) {
                                        if (turnCost > 0) {
                                            turnsUsed = 1;
                                            Log2.warnWith("Ended up with melee cost < 1 but original > 0, forcing to 1", this);
                                        } else {
                                            turnsUsed = 0;
                                            Log2.warnWith("Ended up with melee cost < 1 but original <= 0, forcing to 0", this);
                                        }
                                    } else {
                                        turnsUsed = newCost;
                                    }
                                } else {
                                    // otherwise use their base cost
                                    turnsUsed = turnCost;
                                }

                                break;
                            case RANGED_ATTACK:
                            case HEAL:
                                // Activities run in order until one that does not continue running
                                // fires. Activities that can't run are skipped, and the turn costs
                                // of all that fired are summed.
                                int size = npc.getActivities().size();
                                Log2.error("In ranged attack check: " + size);
                                double totalTurns = 0;
                                completed = true;

                                for (int k = 0; k < size; k++) {
                                    ActivityInstance activity = npc.getActivities().get(k);

                                    // Each activity aims at the action's position and level, set
                                    // by calculatePlan.
                                    if (activity.tryExecute(gameContext, npc, action.getPosition(), action.getDepth())) {
                                        Log2.infoWith("Running " + activity.getDefinition().getName(), this);

                                        // if we have another turn cost, add it
                                        if (activity.getDefinition().getTurnCost() > 0) {
                                            totalTurns += activity.getDefinition().getTurnCost();
                                            Log2.infoWith("Adding turn cost fpr " + activity.getDefinition().getName() + " total turn: " + totalTurns + " added " + activity.getDefinition().getTurnCost(), this);
                                        } else {
                                            Log2.infoWith("No turn cost on " + activity.getDefinition().getName(), this);
                                        }

                                        // Example: activities A (cost 2, continues) and B (cost 3,
                                        // stops) both fire, giving 5 turns; a third activity is
                                        // never tried.
                                        if (!activity.getDefinition().isContinueRunning()) {
                                            break;
                                        }
                                    } else {
                                        Log2.infoWith("Tried to run activity, but not available to perform: " + activity.getDefinition().getName(), this);
                                    }
                                }

                                // A total of zero or less, including when nothing fired, is
                                // charged as 1 turn, so the npc still spends time.
                                if (totalTurns <= 0) {
                                    Log2.errorWith("*** Found invalid turn cost: " + totalTurns + " after running npc activities. Defaulting to 1", this);
                                    totalTurns = 1;
                                }

                                // The action is always counted as completed and then cleared, so
                                // the next findNpcPlans builds a fresh plan.
                                turnsUsed = totalTurns;

                                // clear the consumed plan
                                npc.resetAction(gameContext.getEphemeralStore(), null);
                                break;
                            default:
                                // Any other action, including WAIT, goes through performWait for
                                // one turn.
                                completed = NpcActionLib.performWait(gameContext, npc);
                                break;
                        }

                        if (completed) {
                            // Example: counter 5 with 2.5 turns used becomes 7.5. At energy limit
                            // 6 the npc is done for this turn.
                            double cost = turnsUsed;

                            // increase the metric "on turn" of the npc
                            npc.setSpeedModifier(npc.getSpeedModifier() + cost);

                            // check if this npc is done with it's moves. don't mark as complete until they're all done
                            completedAll = npc.getSpeedModifier() <= energyLimit ? false : completedAll;
                        } else {
                            completedAll = false;
                        }
                    } else {
                        // Logged only; the npc's counter is unchanged, so it stays due.
                        Log2.errorWith("Null plan in non move for npc: " + npc, this);
                    }
                }
            }
        }

        // True means every due npc completed and moved past the energy limit.
        return completedAll;
    }

    // once per game turn
    public boolean findNpcPlans(GameSession2<?> gameContext) {
        // The current turn serves as the energy limit, so npcs whose counter is above it are
        // already done for this turn.
        int energyLimit = gameContext.getEphemeralStore().getTurn();

        List<ScriptedNpc> active = npcState.getActiveNpcs();
        int size = active.size();
        boolean workDone = false;

        for (int i = 0; i < size; i++) {
            final ScriptedNpc npc = active.get(i);

            // If the npc has used their allocated moves this turn
            if (npc.getSpeedModifier() > energyLimit) {
                // skip
            } else {
                // A missing action, a missing plan, or a finished plan with no path all lead to a
                // fresh plan from calculatePlan.
                ActionTask action = npc.getActiveAction();
                // If the npc doesn't have a plan to follow or the finished plan has no path
                if (action == null || action.getPlan() == null || (action.getPlan().isComplete() && !action.getPlan().hasPath())) {
                    // Planning goes through the held session, not the parameter, for both
                    // calculatePlan and the reset.
                    String sectionKey = gameContext.getGameDebugger().startTimer();
                    ActionTask planValue = calculatePlan(this.gameContext, npc);
                    gameContext.getGameDebugger().stopTimer(sectionKey, "Single find npc plans");
                    // The new task replaces the npc's action and reaches moveNpcs or
                    // spendTurnCosts through getActiveAction.
                    npc.resetAction(this.gameContext.getEphemeralStore(), planValue);
                    workDone = true;
                } else if (!action.getPlan().isComplete()) {
                    // An unfinished plan gets 100 steps of work. The loop then stops, so later
                    // npcs wait for the next call.
                    PossiblePlan plan = npc.getActiveAction().getPlan();

                    String sectionKey = gameContext.getGameDebugger().startTimer();
                    plan.advance(100);
                    gameContext.getGameDebugger().stopTimer(sectionKey, "Single find npc plans - step work");
                    workDone = true;

                    // only step one unfinished plan per call
                    break;
                }

                // the plan exists and is complete - no action
            }
        }

        // Any planning or step work marks every active npc, not only those planned, with the
        // current time. False is then returned so the caller knows work remains.
        if (workDone) {
            long currentTime = gameContext.getEphemeralStore().getTimeMs();

            for (int i = 0; i < size; i++) {
                active.get(i).setLastUpdate(currentTime);
            }

            return false;
        }

        // True only when every due npc already has a complete plan with a path, or a complete plan
        // it keeps.
        return true;
    }
}

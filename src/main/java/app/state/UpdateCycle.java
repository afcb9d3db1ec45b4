/*
 * Drives one game tick: update adds the given time to the session store, then runs either the
 * real-time or the turn-based cycle. Both cycles refresh world, background, clock, chat, effects,
 * ephemera, AI, leaderboard, NPCs and player in a fixed order, run audio every fifth cycle and sky
 * light every tenth, and call onPlayerMoved when the player's tile changed. A turn ends through
 * runTurnUpdate, which runs the per-turn handlers and advances the turn counter. In real-time mode
 * that happens on wall-clock time after any NPC stages finish; in turn-based mode the player and
 * pending effects must allow it and any scheduleTurnEnd deadline must have passed.
 */
package app.state;

import app.config.GameSetting;
import app.config.GameSettings;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import npc.ScriptedNpc;
import app.npc.active.ActiveNpcManager;
import app.npc.active.PlayerUpdater;
import app.stats.type.StatisticType;
import app.util.log.Log2;
import app.util2.Turn;
import java.util.List;

/**
 * Runs one update cycle in either real-time or turn-based mode, fixed at construction by settings.
 * Profiled stages are wrapped in startTimer and stopTimer on the save store under a label.
 */
public class UpdateCycle {
    private final GameSession2<?> world;
    private final PlayerUpdater playerUpdater;
    private final ActiveNpcManager npcUpdater;
    /**
     * When false, NPC planning and moving are skipped and real-time turns end on time alone.
     */
    private final boolean updateNpcs;
    /**
     * Minimum wall-clock gap between real-time turn ends, measured from lastTurnTimeMs.
     */
    private final long turnDurationMs;
    /**
     * Added to the store time by scheduleTurnEnd to set endTurnDeadline.
     */
    private final long minTurnIntervalMs;
    private boolean realTimeUpdate;
    /**
     * cyclesSinceLightUpdate drives isDynamicLightDue; cycleCounter drives the audio step.
     */
    private int cyclesSinceLightUpdate, cycleCounter;
    /**
     * lastTurnTimeMs starts at construction time, so the first real-time turn waits a full turn
     * duration; endTurnDeadline starts at -1, below any non-negative store time, so turns are not
     * delayed until scheduleTurnEnd is called.
     */
    private long lastTurnTimeMs, endTurnDeadline = -1;
    /**
     * Enables the Turn snapshots recorded in the turn-based cycle; volatile, so a change made from
     * another thread is seen here.
     */
    private volatile boolean notifyPlayerMoves = false;

    public UpdateCycle(GameSession2<?> world, GameSettings settings) {
        this.world = world;
        this.playerUpdater = new PlayerUpdater(world, settings);
        this.npcUpdater = new ActiveNpcManager(world, world.getNpcState(), settings);
        this.realTimeUpdate = settings.getBoolean(GameSetting.IS_REAL_TIME_UPDATE);
        this.updateNpcs = settings.getBoolean(GameSetting.IS_UPDATE_NPC);
        this.turnDurationMs = settings.getLong(GameSetting.TIME_MS_PER_TURN);
        this.minTurnIntervalMs = settings.getLong(GameSetting.MINIMUM_TURN_INTERVAL_MS);
        this.lastTurnTimeMs = System.currentTimeMillis();
    }

    /**
     * Runs every stage on each call; NPCs move only after plans are found, and turn ends are gated
     * by wall-clock time rather than by the player's state.
     */
    private void runRealTimeCycle(long now) {
        final GamePlayMode gameplayMode = world.getEffectState().getMode();

        world.getGameDebugger().update(world, now);
        // On a cycle that refreshes sky light, the world-state update is skipped, so the two never
        // run together. Light waits while a fade is active, and because the counter keeps growing
        // meanwhile, it runs on the first cycle after the fade ends.
        boolean updateLight = isDynamicLightDue() && !world.getEffectState().isFadeActive();
        // cycleCounter starts at 0 and is incremented after this check, so audio runs on cycle 6,
        // then 11, 16 and so on.
        boolean updateSFX = cycleCounter >= 5;

        if (!updateLight) {

            final String m2 = world.getGameDebugger().startTimer();
            this.world.getWorldState().update(world, now);
            world.getGameDebugger().stopTimer(m2, this, "Generation Cycle Update");
        }

        world.getBackgroundLayer().update(world, now);
        world.getClock().update(gameplayMode, world.getEphemeralStore());

        final String m2 = world.getGameDebugger().startTimer();
        world.getChatState().update(now);
        world.getGameDebugger().stopTimer(m2, this, "Menu update");

        final String m3 = world.getGameDebugger().startTimer();
        world.getEffectState().update(world, now);
        world.getGameDebugger().stopTimer(m3, this, "Event per cycle update");

        final String m4 = world.getGameDebugger().startTimer();
        world.getEphemeraState().update(world, now);
        world.getAiState().update(world, now);
        world.getGameDebugger().stopTimer(m4, this, "Ephemera per cycle update");

        this.world.getLeaderboardManager().update(world, now);

        final String m5 = world.getGameDebugger().startTimer();
        this.npcUpdater.update(world, now);
        world.getGameDebugger().stopTimer(m5, this, "NpcUpdater per cycle update");

        if (updateSFX) {
            final String m8 = world.getGameDebugger().startTimer();
            this.world.getPlatformInfo().updatePlayback(world);
            world.getGameDebugger().stopTimer(m8, this, "Audio update");

            this.cycleCounter = 0;
        }
        ++this.cycleCounter;

        // Location and the getCreatedAt value are captured before the player update, so
        // onPlayerMoved receives both sides of a move.
        Tile prevTile = this.world.getItemState().getPlayerEntity().getLocation();
        long prevTime = this.world.getItemState().getPlayerEntity().getCreatedAt();
        final String m1 = world.getGameDebugger().startTimer();
        this.playerUpdater.update(world, now);
        world.getGameDebugger().stopTimer(m1, this, "Player Update Every Cycle");

        Tile currTile = this.world.getItemState().getPlayerEntity().getLocation();
        long currTime = this.world.getItemState().getPlayerEntity().getCreatedAt();
        if (!currTile.equals(prevTile)) {
            final String m6 = world.getGameDebugger().startTimer();
            this.onPlayerMoved(prevTile, currTile, prevTime, currTime);
            world.getGameDebugger().stopTimer(m6, this, "UpdateState on Player Move");
        }



        if (this.updateNpcs) {
            final String m7 = world.getGameDebugger().startTimer();
            // Bounded so that plans that never settle do not stall the cycle
            int sanityCheck = 0;
            boolean foundPlans = false;
            while (true) {
                if (this.npcUpdater.findNpcPlans(this.world)) {
                    foundPlans = true;
                    break;
                }
                ++sanityCheck;
                if (sanityCheck > 100_000) {
                    break;
                }
            }
            world.getGameDebugger().stopTimer(m7, this, "Npc update plans");

            // Each NPC stage runs only when the one before it reports done: plans, then moves,
            // then turn costs, and only then may the turn end.
            if (foundPlans) {
                int turnNumber = this.world.getEphemeralStore().getTurn();

                final String movePhase = world.getGameDebugger().startTimer();
                final boolean movesCompleted = npcUpdater.moveNpcs(turnNumber, now);
                world.getGameDebugger().stopTimer(movePhase, this, "Npc update move");

                if (movesCompleted) {
                    final String nonMovePhase = world.getGameDebugger().startTimer();
                    final boolean costsSpent = this.npcUpdater.spendTurnCosts(turnNumber);
                    world.getGameDebugger().stopTimer(nonMovePhase, this, "Npc update non-move");

                    if (costsSpent) {
                        long time = System.currentTimeMillis();
                        // For example, with a 500 ms turn and a last turn at 1000, the next turn
                        // ends at 1500 or later; the stamp is taken before runTurnUpdate.
                        if (this.lastTurnTimeMs + this.turnDurationMs <= time) {
                            this.lastTurnTimeMs = time;
                            this.runTurnUpdate(turnNumber);
                        }
                    }
                }
            }
        } else {
            // Real time static Npcs
            long time = System.currentTimeMillis();
            // Without NPC updates, the turn ends on time alone by the same rule.
            if (this.lastTurnTimeMs + this.turnDurationMs <= time) {
                this.lastTurnTimeMs = time;
                int turnNumber = this.world.getEphemeralStore().getTurn();
                this.runTurnUpdate(turnNumber);
            }
        }



        // Light is updated after the player update, so it uses the player's new location.
        if (updateLight) {


            final String m10 = world.getGameDebugger().startTimer();
            final CharacterBase p = world.getItemState().getPlayerEntity();
            this.world
                    .getCacheState()
                    .getLightUpdater()
                    .updateSkyLight(this.world, p.getLocation(), p.getCreatedAt(), true);
            // Reset to 0 here and raised to 1 at the end of the cycle, so the next light update
            // comes ten cycles later.
            this.cyclesSinceLightUpdate = 0;
            world.getGameDebugger().stopTimer(m10, this, "Dynamic light update");
        }



        final String m7 = world.getGameDebugger().startTimer();
        this.world.getChatState()
                  .getCompassTracker()
                  .update(this.world, now);
        world.getGameDebugger().stopTimer(m7, this, "PlayerOffscreenArrow");

        ++this.cyclesSinceLightUpdate;
    }

    /**
     * Runs the same per-cycle stages as the real-time cycle, but the turn end depends on the
     * player and on pending effects, and each unfinished NPC stage makes the method return early.
     */
    private void runTurnBasedCycle(long now) {

        final GamePlayMode gameplayMode = world.getEffectState().getMode();

        world.getGameDebugger().update(world, now);
        final boolean updateLightingOnThisCycle = isDynamicLightDue() && !world.getEffectState().isFadeActive();
        final boolean updateSFX = this.cycleCounter >= 5;
        if (!updateLightingOnThisCycle) {
            this.world.getWorldState().update(world, now);
        }
        world.getBackgroundLayer().update(world, now);
        world.getClock().update(gameplayMode, world.getEphemeralStore());

        final String m2 = world.getGameDebugger().startTimer();
        world.getChatState().update(now);

        world.getGameDebugger().stopTimer(m2, this, "Menu update");


        final String m3 = world.getGameDebugger().startTimer();
        world.getEffectState().update(world, now);
        world.getEphemeraState().update(world, now);
        world.getAiState().update(world, now);
        world.getGameDebugger().stopTimer(m3, this, "events & effects update");

        this.world.getLeaderboardManager().update(world, now);

        final String m5 = world.getGameDebugger().startTimer();
        this.npcUpdater.update(world, now);
        world.getGameDebugger().stopTimer(m5, this, "npc update");

        if (updateSFX) {
            final String m8 = world.getGameDebugger().startTimer();
            this.world.getPlatformInfo().updatePlayback(world);
            world.getGameDebugger().stopTimer(m8, this, "Audio update");

            this.cycleCounter = 0;
        }
        ++this.cycleCounter;

        if (updateLightingOnThisCycle) {
            final String m10 = world.getGameDebugger().startTimer();
            final CharacterBase p = world.getItemState().getPlayerEntity();
            this.world
                    .getCacheState()
                    .getLightUpdater()
                    .updateSkyLight(this.world, p.getLocation(), p.getCreatedAt(), true);
            this.cyclesSinceLightUpdate = 0;
            world.getGameDebugger().stopTimer(m10, this, "Dynamic light update");

        }
        ++this.cyclesSinceLightUpdate;

        final CharacterBase player = this.world.getItemState().getPlayerEntity();
        final Tile from = player.getLocation();
        final long fromTime = player.getCreatedAt();
        // When enabled, records the player's tile and time from before the update as a Turn once
        // per turn number, using the debugger's last recorded turn to skip repeats.
        if (this.notifyPlayerMoves) {
            long turn = this.world.getEphemeralStore().getTurn();
            if (turn != this.world.getGameDebugger().getLastTurnA()) {


                this.world.getGameDebugger().addTurnA(new Turn(turn, this.world.getEphemeralStore().getTimeMs(), from, fromTime));
            }
        }

        this.playerUpdater.update(world, now);

        final Tile to = player.getLocation();
        final long toTime = player.getCreatedAt();
        if (!to.equals(from)) {


            final String m4 = world.getGameDebugger().startTimer();
            this.onPlayerMoved(from, to, fromTime, toTime);
            world.getGameDebugger().stopTimer(m4, this, "player moved update");
        }

        // Projectiles in flight or blocking events hold the turn open; meanwhile each active NPC
        // that is not initialized has its last-update time set to the current store time.
        boolean hasEphemera = this.world.getEphemeraState().getActiveProjectileCount() > 0;
        boolean hasEffects = this.world.getEffectState().hasBlockingEvents();
        if (hasEphemera || hasEffects) {
            final List<ScriptedNpc> npcs = this.world.getNpcState().getActiveNpcs();
            if (npcs != null) {
                final int len = npcs.size();
                final long npcTime = this.world.getEphemeralStore().getTimeMs();
                for (int i = 0; i < len; ++i) {
                    final ScriptedNpc npc = npcs.get(i);

                    if (!npc.isInitialized()) {
                        npc.setLastUpdate(npcTime);
                    }

                }
            }
        }

        final int turn = this.world.getEphemeralStore().getTurn();
        // The turn ends only if the player's getSpeedModifier value is at least the turn number
        // and nothing holds it: no projectiles, no blocking events and no fade.
        if (player.getSpeedModifier() >= turn && !hasEffects && !hasEphemera && !this.world.getEffectState().isFadeActive()) {
            if (this.notifyPlayerMoves) {
                long turn2 = turn;
                if (turn2 != this.world.getGameDebugger().getLastTurnB()) {
                    this.world.getGameDebugger().addTurnB(new Turn(turn2, this.world.getEphemeralStore().getTimeMs(), to, toTime));
                }
            }

            if (this.updateNpcs) {
                final String m5a = world.getGameDebugger().startTimer();
                // As in the real-time cycle, this loop gives up after 100,001 calls that found no
                // plans; the method then returns and completion is tried again on a later cycle.
                int sanityCheck = 0;
                boolean foundPlans = false;
                while (true) {
                    if (this.npcUpdater.findNpcPlans(this.world)) {
                        foundPlans = true;
                        break;
                    }
                    ++sanityCheck;
                    if (sanityCheck > 100_000) {
                        break;
                    }
                }
                world.getGameDebugger().stopTimer(m5a, this, "npc plans update");
                if (!foundPlans) {
                    return;
                }

                final String m9a = world.getGameDebugger().startTimer();
                // When moves or turn costs are not finished, the method returns before
                // the turn update and before the offscreen arrow update. Completion is tried again on
                // a later cycle.
                if (!this.npcUpdater.moveNpcs(turn, now)) {
                    world.getGameDebugger().stopTimer(m9a, this, "npc move update");
                    return;
                }
                // The timer is stopped on both paths, so each started timer is closed whether or
                // not the moves finished.
                world.getGameDebugger().stopTimer(m9a, this, "npc move update");

                final String m10a = world.getGameDebugger().startTimer();
                if (!this.npcUpdater.spendTurnCosts(turn)) {
                    world.getGameDebugger().stopTimer(m10a, this, "npc non move update");

                    return;
                }
                world.getGameDebugger().stopTimer(m10a, this, "npc non move update");

            }

            // The deadline is set by scheduleTurnEnd; while store time is below it, the turn stays
            // open and the compass update below is skipped as well.
            if (world.getEphemeralStore().getTimeMs() < this.endTurnDeadline) {
                Log2.infoWith("Delaying turn end...", this);
                return;
            }

            this.runTurnUpdate(turn);
        }


        // Reached when the turn was not due to end or after it ended; each early return above
        // skips it.
        this.world.getChatState()
                  .getCompassTracker()
                  .update(this.world, now);
    }

    /**
     * advanceTurn runs after every other per-turn handler and before the menu refresh.
     */
    private void runTurnUpdate(int turn) {

        // Handlers receive the turn number the caller captured, which is the value from before
        // advanceTurn runs below.
        this.world.getEphemeraState().playAttachedText(this.world, turn);
        this.world.getAiState().onTick(this.world, turn);


        final String m8Turn = world.getGameDebugger().startTimer();
        this.world.getEffectState().pruneRunningEvents(this.world, turn);
        world.getGameDebugger().stopTimer(m8Turn, this, "EventState per turn update");


        this.world.getRewardState().update(this.world, turn);

        final String m9Turn = world.getGameDebugger().startTimer();
        this.playerUpdater.runTurn(this.world, turn);
        world.getGameDebugger().stopTimer(m9Turn, this, "PlayerUpdater once per turn update");

        final String m10Turn = world.getGameDebugger().startTimer();
        this.npcUpdater.runTurn(this.world, turn);
        world.getGameDebugger().stopTimer(m10Turn, this, "NpcUpdater once per turn update");

        this.world.getEphemeralStore().advanceTurn();

        final String m10Turn2 = world.getGameDebugger().startTimer();
        this.world.getChatState().refresh();
        world.getGameDebugger().stopTimer(m10Turn2, this, "NpcUpdater once per turn update");

    }

    public ActiveNpcManager getNpcUpdater() {
        return this.npcUpdater;
    }

    public PlayerUpdater getPlayerUpdater() {
        return this.playerUpdater;
    }

    /**
     * True once ten or more cycles have passed since the last sky-light update; the fade check is
     * left to the cycles.
     */
    public boolean isDynamicLightDue() {
        return this.cyclesSinceLightUpdate >= 10;
    }

    /**
     * Holds the next turn-based turn end until store time reaches the current time plus
     * minTurnIntervalMs; for example, time 2000 and interval 300 hold it while time is below 2300.
     * Real-time cycles do not read it.
     */
    public void scheduleTurnEnd() {
        this.endTurnDeadline = this.world.getEphemeralStore().getTimeMs() + this.minTurnIntervalMs;
    }

    /**
     * The time is added to the store before either cycle runs, so every stage in the cycle sees
     * the updated store time.
     */
    public void update(long now) {
        world.getEphemeralStore().addTimeMs(now);
        if (this.realTimeUpdate) {
            this.runRealTimeCycle(now);
        } else {
            this.runTurnBasedCycle(now);
        }
    }

    /**
     * Public, so it can be called apart from the cycles; each handler receives both tiles and both
     * times.
     */
    public void onPlayerMoved(Tile from, Tile dest, long time, long timeAfterMove) {
        // A step is counted only when the tile changed and the getCreatedAt value did not: 1200
        // before and 1200 after counts, while 1200 and 1250 does not.
        if (!dest.equals(from) && time == timeAfterMove) {
            this.world.getPlayerState()
                      .increment(StatisticType.STEPS_TAKEN);
        }

        this.world.getPlatformInfo().onPlayerTileChanged(from, time, dest, timeAfterMove);


        final String m1 = world.getGameDebugger().startTimer();
        this.world.getWorldState().updatePlayerPosition(from, dest, time, timeAfterMove);
        world.getGameDebugger().stopTimer(m1, this, "Generation Update On Move");


        final String m2 = world.getGameDebugger().startTimer();
        this.world.getTriggerDispatcher().runMoveTriggers(this.world, from, dest, time, timeAfterMove);

        world.getGameDebugger().stopTimer(m2, this, "Trigger Updates");


        this.world.getEphemeraState().refreshMatchingEphemera(from, dest, time, timeAfterMove);


        final String m3 = world.getGameDebugger().startTimer();
        this.playerUpdater.onPlayerMoved(from, dest, time, timeAfterMove);
        world.getGameDebugger().stopTimer(m3, this, "Visibility Update");


        this.world.getEffectState().onTileChanged(from, dest, time, timeAfterMove);


        // NPCs are told of the move after effects; then chat is refreshed, dungeon NPCs are
        // updated, and autoSave runs last, after every other move handler.
        this.npcUpdater.onPlayerMoved(from, dest, time, timeAfterMove);
        this.world.getChatState()
                  .refresh();

        this.npcUpdater.updateDungeonNpcs(this.world, true);
        this.world.autoSave();
    }
}

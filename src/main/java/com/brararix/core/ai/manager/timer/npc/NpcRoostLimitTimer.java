package com.brararix.core.ai.manager.timer.npc;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.util.log.Log2;
import app.decorator.DecoratorStore;
import world.npc.NpcChunkEntry;

import com.brararix.core.ai.manager.timer.base.TimerBase;

import java.util.List;
import java.util.Map;

/**
 * A conditional timer with no settings. It fires only while the NPC count is below the number of
 * roost tiles at the player's position.
 */
public class NpcRoostLimitTimer extends TimerBase<NpcRoostLimitTimer> {

    public NpcRoostLimitTimer() {
        super("NpcRoostLimitTimer","96ae7afe-2510-470d-9622-24ca304e9ba6", false, false);
    }

    @Override
    public boolean isConditional() {
        return true;
    }

    @Override
    public void reset(GameSession2<?> session) {

    }

    @Override
    public void loadIni(Map<String, String> mapStrings) {

    }

    /**
     * Not used for NpcRoostLimitTimer
     * @param session the game session.
     * @return 0
     */
    @Override
    public long getNextDelay(GameSession2<?> session) {
        return 0L;
    }

    @Override
    public boolean isTriggered(GameSession2<?> session) {
        // This GridPoint is built from the player's location and creation time, and it must be
        // recycled. The finally block below does that on every path.
        GridPoint playerLocation = GridPoint.fromPosition(session.getItemState().getPlayerEntity().getLocation(),
                                  session.getItemState().getPlayerEntity().getCreatedAt());

        try {
            DecoratorStore pMap = session.getDecoratorState().getStore(playerLocation);
            // With no decorator store there are no roosts to compare against, so the timer reports
            // not triggered and only logs a warning.
            if (pMap == null) {
                Log2.warnWith("Can't check npc count to roost count. Null decorator map at " + playerLocation, this);
                return false;
            }

            List<NpcChunkEntry> liPosNpcs = session.getNpcState().getEntryNpcs(playerLocation);
            int npcCount = session.getNpcState().getActiveNpcs().size();

            //Double check which count we should use
            npcCount = Math.max(npcCount, liPosNpcs.size());
            int nRoostCount = pMap.getRoostTiles().size();

            // This is a strict comparison: 3 NPCs with 4 roosts fires, while 4 with 4 does not and
            // logs a warning.
            if (npcCount < nRoostCount) {
                return true;
            } else {
                //As a warning this does not affect the process. This event will just not run.
                Log2.warnWith("Have " + npcCount + " npcs with " + nRoostCount + " roosts. Can't run ai manager event.", this);
            }
        } finally {
            // Runs even on the early return and on exceptions, so the point is always recycled
            // exactly once.
            playerLocation.recycle();
        }

        return false;
    }

    /**
     * Get the amount of time that this timer takes to run/trigger.
     * Same as next delay
     *
     * @return 0
     */
    @Override
    public long getDuration(GameSession2<?> session) {
        return 0L;
    }

    @Override
    public NpcRoostLimitTimer copy() {
        return new NpcRoostLimitTimer();
    }
}

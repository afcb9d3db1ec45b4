/*
 * Condition timer that counts the active NPCs that share the player's getCreatedAt value and
 * report the player's current tile as their known player tile. It then compares that count with a
 * configured limit through a configured operator. loadIni has to fill in the limit and operator
 * before isTriggered can use them, and delay and duration are always zero.
 */
package com.brararix.core.ai.manager.timer.npc;

import entity.CharacterBase;
import npc.ScriptedNpc;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;
import app.query.filter.ComparisonOperator;

import com.brararix.core.ai.manager.timer.base.TimerBase;

import java.util.List;
import java.util.Map;

public class NpcLimitTimer extends TimerBase<NpcLimitTimer> {

    private int limit;
    private ComparisonOperator operator;

    public NpcLimitTimer() {
        super("NpcLimitTimer","763e56ce-0577-4507-b532-908b72d3e483", false, false);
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
        String sInput = mapStrings.get(NpcLimitTimerIniField.NPC_LIMIT.getKey());
        this.limit = ParseUtil.parseIntOrDefault(sInput, 0);

        sInput = mapStrings.get(NpcLimitTimerIniField.OPERATOR.getKey());
        this.operator = ComparisonOperator.fromSymbol(sInput);
        // A symbol that does not parse falls back to the default "<=" from NpcLimitTimerIniField.
        if (this.operator == null) {
            sInput = NpcLimitTimerIniField.OPERATOR.getDefault();
            this.operator = ComparisonOperator.fromSymbol(sInput);
        }
    }

    /**
     * Not used for NpcLimitTimer
     * @param session the game session.
     * @return 0
     */
    @Override
    public long getNextDelay(GameSession2<?> session) {
        return 0L;
    }

    @Override
    public boolean isTriggered(GameSession2<?> session) {
        int totalNpcs = 0;

        List<ScriptedNpc> npcList = session.getNpcState().getActiveNpcs();
        int nNpcCount = npcList.size();
        // With no active NPCs the player is never looked up and the count stays 0, which is still
        // compared below.
        if (nNpcCount > 0) {

            CharacterBase player = session.getItemState().getPlayerEntity();
            Tile playerLoc = player.getLocation();
            long nPlayerBirthTime = player.getCreatedAt();

            //Count the NPCs that match the player's value and sit at the player's location.
            ScriptedNpc pNpc;
            for (int x = 0; x < nNpcCount; x++) {
                pNpc = npcList.get(x);
                // An NPC counts only if it passes both tests. For example, four active NPCs, two
                // of which share the player's value and one of those two reporting the player's
                // tile, give a count of 1.
                if (nPlayerBirthTime == pNpc.getCreatedAt()) {
                    Object pGoal = pNpc.getKnownPlayerTile();
                    if (playerLoc.equals(pGoal)) {
                        totalNpcs++;
                    }
                }
            }
        }

        // The count is always compared, even when it is zero. With the defaults of limit 0 and
        // "<=", an empty NPC list is tested as 0 <= 0.
        return ParseUtil.applyOperator(totalNpcs,this.operator, this.limit);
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
    public NpcLimitTimer copy() {
        return new NpcLimitTimer();
    }
}

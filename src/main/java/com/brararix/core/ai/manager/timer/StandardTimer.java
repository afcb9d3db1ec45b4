/*
 * Registers the built-in timer kinds, and each constant holds one prototype timer built when the
 * enum loads. A static block fixes a lookup order and checks that it covers the constants. The
 * name and guid searches walk that order, so if two timers shared a name the earlier one in the
 * order would win. Callers get working timers through createTimer, which hands out copies, so the
 * prototype itself is not handed out.
 */
package com.brararix.core.ai.manager.timer;

import b.b.a.t.config.ConfigKey;

import com.brararix.core.ai.manager.timer.chance.ChanceTimer;
import com.brararix.core.ai.manager.timer.chance.ChanceTimerIniField;
import com.brararix.core.ai.manager.timer.depth.DepthTimer;
import com.brararix.core.ai.manager.timer.depth.DepthTimerIniField;
import com.brararix.core.ai.manager.timer.npc.NpcLimitTimer;
import com.brararix.core.ai.manager.timer.npc.NpcLimitTimerIniField;
import com.brararix.core.ai.manager.timer.npc.NpcRoostLimitTimer;
import com.brararix.core.ai.manager.timer.npc.NpcRoostLimitTimerIniField;
import com.brararix.core.ai.manager.timer.resource.PlayerResourceTimer;
import com.brararix.core.ai.manager.timer.resource.PlayerResourceTimerIniField;
import com.brararix.core.ai.manager.timer.time.TimeTimer;
import com.brararix.core.ai.manager.timer.time.TimeTimerIniField;
import com.brararix.core.ai.manager.timer.turn.TurnTimer;
import com.brararix.core.ai.manager.timer.turn.TurnTimerIniField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum StandardTimer {
    CHANCE(new ChanceTimer(), ChanceTimerIniField.class),
    DEPTH(new DepthTimer(), DepthTimerIniField.class),
    NPC_LIMIT(new NpcLimitTimer(), NpcLimitTimerIniField.class),
    NPC_ROOST_LIMIT(new NpcRoostLimitTimer(), NpcRoostLimitTimerIniField.class),
    RESOURCE_LIMIT(new PlayerResourceTimer(), PlayerResourceTimerIniField.class),
    TIME(new TimeTimer(), TimeTimerIniField.class),
    TURN(new TurnTimer(), TurnTimerIniField.class);

    //Lookup order of the timers; must contain every constant.
    private static final List<StandardTimer> orderedTimers;
    private static final int orderedCount;

    static {
        List<StandardTimer> pList = new ArrayList<>();
        pList.add(StandardTimer.TURN);
        pList.add(StandardTimer.TIME);
        pList.add(StandardTimer.DEPTH);

        pList.add(StandardTimer.CHANCE);

        pList.add(StandardTimer.NPC_LIMIT);
        pList.add(StandardTimer.RESOURCE_LIMIT);
        pList.add(StandardTimer.NPC_ROOST_LIMIT);

        orderedTimers = Collections.unmodifiableList(pList);
        orderedCount = orderedTimers.size();
        // Only the count is compared. The check throws during class initialization if a constant
        // is left out. A constant added twice while another is missing keeps the same size and
        // passes.
        if (StandardTimer.values().length != orderedTimers.size()) {
            throw new IllegalArgumentException("***** Forgot to add new StandardTimer to Ordered list!");
        }
    }

    private final Timer<?> timer;
    private final String timerName;
    private final String timerGuid;

    /**
     * Name and guid are read once from the prototype and cached, so lookups compare stored strings
     * without calling the timer.
     */
    StandardTimer(Timer<?> timer, Class<? extends ConfigKey> iniFieldType) {
        this.timer = timer;
        this.timerName = timer.getName();
        this.timerGuid = timer.getGuid();
    }

    /**
     * Finds a StandardTimer by name.
     * @param name the name to search for.
     * @return the matching StandardTimer, or null if not found.
     */
    public static StandardTimer findByName(String name) {
        StandardTimer pTimer;
        // Linear scan in lookup order that returns the first equal name. Because equals is called
        // on the stored name, a null argument finds nothing and yields null.
        for (int x = 0; x < orderedCount; x++) {
            pTimer = orderedTimers.get(x);
            if (pTimer.getTimerName().equals(name)) {
                return pTimer;
            }
        }
        return null;
    }

    /**
     * Same scan as findByName but matching on the guid. For example, DepthTimer's guid resolves to
     * DEPTH after the scan passes TURN and TIME.
     */
    public static StandardTimer findByGuid(String guid) {
        StandardTimer pTimer;
        for (int x = 0; x < orderedCount; x++) {
            pTimer = orderedTimers.get(x);
            if (pTimer.getTimerGuid().equals(guid)) {
                return pTimer;
            }
        }
        return null;
    }

    public static List<StandardTimer> getOrderedTimers() {
        // The returned list is unmodifiable, so callers cannot reorder or extend the lookup order.
        return orderedTimers;
    }

    public Timer<?> createTimer() {
        // Each call returns the prototype's copy, a new instance, so callers can load settings
        // into it without touching the prototype.
        return this.timer.copy();
    }

    public String getTimerName() {
        return timerName;
    }

    public String getTimerGuid() {
        return timerGuid;
    }
}

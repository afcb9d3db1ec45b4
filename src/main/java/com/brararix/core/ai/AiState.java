/*
 * Runs instances of triggered AI groups over a game session. queueTriggerGroup builds an instance
 * from a library group and queues it, and each update first activates queued instances, firing
 * their birth triggers, then checks every active one. An active instance passing isTriggered fires
 * its death triggers and is removed and released. One passing isExpired instead fires its timer
 * triggers when its group allows, and its expiry is pushed forward. Triggers become events
 * scheduled on the session's effect state at the instance's two tiles, and active instances are
 * saved to and restored from the session's database state.
 */
package com.brararix.core.ai;

import app.callback.TriggerListener;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.ai.manager.AiTriggerGroupInstance;
import com.brararix.core.ai.manager.AiTriggeredGroup;

import java.util.ArrayList;
import java.util.List;

public class AiState implements SessionListener, TriggerListener {
    /**
     * Instances still waiting for their birth triggers; filled only by queueTriggerGroup and
     * drained only by activateQueued.
     */
    private final List<AiTriggerGroupInstance> queuedInstances = new ArrayList<>();
    private final List<AiTriggerGroupInstance> activeInstances = new ArrayList<>();

    private void updateActiveInstances(GameSession2<?> session) {
        int size = activeInstances.size();
        if (size > 0) {
            AiTriggerGroupInstance instance;
            AiTriggeredGroup group;

            // Turn and time come from the ephemeral store, not from the time argument passed to
            // update.
            final long turn = session.getEphemeralStore().getTurn();
            final long time = session.getEphemeralStore().getTimeMs();

            List<String> triggers;
            for (int i = 0; i < size; i++) {
                instance = activeInstances.get(i);

                if (instance.isTriggered(time, turn)) {
                    triggers = instance.getGroup().getOnDeath();
                    if (!triggers.isEmpty()) {
                        runTriggers(session, instance, triggers);
                    }

                    // Removal shifts later entries left, so i and size step back to reach the next
                    // instance without skipping it; release comes last because runTriggers above
                    // still reads the instance.
                    activeInstances.remove(i);
                    i--;
                    size--;
                    instance.release();
                } else if (instance.isExpired(time, turn)) {
                    group = instance.getGroup();
                    if (group.canTrigger(session)) {
                        // Each expiry moves on from its previous value, not from the current turn,
                        // e.g. expireTurn 12 with a delay of 3 becomes 15. If canTrigger is false
                        // nothing changes and the instance is tested again on the next update.
                        instance.setExpireTurn(instance.getExpireTurn() + group.getNextTurnDelay(session));
                        instance.setExpireTime(instance.getExpireTime() + group.getNextTimeDelay(session));

                        triggers = group.getOnTimer();
                        if (!triggers.isEmpty()) {
                            runTriggers(session, instance, triggers);
                        }
                    }
                }
            }
        }
    }

    private void activateQueued(GameSession2<?> session) {
        AiTriggerGroupInstance instance;
        List<String> triggers;

        while (!queuedInstances.isEmpty()) {
            // Taken from the front, so birth triggers fire in the order groups were queued.
            instance = queuedInstances.remove(0);
            triggers = instance.getGroup().getOnBirth();
            if (!triggers.isEmpty()) {
                runTriggers(session, instance, triggers);
            }

            activeInstances.add(instance);
        }
    }

    private static void runTriggers(GameSession2<?> session, AiTriggerGroupInstance instance, List<String> triggers) {
        if (triggers.isEmpty()) return;

        // Positions and start time are read here, before the death path in updateActiveInstances
        // releases the instance; every event in the batch gets the same pair of tiles.
        final Tile pointA = instance.getPositionA().copy();
        final Tile pointB = instance.getPositionB().copy();

        final int triggerSize = triggers.size();
        for (int i = 0; i < triggerSize; i++) {
            session.getEffectState().scheduleEvent(session, triggers.get(i),
                    pointA, pointB, instance.getStartTime());
        }
    }

    @Override
    public void onInit(GameSession2<?> session) {
        // Instances from any earlier session are released and dropped before saved ones load, so
        // nothing is held twice.
        int size = activeInstances.size();
        for (int i = 0; i < size; i++) {
            activeInstances.get(i).release();
        }

        size = queuedInstances.size();
        for (int i = 0; i < size; i++) {
            queuedInstances.get(i).release();
        }

        activeInstances.clear();
        queuedInstances.clear();

        //noinspection unchecked
        List<AiTriggerGroupInstance> instances = (List<AiTriggerGroupInstance>)
                session.getDatabaseState().getAiGroups().get();
        // With no saved list the state simply starts empty.
        if (instances != null) {
            activeInstances.addAll(instances);
        }
    }

    @Override
    public void onStart(GameSession2<?> session) {

    }

    @Override
    public void update(GameSession2<?> session, long time) {
        activateQueued(session);
        updateActiveInstances(session);
    }

    @Override
    public void onPreSave(GameSession2<?> session) {

    }

    public void queueTriggerGroup(GameSession2<?> session, String groupGuid, Tile locationA, Tile locationB, long startTime) {
        AiTriggeredGroup group = session.getGameServices().getAiManagerLibrary().getGroup(groupGuid);
        // An unknown GUID is logged and nothing is queued.
        if (group == null) {
            Log2.errorWith("No trigger group found for guid: " + groupGuid, this);
            return;
        }

        final long turn = session.getEphemeralStore().getTurn();
        final long time = session.getEphemeralStore().getTimeMs();

        // Calculate expirations
        long expireTurn = group.getLifeTurns() >= 0 ? (group.getLifeTurns() + turn) : -1;
        // Example: at turn 10 and time 5000 ms, lifeTurns 5 gives expireTurn 15, and lifeMs -1
        // gives expireTime -1.
        long expireTime = group.getLifeMs() >= 0 ? (group.getLifeMs() + time) : -1;

        // Calculate first timer fires
        long nextTurn = group.getNextTurnDelay(session);
        // A turn delay of 2 at turn 10 gives a first timer at turn 12.
        nextTurn = nextTurn >= 0 ? (turn + nextTurn) : -1;

        long nextTime = group.getNextTimeDelay(session);
        nextTime = nextTime >= 0 ? (time + nextTime) : -1;

        // Negative lives and delays are stored as -1. obtain takes each time before its turn.
        AiTriggerGroupInstance instance = AiTriggerGroupInstance.obtain(group,
                locationA, locationB,
                startTime, expireTime, expireTurn,
                nextTime, nextTurn);

        queuedInstances.add(instance);
    }

    /**
     * Unlike update, ticks do not drain the queue, so a newly queued instance waits for the next
     * update or save.
     */
    public void onTick(GameSession2<?> session, int ticks) {
        updateActiveInstances(session);
    }

    @Override
    public void onSave(GameSession2<?> session) {
        // Only activeInstances is written, so queued instances are activated first, firing their
        // birth triggers; otherwise they would be missing from the save.
        activateQueued(session);

        session.getDatabaseState().getAiGroups().clear();
        session.getDatabaseState().getAiGroups().put(activeInstances);
    }
}

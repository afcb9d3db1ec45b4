/*
 * Provides the built-in AiPersonality strategies, each turning a session and an NPC into an
 * AiFocus through a few checks in fixed order. Every constant overrides chooseFocus with its own
 * body. The roosting one inspects decorations at the NPC's location, and the three aggressive ones
 * share one attack choice that differs only in the idle focus. The balanced one weighs remaining
 * life, player knowledge and equipment.
 */
package com.brararix.core.ai;

import app.character.action.CharacterActionLib;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import npc.ScriptedNpc;
import npc.activity.ActivityInstance;
import app.decorator.DecoratorDefinition;
import app.game.session.GameSession2;
import game.item.equip.EquipSlot;
import app.util.log.Log2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum StandardAiPersonality implements AiPersonality {
    ROOSTING_ALPHA("roosting_alpha") {
        @Override
        public AiFocus chooseFocus(GameSession2<?> session, ScriptedNpc npc) {
            // An NPC already seeking a rally point keeps that focus, so the roost checks never
            // override it.
            AiFocus focus = npc.getAiFocus();
            if (focus == AiFocus.FIND_RALLY) {
                return focus;
            }

            // A null list, or one with no roost, sends the NPC to find a roost; any roost among
            // the decorations at its location makes it wait.
            List<DecoratorDefinition> roosts = session.getDecoratorState().getDecorations(npc.getLocation(), npc.getCreatedAt());
            if (roosts != null) {
                final int numRoosts = roosts.size();
                DecoratorDefinition roost;
                for (int i = 0; i < numRoosts; i++) {
                    roost = roosts.get(i);
                    if (roost.isNpcRoost()) {
                        return AiFocus.WAIT;
                    }
                }
            }

            return AiFocus.FIND_ROOST;
        }
    },
    AGGRESSIVE_WANDER("aggressive_wander") {
        @Override
        public AiFocus chooseFocus(GameSession2<?> session, ScriptedNpc npc) {
            // Both conditions must hold for the idle focus; an NPC that knows a player tile, or
            // has no adjacent hostile, goes on to the attack choice.
            if (npc.getKnownPlayerTile() == null &&
                    CharacterActionLib.hasAdjacentHostile(session, npc, null)) {
                return AiFocus.WANDER;
            }

            // Ranged is picked as soon as any one activity can execute now; with no activities, or
            // none executable, the NPC falls back to melee.
            List<ActivityInstance> activities = npc.getActivities();
            final int numActivities = activities.size();
            for (int i = 0; i < numActivities; i++) {
                if (activities.get(i).canExecute(session, npc)) {
                    return AiFocus.RANGED_ATTACK;
                }
            }

            return AiFocus.MELEE_ATTACK;
        }
    },
    AGGRESSIVE_WAIT("aggressive_wait") {
        @Override
        public AiFocus chooseFocus(GameSession2<?> session, ScriptedNpc npc) {
            // The same test as AGGRESSIVE_WANDER, with waiting as the idle focus.
            if (npc.getKnownPlayerTile() == null &&
                    CharacterActionLib.hasAdjacentHostile(session, npc, null)) {
                return AiFocus.WAIT;
            }

            List<ActivityInstance> activities = npc.getActivities();
            final int numActivities = activities.size();
            for (int i = 0; i < numActivities; i++) {
                if (activities.get(i).canExecute(session, npc)) {
                    return AiFocus.RANGED_ATTACK;
                }
            }

            return AiFocus.MELEE_ATTACK;
        }
    },
    AGGRESSIVE_PATROL("aggressive_patrol") {
        @Override
        public AiFocus chooseFocus(GameSession2<?> session, ScriptedNpc npc) {
            // The same test again, with patrolling as the idle focus.
            if (npc.getKnownPlayerTile() == null &&
                    CharacterActionLib.hasAdjacentHostile(session, npc, null)) {
                return AiFocus.PATROL;
            }

            List<ActivityInstance> activities = npc.getActivities();
            final int numActivities = activities.size();
            for (int i = 0; i < numActivities; i++) {
                if (activities.get(i).canExecute(session, npc)) {
                    return AiFocus.RANGED_ATTACK;
                }
            }

            return AiFocus.MELEE_ATTACK;
        }
    },
    PASSIVE("passive") {
        @Override
        public AiFocus chooseFocus(GameSession2<?> session, ScriptedNpc npc) {
            // Ignores both the session and the NPC.
            return AiFocus.PATROL;
        }
    },
    AFRAID("afraid") {
        @Override
        public AiFocus chooseFocus(GameSession2<?> session, ScriptedNpc npc) {
            // Whether a player tile is known is the only thing that decides between wandering and
            // fleeing.
            if (npc.getKnownPlayerTile() == null) {
                return AiFocus.WANDER;
            }

            return AiFocus.FLEE;
        }
    },
    BALANCED("balanced") {
        @Override
        public AiFocus chooseFocus(GameSession2<?> session, ScriptedNpc npc) {
            RangedValue life = npc.getStats().findTarget(CharacterStat.LIFE.getKey());
            // A missing life stat is logged and answered with wandering instead of failing.
            if (life == null) {
                Log2.errorWith("Null life found for " + npc.getSpawnTypeName(), this);
                return AiFocus.WANDER;
            }

            long lifeMax = life.getMax();
            // Halving rounds down: with max 25 the threshold is 12, so life 11 flees and life 12
            // does not. This comes before the player check, so a wounded NPC flees even when no
            // player is known.
            if (life.getValue() < lifeMax / 2) {
                return AiFocus.FLEE;
            }

            if (npc.getKnownPlayerTile() == null) {
                return AiFocus.WANDER;
            }

            // Any item in the ranged slot picks a ranged attack; unlike the aggressive
            // personalities, no activity is checked here.
            if (npc.getAnimator().getEquipment().get(EquipSlot.RANGED) != null) {
                return AiFocus.RANGED_ATTACK;
            }

            return AiFocus.MELEE_ATTACK;
        }
    }
    ;

    private final static List<StandardAiPersonality> allPersonalities =
            Collections.unmodifiableList(Arrays.asList(StandardAiPersonality.values()));

    static {
        allPersonalities.size();
    }

    private final String label;

    StandardAiPersonality(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Fallback for a constant without its own body; every constant above overrides it.
     */
    @Override
    public AiFocus chooseFocus(GameSession2<?> session, ScriptedNpc npc) {
        return AiFocus.WAIT;
    }

    /**
     * Returns the same label as getLabel.
     */
    public String getKey() {
        return label;
    }
}

package com.brararix.core.effect.npc;

import entity.CharacterBase;
import npc.activity.ActivityInstance;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;
import npc.ScriptedNpc;
import npc.activity.ActivityDefinition;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

import static com.brararix.core.effect.npc.NpcResetCooldownIniField.*;

/**
 * This resets the cooldown on activities of the npc. It can either reset them or make them available (the
 * difference being that activities which set their warmup timer will only reset to the default warmup).
 */
public class NpcResetCooldownEffect extends TileEffectBase<NpcResetCooldownIniField> implements DirectionalTileEffectDefinition<NpcResetCooldownIniField> {

    /**
     * When true, every timer is set to zero. When false, each activity restarts from its own
     * definition.
     */
    private boolean isMakeAvailable;
    private boolean isRunInTarget;

    public NpcResetCooldownEffect() {
        super(NpcResetCooldownEffect.class.getSimpleName(), "e1e27874-7dcd-45df-91b9-ff214fe28eba", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> ini) {
        super.loadParams(ini);
        isMakeAvailable = ParseUtil.parseBooleanWithFallback(ini.get(IS_MAKE_AVAILABLE.getKey()), IS_MAKE_AVAILABLE.getDefault());
        isRunInTarget = ParseUtil.parseBooleanWithFallback(ini.get(IS_RUN_IN_TARGET.getKey()), IS_RUN_IN_TARGET.getDefault());
    }

    @Override
    public TileEffectDefinition<NpcResetCooldownIniField> copy() {
        return new NpcResetCooldownEffect();
    }

    /**
     * Resets all the timers on all the activities on the target.
     */
    @Override
    public void applyDirectional(GameSession2<?> stats, Tile originTile, Tile targetTile, long turnNumber){
        // The origin tile is used unless isRunInTarget is true.
        Tile toTile = originTile;
        if (isRunInTarget) toTile = targetTile;
        CharacterBase targetNpc = TileEffectBase.findCharacterAt(stats, toTile, turnNumber);
        if (targetNpc != null && targetNpc instanceof ScriptedNpc) {
            ScriptedNpc npc = (ScriptedNpc) targetNpc;
            List<ActivityInstance> activities = npc.getActivities();
            // Only scripted npcs are reached here; every activity in the list is reset.
            int numActivities = activities.size();
            for (int i = 0; i < numActivities; i++) {
                ActivityInstance activityInstance = activities.get(i);
                // Both timers start at zero, which is exactly what make-available leaves in place.
                long activeTimer = 0;
                long cooldownTimer = 0;
                if (!isMakeAvailable) {
                    // reset to the definition's warm up turns, or else to its cool down turns.
                    ActivityDefinition definition = activityInstance.getDefinition();
                    // Warm-up takes precedence over cool-down. With 3 warm-up and 5 cool-down
                    // turns the result is active 3, cooldown 0; with 0 warm-up it is active 0,
                    // cooldown 5.
                    if (definition.getWarmUpTurns() > 0) {
                        activeTimer = definition.getWarmUpTurns();
                    } else {
                        cooldownTimer = definition.getCoolDownTurns();
                    }
                }
                // the current charges are preserved.
                activityInstance.setTimers(activeTimer, cooldownTimer, activityInstance.getChargesRemaining());
            }
        }
    }
}

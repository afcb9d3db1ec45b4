/*
 * Tracks one NPC's use of a single ActivityDefinition: remaining charges, cooldown and warm-up
 * turns. canExecute checks those counters and the host filter, then searches for a target and
 * checks its distance. tryExecute repeats the checks against a given target and, on success,
 * schedules the definition's event, starts the cooldown and spends a charge. tick counts the
 * timers down and asks canExecute again when something was counted.
 */
package npc.activity;

import app.character.action.CharacterActionLib;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.entry.CharacterStat;
import app.query.filter.NamedFilter;
import app.query.filter.expr.Filter;
import app.util.log.Log2;
import npc.ScriptedNpc;

import java.util.Comparator;

public class ActivityInstance
{
    /**
     * Ascending by id; comparing instead of subtracting keeps large or negative ids from
     * overflowing.
     */
    public static final Comparator<ActivityInstance> ORDER_BY_ID = new Comparator<ActivityInstance>()
    {
        @Override
        public int compare(final ActivityInstance o1, final ActivityInstance o2)
        {
            if(o1.getId() < o2.getId())
            {
                return -1;
            }
            else if(o1.getId() > o2.getId())
            {
                return 1;
            }
            return 0;
        }
    };
    
    private final ActivityDefinition  definition;
    /**
     * Holds the owning NPC's guid, as ScriptedNpc passes it, not the definition's guid.
     */
    private final String              guid;
    private final int                 id;
    /**
     * True only when the definition gave a positive charge count; fixed for the instance's life,
     * even across setTimers.
     */
    private final boolean             limitedCharges;
    private       long                chargesRemaining;
    private       long                cooldownRemaining;
    private       long                warmupRemaining;
    
    public ActivityInstance(final String guid, final ActivityDefinition definition, final int id)
    {
        this.guid = guid;
        this.id = id;
        this.definition = definition;
        this.cooldownRemaining = 0;
        // Warm-up starts at the definition value with negatives clamped to 0; cooldown starts at
        // 0, so only warm-up can hold back a new instance.
        this.warmupRemaining = Math.max(0, definition.getWarmUpTurns());
        // Charges of -1 or 0 mean unlimited and are stored as -1; charges 3 give limitedCharges
        // true and 3 remaining.
        this.chargesRemaining = Math.max(0, definition.getCharges());
        if(chargesRemaining <= 0)
        {
            limitedCharges = false;
            chargesRemaining = -1;
        }
        else
        {
            limitedCharges = true;
        }
    }
    
    public long getChargesRemaining()
    {
        return chargesRemaining;
    }
    
    public long getCooldownRemaining()
    {
        return cooldownRemaining;
    }
    
    public ActivityDefinition getDefinition()
    {
        return definition;
    }
    
    public String getGuid()
    {
        return guid;
    }
    
    public int getId()
    {
        return id;
    }
    
    public long getWarmupRemaining()
    {
        return warmupRemaining;
    }
    
    /**
     * Checks stop at the first failure: charges, then timers, then the host filter. A missing
     * filter name, or one the filter set doesn't know, skips the host check.
     */
    public boolean canExecute(final GameSession2<?> session, final ScriptedNpc actor)
    {
        if(limitedCharges && chargesRemaining <= 0)
        {
            Log2.errorWith(new StringBuilder().append(definition.getName())
                                              .append(" Out of charges")
                                              .toString(),
                           this);
            return false;
        }
        else if(cooldownRemaining > 0 || warmupRemaining > 0)
        {
            Log2.errorWith(new StringBuilder().append(definition.getName())
                                              .append(" On cooldown (")
                                              .append(cooldownRemaining)
                                              .append(") or warmup (")
                                              .append(warmupRemaining)
                                              .append(")")
                                              .toString(),
                           this);
            return false;
        }
        
        final String javaFilterName = definition.getIfThenHost();
        if(javaFilterName != null)
        {
            final NamedFilter filterDocument = session.getGameServices()
                                                      .getFilterSet()
                                                      .getFilter(javaFilterName);
            if(filterDocument != null)
            {
                final Filter javaFilter = filterDocument.getFilter();
                // The host filter is tested against the actor's own location and depth.
                if(javaFilter != null && !javaFilter.matches(session, actor.getLocation(), actor.getCreatedAt()))
                {
                    return false;
                }
            }
        }
        
        // The target filter is only looked up here and handed to the tile searches as is, possibly
        // null; self targeting accepts the actor's tile when it is null.
        final String targetFilterName = definition.getIfThenTarget();
        Filter targetJavaFilter       = null;
        if(targetFilterName != null)
        {
            final NamedFilter filterDocument = session.getGameServices()
                                                      .getFilterSet()
                                                      .getFilter(targetFilterName);
            if(filterDocument != null)
            {
                targetJavaFilter = filterDocument.getFilter();
            }
        }
        
        Tile target = null;
        
        // Target kinds are tried in order friendly, hostile, self, and the first tile found wins.
        // Friendly targeting searches with findNearestFriendlyTile.
        if(definition.isTargetFriendly())
        {
            target = CharacterActionLib.findNearestFriendlyTile(session, actor, targetJavaFilter);
        }
        
        if(target == null && definition.isTargetHostile())
        {
            target = CharacterActionLib.findNearestHostileTileMatching(session, actor, targetJavaFilter);
        }
        
        if(target == null && definition.isTargetSelf())
        {
            if(targetJavaFilter == null || targetJavaFilter.matches(session, actor.getLocation(), actor.getCreatedAt()))
            {
                target = actor.getLocation()
                              .copy();
            }
        }
        
        if(target == null)
        {
            return false;
        }
        else
        {
            final double distance = actor.getLocation()
                                         .distanceTo(target);
            // The tile is released right after its distance is read; from here on only the
            // distance is used.
            target.release();
            
            // Distance is checked only when a bound is positive. deriveDistanceFromWeapon swaps
            // the max bound for the actor's RANGED_ATTACK_DISTANCE stat, while the min bound still
            // applies. With min 2 and max 5, distances 1 and 6 fail and 3 passes; with the weapon
            // flag and a stat of 4, distance 4.5 fails even if max is 10.
            if(definition.getMaxDistance() > 0 || definition.getMinDistance() > 0)
            {
                if(definition.isDeriveDistanceFromWeapon())
                {
                    if(distance > 1.0f * actor.getStatCalculator()
                                              .sumCountFor(CharacterStat.RANGED_ATTACK_DISTANCE))
                    {
                        return false;
                    }
                }
                else if(definition.getMaxDistance() > 0 && distance > definition.getMaxDistance())
                {
                    return false;
                }
                
                if(definition.getMinDistance() > 0 && distance < definition.getMinDistance())
                {
                    return false;
                }
            }
            
            return true;
        }
    }
    
    /**
     * Runs against a target picked by the caller at the given depth. canExecute still runs its own
     * target search first, so the activity must also find some valid target itself before the
     * given one is checked.
     */
    public boolean tryExecute(final GameSession2<?> session, final ScriptedNpc actor, final Tile target, final long depth)
    {
        if(definition.getEventGuid() == null)
        {
            Log2.errorWith("No event set for " + definition.getName() + ", can't run NpcActivity...", this);
            return false;
        }
        
        if(!canExecute(session, actor))
        {
            return false;
        }
        
        // Fails only when friendly is the sole target kind and no friendly stands at the target.
        if(definition.isTargetFriendly() && !CharacterActionLib.isFriendlyAt(session, actor, target, depth) && !definition.isTargetHostile() && !definition.isTargetSelf())
        {
            return false;
        }
        
        // Fails when no hostile is at the target, unless self targeting is on or a friendly is
        // there with friendly targeting on.
        if(definition.isTargetHostile() && !CharacterActionLib.isHostileAt(session, actor, target, depth) && !definition.isTargetSelf()
           && !(definition.isTargetFriendly() && CharacterActionLib.isFriendlyAt(session, actor, target, depth)))
        {
            return false;
        }
        
        // With self targeting on, the target must be the actor's own tile at its depth,
        // even when friendly or hostile targeting is also on.
        if(definition.isTargetSelf() && (!actor.getLocation()
                                               .equals(target) || actor.getCreatedAt() != depth))
        {
            return false;
        }
        
        final String targetFilterName = definition.getIfThenTarget();
        if(targetFilterName != null)
        {
            final NamedFilter filterDocument = session.getGameServices()
                                                      .getFilterSet()
                                                      .getFilter(targetFilterName);
            if(filterDocument != null)
            {
                final Filter targetJavaFilter = filterDocument.getFilter();
                // Unlike in canExecute, the target filter here is tested against the given target
                // and depth.
                if(targetJavaFilter != null && !targetJavaFilter.matches(session, target, depth))
                {
                    return false;
                }
            }
        }
        
        if(definition.getMaxDistance() > 0 || definition.getMinDistance() > 0)
        {
            final double distance = actor.getLocation()
                                         .distanceTo(target);
            if(definition.isDeriveDistanceFromWeapon())
            {
                if(distance > 1.0f * actor.getStatCalculator()
                                          .sumCountFor(CharacterStat.RANGED_ATTACK_DISTANCE))
                {
                    return false;
                }
            }
            else if(definition.getMaxDistance() > 0 && distance > definition.getMaxDistance())
            {
                return false;
            }
            
            if(definition.getMinDistance() > 0 && distance < definition.getMinDistance())
            {
                return false;
            }
        }
        
        // The event runs from the actor's location to the target. Cooldown then restarts from the
        // definition value, with negative values becoming 0, and warm-up is not reset. A limited
        // instance with 1 charge drops to 0, so the next canExecute fails as out of charges.
        session.getEffectState()
               .scheduleEventEx(session, definition.getEventGuid(), actor.getLocation(), target, depth, true);
        cooldownRemaining = definition.getCoolDownTurns();
        if(cooldownRemaining < 0)
        {
            cooldownRemaining = 0;
        }
        
        if(limitedCharges)
        {
            chargesRemaining--;
        }
        return true;
    }
    
    /**
     * turn sets warm-up, turnOther sets cooldown and turnsCharges sets charges, each clamped to 0.
     * limitedCharges is left alone, so an unlimited instance set to 0 charges stays unlimited,
     * while a limited one set to 0 is out of charges.
     */
    public void setTimers(final long turn, final long turnOther, final long turnsCharges)
    {
        this.cooldownRemaining = Math.max(0, turnOther);
        this.warmupRemaining = Math.max(0, turn);
        this.chargesRemaining = Math.max(0, turnsCharges);
    }
    
    // Counts down cooldown and warmup; only checks readiness when a timer was still running
    public boolean tick(final GameSession2<?> session, final ScriptedNpc actor)
    {
        // True marks a tick on which a running timer was counted down and the activity can run.
        // With cooldown 2, the first tick leaves 1, and canExecute logs the cooldown and returns
        // false; the second leaves 0 and canExecute decides. Once both timers are 0, later ticks
        // return false without checking.
        boolean decremented = false;
        if(cooldownRemaining > 0)
        {
            cooldownRemaining--;
            decremented = true;
        }
        if(warmupRemaining > 0)
        {
            warmupRemaining--;
            decremented = true;
        }
        
        if(decremented)
        {
            return canExecute(session, actor);
        }
        return false;
    }
}

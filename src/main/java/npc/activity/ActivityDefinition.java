/*
 * Immutable description of one NPC activity, parsed from a string map keyed by AbilityConfigKey
 * keys. It names the event to schedule, optional host and target filter names, turn timers,
 * charges, distance bounds and the kinds of target it may pick. ActivityInstance reads these
 * fields to decide when the activity may run. Identity rests on the guid alone.
 */
package npc.activity;

import ability.config.AbilityConfigKey;
import app.util2.ParseUtil;

import java.util.Map;
import java.util.UUID;

public class ActivityDefinition
{
    private final String guid;
    private final String name;
    private final String eventGuid;
    private final long   warmUpTurns;
    private final long   coolDownTurns;
    private final long   charges;
    private final String ifThenTarget;
    private final String ifThenHost;
    private final double turnCost;
    private final double minDistance;
    private final double maxDistance;
    private final boolean deriveDistanceFromWeapon;
    private final boolean targetFriendly;
    private final boolean targetHostile;
    private final boolean targetSelf;
    private final boolean continueRunning;
    
    public ActivityDefinition(final Map<String, String> values)
    {
        // A missing or empty guid gets a random UUID, so two such definitions built from the same
        // map are not equal.
        final String key = values.get(AbilityConfigKey.DEFINITION_GUID.getKey());
        this.guid = key == null || key.isEmpty()
                    ? UUID.randomUUID()
                          .toString()
                    : key;
        this.name = values.get(AbilityConfigKey.DEFINITION_NAME.getKey());
        this.eventGuid = values.get(AbilityConfigKey.EVENT_GUID.getKey());
        // Numeric fields fall back to -1 through the ParseUtil default. ActivityInstance clamps
        // warm-up and cooldown below zero to 0, treats charges of 0 or less as unlimited, and
        // ignores a distance bound that is not above 0.
        this.warmUpTurns = ParseUtil.parseLongOrDefault(values.get(AbilityConfigKey.WARM_UP_TURNS.getKey()), -1L);
        this.coolDownTurns = ParseUtil.parseLongOrDefault(values.get(AbilityConfigKey.COOL_DOWN_TURNS.getKey()), -1L);
        this.charges = ParseUtil.parseLongOrDefault(values.get(AbilityConfigKey.CHARGES.getKey()), -1L);
        // The filter names, like eventGuid, stay null when absent. ActivityInstance skips a null
        // filter name and refuses to run without an event.
        this.ifThenTarget = values.get(AbilityConfigKey.IF_THEN_TARGET.getKey());
        this.ifThenHost = values.get(AbilityConfigKey.IF_THEN_HOST.getKey());
        this.turnCost = ParseUtil.parseDoubleOrDefault(values.get(AbilityConfigKey.TURN_COST.getKey()), -1.0);
        this.minDistance = ParseUtil.parseDoubleOrDefault(values.get(AbilityConfigKey.MIN_DISTANCE.getKey()), -1.0);
        this.maxDistance = ParseUtil.parseDoubleOrDefault(values.get(AbilityConfigKey.MAX_DISTANCE.getKey()), -1.0);
        // Targeting defaults to hostile only: friendly and self default to false, hostile to true.
        // continueRunning defaults to true and deriveDistanceFromWeapon to false.
        this.deriveDistanceFromWeapon = ParseUtil.parseBooleanOrDefault(values.get(AbilityConfigKey.IS_DERIVE_DISTANCE_FROM_WEAPON.getKey()), false);
        this.targetFriendly = ParseUtil.parseBooleanOrDefault(values.get(AbilityConfigKey.IS_TARGET_FRIENDLY.getKey()), false);
        this.targetHostile = ParseUtil.parseBooleanOrDefault(values.get(AbilityConfigKey.IS_TARGET_HOSTILE.getKey()), true);
        this.targetSelf = ParseUtil.parseBooleanOrDefault(values.get(AbilityConfigKey.IS_TARGET_SELF.getKey()), false);
        this.continueRunning = ParseUtil.parseBooleanOrDefault(values.get(AbilityConfigKey.IS_CONTINUE_RUNNING.getKey()), true);
    }
    
    public long getCoolDownTurns()
    {
        return this.coolDownTurns;
    }
    
    public String getGuid()
    {
        return this.guid;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public String getEventGuid()
    {
        return this.eventGuid;
    }
    
    public String getIfThenHost()
    {
        return this.ifThenHost;
    }
    
    public String getIfThenTarget()
    {
        return this.ifThenTarget;
    }
    
    public long getCharges()
    {
        return this.charges;
    }
    
    public double getMaxDistance()
    {
        return this.maxDistance;
    }
    
    public double getMinDistance()
    {
        return this.minDistance;
    }
    
    public double getTurnCost()
    {
        return this.turnCost;
    }
    
    public long getWarmUpTurns()
    {
        return this.warmUpTurns;
    }
    
    public boolean isContinueRunning()
    {
        return continueRunning;
    }
    
    public boolean isDeriveDistanceFromWeapon()
    {
        return deriveDistanceFromWeapon;
    }
    
    public boolean isTargetFriendly()
    {
        return this.targetFriendly;
    }
    
    public boolean isTargetHostile()
    {
        return this.targetHostile;
    }
    
    public boolean isTargetSelf()
    {
        return this.targetSelf;
    }
    
    /**
     * Equality and hashCode use only the guid, so definitions sharing a guid but differing in
     * settings count as equal in sets and maps.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if(obj instanceof ActivityDefinition)
        {
            return ((ActivityDefinition) obj).guid.equals(guid);
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        return this.guid.hashCode();
    }
    
    /**
     * Returns the name, which is null when the map had no name entry.
     */
    @Override
    public String toString()
    {
        return getName();
    }
}

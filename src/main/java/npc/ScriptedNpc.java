/*
 * A scripted non-player character built on CharacterBase. The constructor copies fixed traits from
 * its CharacterDefinition, fills the target allow and block sets, and turns the registry's
 * activity group named by the definition's title into ActivityInstance objects. At run time,
 * callers read and write AI state (focus, active, locked, attacked, home, last target, known
 * player tile) through plain accessors. Target-set changes made through allowTarget, blockTarget
 * and the remove methods raise isDirty, which stays set until setDirty clears it.
 */
package npc;

import app.creature.AnimationKey;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.effects.ActiveEffect;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.aggregate.GameDataRegistry;
import com.brararix.core.ai.AiFocus;
import entity.CharacterBase;
import npc.activity.ActivityDefinition;
import npc.activity.ActivityGroup;
import npc.activity.ActivityInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScriptedNpc extends CharacterBase
{
    /**
     * Both sets hold guids. A guid can sit in both at once, since adding to one never removes it
     * from the other.
     */
    private final Set<String>              allowedTargets;
    private final Set<String>              blockedTargets;
    private final boolean                  monstrous;
    private final boolean                  elite;
    private final boolean                  runt;
    private final boolean                  alwaysActive;
    private final String                   spawnTypeName;
    private final boolean                  friendly;
    private final List<String>             groups;
    private final boolean                  isRanged;
    private final List<ActivityInstance>   activities;
    private final int                      priority;
    private List<String>                   tags;
    private AiFocus                        aiFocus;
    private Tile                           knownPlayerTile;
    private Tile                           homeTile;
    private Tile                           lastTarget;
    private boolean                        isActive;
    /**
     * Raised only when a target-set method actually changes a set; only setDirty lowers it.
     */
    private boolean                        isDirty;
    private boolean                        isLocked;
    private boolean                        wasAttacked;
    private String                         personalityName;
    
    public ScriptedNpc(final String                guid,
                       final CharacterDefinition definition,
                       final Tile                position,
                       final long                depth,
                       final AnimationKey        currentAnimation,
                       final GameDataRegistry    stats,
                       final CharacterRegistry   registry,
                       final boolean             runt,
                       final boolean             elite,
                       final boolean             monstrous,
                       final String              spawnTypeName)
    {
        // The base class receives the definition's type and id; the guid, position, depth,
        // animation and stats are passed straight through.
        super(guid, definition.getType(), definition.getId(), position, depth, currentAnimation, stats);
        
        // A new NPC starts inactive, clean, not attacked and focused on WAIT. isLocked,
        // knownPlayerTile and lastTarget keep the Java defaults of false and null.
        isDirty = false;
        isActive = false;
        wasAttacked = false;
        personalityName = definition.getPersonalityName();
        aiFocus = AiFocus.WAIT;
        
        this.runt = runt;
        this.elite = elite;
        this.monstrous = monstrous;
        
        this.spawnTypeName = spawnTypeName;
        
        this.tags = definition.getTags();
        this.groups = definition.getLabels();
        // Definition fields carry over under other names: isFixed becomes alwaysActive,
        // getHealth becomes priority, isInvincible becomes isRanged, and isLarge becomes friendly.
        this.alwaysActive = definition.isFixed();
        this.priority = definition.getHealth();
        this.isRanged = definition.isInvincible();
        this.friendly = definition.isLarge();
        
        allowedTargets = new HashSet<>();
        blockedTargets = new HashSet<>();
        activities = new ArrayList<>();
        
        // addAll into fresh sets keeps later edits here from touching the definition's
        // collections. This initial fill bypasses allowTarget and blockTarget, so it does not
        // raise isDirty.
        allowedTargets.addAll(definition.getAllowed());
        blockedTargets.addAll(definition.getForbidden());
        
        // Seeded from position.copy() rather than the spawn tile itself. getHomeTile returns
        // this field.
        homeTile = position.copy();
        // No activities are built when the title is null or empty, the registry has no group for
        // it, or the group's list is null.
        final String activityGroupKey = definition.getTitle();
        if(activityGroupKey != null && !activityGroupKey.isEmpty())
        {
            final ActivityGroup activityGroup = registry.getGroup(activityGroupKey);
            if(activityGroup != null)
            {
                final List<ActivityDefinition> definitions = activityGroup.getActivities();
                if(definitions != null)
                {
                    final int len = definitions.size();
                    for(int i = 0; i < len; i++)
                    {
                        // Each instance gets the NPC's guid and an id equal to the list size
                        // before the add. A group of three definitions yields ids 0, 1 and 2 in
                        // definition order, which is the order ORDER_BY_ID sorts by.
                        final ActivityInstance instance = new ActivityInstance(guid, definitions.get(i), activities.size());
                        activities.add(instance);
                    }
                }
            }
        }
    }
    
    /**
     * Replaces the set. The clear leaves isDirty untouched, but every guid added after it is new,
     * so any non-empty list raises isDirty. Passing null or an empty list empties the set and
     * leaves isDirty unchanged.
     */
    public void setBlockedTargets(final List<String> targets)
    {
        blockedTargets.clear();
        if(targets != null && !targets.isEmpty())
        {
            final int len = targets.size();
            for(int i = 0; i < len; i++)
            {
                blockTarget(targets.get(i));
            }
        }
    }
    
    public void setActive(final boolean active)
    {
        isActive = active;
    }
    
    /**
     * Writes knownPlayerTile, which getKnownPlayerTile returns. The constructor leaves it null.
     */
    public void setKnownPlayerTile(final Tile playerTile)
    {
        knownPlayerTile = playerTile;
    }
    
    /**
     * Replaces the contents of the same list object that getActivities returns; incoming instances
     * keep their own ids and are not renumbered.
     */
    public void setActivities(final List<ActivityInstance> act)
    {
        activities.clear();
        if(act != null && !act.isEmpty())
        {
            activities.addAll(act);
        }
    }
    
    public void setLocked(final boolean locked)
    {
        isLocked = locked;
    }
    
    /**
     * Raises isDirty only when the guid was not already present; a duplicate changes nothing.
     */
    public void allowTarget(final String guid)
    {
        if(allowedTargets.add(guid))
        {
            isDirty = true;
        }
    }
    
    public void blockTarget(final String guid)
    {
        if(blockedTargets.add(guid))
        {
            isDirty = true;
        }
    }
    
    public AiFocus getAiFocus()
    {
        return aiFocus;
    }
    
    public String getSpawnTypeName()
    {
        return this.spawnTypeName;
    }
    
    public Tile getLastTarget()
    {
        return lastTarget;
    }
    
    /**
     * Returns the live set; adding or removing through it directly does not raise isDirty, unlike
     * allowTarget and removeAllowedTarget.
     */
    public Set<String> getAllowedTargets()
    {
        return allowedTargets;
    }
    
    /**
     * Returns homeTile, which the constructor seeds and setHomeTile writes.
     */
    public Tile getHomeTile()
    {
        return homeTile;
    }
    
    /**
     * Also the live set; direct edits skip the isDirty update done by blockTarget and
     * removeBlockedTarget.
     */
    public Set<String> getBlockedTargets()
    {
        return blockedTargets;
    }
    
    /**
     * Returns knownPlayerTile, which setKnownPlayerTile writes.
     */
    public Tile getKnownPlayerTile()
    {
        return knownPlayerTile;
    }
    
    /**
     * The live list; setActivities refills this same object, so a held reference sees later
     * replacements.
     */
    public List<ActivityInstance> getActivities()
    {
        return activities;
    }
    
    /**
     * Any effect, of whatever kind, marks the NPC as attacked before the base class applies it;
     * only setWasAttacked clears the flag.
     */
    @Override
    public void addEffect(final GameSession2<?> session, final ActiveEffect effect)
    {
        wasAttacked = true;
        super.addEffect(session, effect);
    }
    
    public String getPersonalityName()
    {
        return this.personalityName;
    }
    
    public List<String> getTags()
    {
        return this.tags;
    }
    
    public List<String> getGroups()
    {
        return this.groups;
    }
    
    public int getPriority()
    {
        return this.priority;
    }
    
    public boolean isAlwaysActive()
    {
        return this.alwaysActive;
    }
    
    public boolean wasAttacked()
    {
        return this.wasAttacked;
    }
    
    public boolean isElite()
    {
        return this.elite;
    }
    
    /**
     * Membership only: with an empty allowed set this is false for every guid, a case
     * hasNoAllowedTargets lets callers detect.
     */
    public boolean allowsTarget(final String guid)
    {
        return this.allowedTargets.contains(guid);
    }
    
    public boolean hasNoAllowedTargets()
    {
        return this.allowedTargets.isEmpty();
    }
    
    public boolean isDirty()
    {
        return this.isDirty;
    }
    
    public boolean blocksTarget(final String guid)
    {
        return this.blockedTargets.contains(guid);
    }
    
    public boolean hasNoBlockedTargets()
    {
        return this.blockedTargets.isEmpty();
    }
    
    public boolean isRanged()
    {
        return this.isRanged;
    }
    
    public boolean isActive()
    {
        return this.isActive;
    }
    
    public boolean isMonstrous()
    {
        return this.monstrous;
    }
    
    public boolean isRunt()
    {
        return this.runt;
    }
    
    public boolean isFriendly()
    {
        return this.friendly;
    }
    
    public boolean isLocked()
    {
        return this.isLocked;
    }
    
    /**
     * Raises isDirty only if the guid was present; removing a missing guid changes nothing.
     */
    public void removeAllowedTarget(final String guid)
    {
        if(allowedTargets.remove(guid))
        {
            isDirty = true;
        }
    }
    
    public void removeBlockedTarget(final String guid)
    {
        if(blockedTargets.remove(guid))
        {
            isDirty = true;
        }
    }
    
    public void setAiFocus(final AiFocus focus)
    {
        aiFocus = focus;
    }
    
    public void setWasAttacked(final boolean attacked)
    {
        wasAttacked = attacked;
    }
    
    /**
     * lastTarget starts null and changes only here.
     */
    public void setLastTarget(final Tile target)
    {
        lastTarget = target;
    }
    
    /**
     * Same replace semantics as setBlockedTargets: the clear alone never sets isDirty.
     */
    public void setAllowedTargets(final List<String> allowed)
    {
        allowedTargets.clear();
        if(allowed != null && !allowed.isEmpty())
        {
            final int len = allowed.size();
            for(int i = 0; i < len; i++)
            {
                allowTarget(allowed.get(i));
            }
        }
    }
    
    public void setDirty(final boolean dirty)
    {
        this.isDirty = dirty;
    }
    
    /**
     * Stores the caller's tile reference itself, with no copy taken.
     */
    public void setHomeTile(final Tile homeTile)
    {
        this.homeTile = homeTile;
    }
}

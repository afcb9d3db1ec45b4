/*
 * A named, immutable list of activity definitions, fetched by key from the character registry and
 * expanded into per-NPC instances. Equality and hashCode use only the guid, and toString gives the
 * name.
 */
package npc.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ActivityGroup
{
    private final List<ActivityDefinition> activities;
    private final String                   guid;
    private final String                   label;
    
    public ActivityGroup(final String guid, final String name, final List<ActivityDefinition> activities)
    {
        // The list is copied and wrapped read-only, so later changes to the caller's list don't
        // reach the group; null becomes an empty list.
        this.activities = activities == null ? Collections.emptyList()
                                             : Collections.unmodifiableList(new ArrayList<>(activities));
        
        String check = guid;
        // Same fallback as ActivityDefinition: a null or empty guid becomes a random UUID.
        this.guid = check == null || check.isEmpty()
                    ? UUID.randomUUID()
                          .toString()
                    : check;
        this.label = name;
    }
    
    public List<ActivityDefinition> getActivities()
    {
        return activities;
    }
    
    public String getGuid()
    {
        return guid;
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        if(obj instanceof ActivityGroup)
        {
            return ((ActivityGroup) obj).guid.equals(guid);
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        return this.guid.hashCode();
    }
    
    @Override
    public String toString()
    {
        return label;
    }
}

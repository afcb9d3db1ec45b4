/*
 * Defines a named tag filter whose tags, includes and excludes are copied into unmodifiable
 * collections at construction, so the filter cannot change afterwards. accepts decides whether a
 * single tag passes. NAME_ORDER sorts filters by name without regard to case, and toString shows
 * the kind.
 */
package target.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TargetFilter {

    /**
     * Never meets a null name, because the constructor replaces a null or empty name with a random
     * UUID.
     */
    public static final Comparator<TargetFilter> NAME_ORDER =
            new Comparator<TargetFilter>()
            {
                @Override
                public int compare(
                        TargetFilter o1
                        , TargetFilter o2)
                {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            };
    
    private final String name;
    private final String kind;
    private final boolean active;
    private final List<String> tags;
    private final Set<String> includes;
    private final Set<String> excludes;
    private final boolean hasIncludes;
    private final boolean hasExcludes;

    public TargetFilter(String name
            , String kind
            , List<String> tags
            , Collection<String> includes
            , Collection<String> excludes
            , boolean active) {
        // Two unnamed filters get distinct random names, so they do not compare as equal under
        // NAME_ORDER.
        this.name = name == null || name.isEmpty() ? UUID.randomUUID().toString() : name;
        this.kind = kind;
        this.active = active;
        this.tags = tags == null || tags.isEmpty() ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(tags));
        // A null or empty collection becomes the shared empty set; otherwise a private copy is
        // made, so later changes to the caller's collection have no effect.
        this.includes = includes == null || includes.isEmpty() ? Collections.emptySet()
                : Collections.unmodifiableSet(new HashSet<>(includes));
        this.excludes = excludes == null || excludes.isEmpty() ? Collections.emptySet()
                : Collections.unmodifiableSet(new HashSet<>(excludes));
        // These flags are computed once so that accepts can skip set lookups.
        hasIncludes = !this.includes.isEmpty();
        hasExcludes = !this.excludes.isEmpty();
    }

    public List<String> getTags()
    {
        return tags;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getKind()
    {
        return kind;
    }

    // Excludes win over includes; with no includes every other tag is accepted.
    public boolean accepts(String tag)
    {
        if(tag == null)
        {
            // A null tag is rejected even when the filter has no includes or excludes.
            return false;
        }
        if(hasExcludes && excludes.contains(tag))
        {
            return false;
        }
        // For example, with includes {a, b} and excludes {b}: "b" is rejected by the exclude
        // check, "a" passes, and "c" fails here.
        return !hasIncludes || includes.contains(tag);
    }

    public boolean isActive()
    {
        return active;
    }
    
    @Override
    public String toString() {
        // Shows the kind rather than the name.
        return getKind();
    }
}

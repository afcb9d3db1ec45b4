/*
 * Configuration of a group of NPCs to spawn together: a name, a display name used by toString, two
 * lists of spawn options, and count and radius settings. Both lists are copied into unmodifiable
 * lists. The counts and radius are stored as given, with no check that minCount is at most
 * maxCount.
 */
package world.npc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NpcGroup {

    private final String           name;
    private final String           displayName;
    private final List<NpcSpawnInfo> npcs;
    private final List<NpcSpawnInfo> extraNpcs;
    /**
     * Not final, but in this class it is assigned only in the constructor and has no setter.
     */
    private int                    maxCount;
    private int                    minCount;
    private int                    radius;

    public NpcGroup(final String name,
                    final String displayName,
                    final List<NpcSpawnInfo> npcs,
                    final List<NpcSpawnInfo> extraNpcs,
                    final int maxCount,
                    final int minCount,
                    final int radius) {
        this.name = name;
        this.displayName = displayName;
        this.npcs = Collections.unmodifiableList(new ArrayList<>(npcs));
        this.extraNpcs = Collections.unmodifiableList(new ArrayList<>(extraNpcs));
        this.maxCount = maxCount;
        this.minCount = minCount;
        this.radius = radius;
    }

    public String getName() {
        return name;
    }


    public int getMinCount() {
        return minCount;
    }

    public int getRadius() {
        return radius;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public List<NpcSpawnInfo> getNpcs() {
        return npcs;
    }

    public List<NpcSpawnInfo> getExtraNpcs() {
        return extraNpcs;
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}

/*
 * Holds the configured template for a kind of room: decorator choosers, doors, deco walls, NPC and
 * item groups, tags and numeric placement settings. The constructor copies every list argument
 * into an unmodifiable list. It also puts each pair of size arguments in order, so each min getter
 * never exceeds its max getter, whichever way round the pair was passed. randomSeed draws from a
 * LongRange built from the two long arguments. Every field is final.
 */
package world.dungeon;

import app.decorator.DecoratorDefinition;
import app.item.ItemGroup;
import app.level.decorator.resolve.DecoratorChooser;
import app.util2.LongRange;
import world.npc.NpcGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class RoomDefinition {

    private final String           name;
    private final String           guid;
    private final List<DecoratorChooser> floorDecorators;
    private final List<DecoratorChooser> ceilingDecorators;
    private final List<DecoratorChooser> wallDecorators;
    private final List<DecoratorChooser> doorDecorators;
    private final boolean          fixed;
    private final List<String>     tags;
    private final List<DecoratorDefinition> doors;
    private final List<DecoratorDefinition> decoWalls;
    private final List<ItemGroup>   itemGroups;
    private final List<NpcGroup> npcGroups;
    /**
     * Filled from the percentChance argument.
     */
    private final float weight;

    private final LongRange   seedRange;
    private final double      commonness;
    private final int         minWidth;
    private final int         maxWidth;
    private final int         minHeight;
    private final int         maxHeight;
    private final double      rarity;
    private final int         minDepth;
    private final int         maxDepth;
    private final double      density;
    /**
     * Filled from the constructor argument named enabled.
     */
    private final boolean     unique;


    /**
     * Arguments map by position: alt and lat give the width bounds, height and width give the
     * height bounds, and latt and important give the depth bounds. comm becomes commonness, normal
     * becomes density and rarity is kept as given.
     */
    public RoomDefinition(final String guid,
                          final String name,
                          final String tag,
                          final List<DecoratorChooser> floorDecorators,
                          final List<DecoratorChooser> wallDecorators,
                          final List<DecoratorChooser> ceilingDecorators,
                          final List<DecoratorChooser> doorDecorators,
                          final List<DecoratorDefinition> doors,
                          final List<DecoratorDefinition> decoWalls,
                          final List<NpcGroup> npcGroups,
                          final List<ItemGroup> itemGroups,
                          final int alt,
                          final int lat,
                          final double comm,
                          final int height,
                          final int width,
                          final double rarity,
                          final int latt,
                          final int important,
                          final double normal,
                          final float percentChance,
                          final boolean enabled,
                          final long min,
                          final long max,
                          final boolean fixed,
                          final List<String> tags) {

        // Fall back to a random guid if none is given
        if (guid == null || guid.isEmpty()) {
            this.guid = UUID.randomUUID().toString();
        } else {
            this.guid = guid;
        }

        this.name = name;
        // new ArrayList copies each list, so later changes to the caller's list do not reach this
        // definition; a null decorator, door, deco-wall, item or NPC list makes the copy throw
        // NullPointerException.
        this.floorDecorators = Collections.unmodifiableList(new ArrayList<>(floorDecorators));
        this.ceilingDecorators = Collections.unmodifiableList(new ArrayList<>(ceilingDecorators));
        this.wallDecorators = Collections.unmodifiableList(new ArrayList<>(wallDecorators));
        this.doorDecorators = Collections.unmodifiableList(new ArrayList<>(doorDecorators));
        this.fixed = fixed;
        // Tags alone accept null, which becomes an empty list.
        this.tags = (tags == null) ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(tags));

        this.doors = Collections.unmodifiableList(new ArrayList<>(doors));
        this.decoWalls = Collections.unmodifiableList(new ArrayList<>(decoWalls));
        this.itemGroups = Collections.unmodifiableList(new ArrayList<>(itemGroups));
        this.npcGroups = Collections.unmodifiableList(new ArrayList<>(npcGroups));
        this.weight = percentChance;
        this.seedRange = new LongRange(min, max);

        // Math.max and Math.min order each pair, so alt 8 and lat 3 give minWidth 3 and maxWidth
        // 8, and equal values allow a single width.
        maxWidth = Math.max(alt, lat);
        minWidth = Math.min(alt, lat);
        this.commonness = comm;

        // The height bounds come from the arguments named height and width, not from alt and lat.
        maxHeight = Math.max(height, width);
        minHeight = Math.min(height, width);
        this.rarity = rarity;

        // The depth bounds are ordered the same way, from latt and important.
        maxDepth = Math.max(latt, important);
        minDepth = Math.min(latt, important);
        this.density = normal;

        this.unique = enabled;
    }

    public float getWeight() {
        return weight;
    }

    public List<DecoratorDefinition> getDoors() {
        return doors;
    }

    public String getGuid() {
        return guid;
    }

    public List<ItemGroup> getItemGroups() {
        return itemGroups;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public double getCommonness() {
        return commonness;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public double getRarity() {
        return rarity;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public double getDensity() {
        return density;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinDepth() {
        return minDepth;
    }

    public String getName() {
        return name;
    }

    public List<NpcGroup> getNpcGroups() {
        return npcGroups;
    }

    /**
     * The list getters hand out the unmodifiable copies made in the constructor, so callers cannot
     * add or remove entries.
     */
    public List<DecoratorChooser> getFloorDecorators() {
        return floorDecorators;
    }

    public List<DecoratorChooser> getWallDecorators() {
        return wallDecorators;
    }

    public List<DecoratorChooser> getCeilingDecorators() {
        return ceilingDecorators;
    }

    public List<DecoratorChooser> getDoorDecorators() {
        return doorDecorators;
    }

    /**
     * Passes the caller's Random to the seed range built from the min and max arguments.
     */
    public long randomSeed(final Random random) {
        return seedRange.next(random);
    }

    public List<String> getTags() {
        return tags;
    }

    public List<DecoratorDefinition> getDecoWalls() {
        return decoWalls;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isFixed() {
        return fixed;
    }
}

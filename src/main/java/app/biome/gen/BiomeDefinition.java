package app.biome.gen;

import app.biome.gen.restriction.Restriction;
import app.map.connect.ConnectType;
import app.state.WorldRandom;
import app.util2.LongRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * All properties of a biome.
 */
public class BiomeDefinition {

    private final String name;
    private final List<String> tags;
    private final int minCount;
    private final int maxCount;
    private final String displayName;
    private final ConnectType roomConnectType;
    private final ConnectType biomeConnectType;
    private final boolean spawnable;
    private final BiomeLayer layer;
    private final List<Restriction<?>> restrictions;
    private final LongRange decoratorSpacing;
    private final String decoratorName;

    /**
     * Full contructor which initializes all fields.
     *
     * @param name        A unique name to identify the biome.
     * @param displayName The name shown in logs and toString.
     * @param tiles       Not stored.
     * @param roomConnectType     How the rooms inside the biome are connected.
     * @param biomeConnectType    How connections from this biome to others are drawn.
     * @param minCount    The minimum number of times the biome should appear.
     * @param maxCount    The maximum number of times the biome should appear.
     * @param layer       The layer used to generate the biome shape.
     * @param restrictions A variable number of restrictions constraining where the biome is allowed to spawn.
     */
    public BiomeDefinition(final String name, final String displayName, final String tiles, final ConnectType roomConnectType,
                           final ConnectType biomeConnectType, final int minCount, final int maxCount, final boolean isSpawnable, final BiomeLayer layer,
                           final List<Restriction<?>> restrictions,
                           final String decoratorName, final List<String> tags, final int minSpacing, final int maxSpacing) {
        // A null or empty name becomes a random UUID, so the name is never null and two unnamed
        // definitions are never equal.
        this.name = (name == null || name.isEmpty()) ? UUID.randomUUID().toString() : name;
        // Copied into an unmodifiable list so later changes to the caller's list don't show here;
        // null becomes an empty list.
        this.tags = tags == null || tags.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(tags));
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.displayName = displayName;
        this.roomConnectType = roomConnectType;
        this.biomeConnectType = biomeConnectType;
        spawnable = isSpawnable;
        this.layer = layer;
        // Copied and made read-only; a null restrictions list throws here.
        this.restrictions = Collections.unmodifiableList(new ArrayList<>(restrictions));

        // Built straight from minSpacing and maxSpacing in the order given.
        decoratorSpacing = new LongRange(minSpacing, maxSpacing);
        this.decoratorName = decoratorName;
    }

    public ConnectType getBiomeConnectType() {
        return biomeConnectType;
    }

    public String getName() {
        return name;
    }

    public LongRange getDecoratorSpacing() {
        return decoratorSpacing;
    }

    public String getDecoratorName() {
        return decoratorName;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Compares counts, name, displayName, roomConnectType, biomeConnectType, layer and restrictions in order.
     * Decorator name, tags, spawnable and decoratorSpacing are ignored.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof BiomeDefinition)) {
            return false;
        }

        final BiomeDefinition other = (BiomeDefinition) obj;

        if (minCount != other.minCount) {
            return false;
        }

        if (maxCount != other.maxCount) {
            return false;
        }

        if (!name.equals(other.getName())) {
            return false;
        }

        if (!displayName.equals(other.getDisplayName())) {
            return false;
        }

        if (biomeConnectType != other.biomeConnectType) {
            return false;
        }

        if (roomConnectType != other.roomConnectType) {
            return false;
        }

        if (layer == null && other.layer != null) {
            return false;
        }
        if (layer != null && !layer.equals(other.getLayer())) {
            return false;
        }

        if (restrictions.size() != other.restrictions.size()) {
            return false;
        }

        for (int i = 0; i < restrictions.size(); i++) {
            if (!restrictions.get(i).equals(other.restrictions.get(i))) {
                return false;
            }
        }

        return true;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Pick a random number biomes to generate between the min and max count.
     *
     * @param worldRandom A tool to generate random values.
     * @return A value between the min and max.
     */
    public int pickCount(final WorldRandom worldRandom) {
        // When maxCount is not above minCount, minCount is returned, so nextInt never gets a bound
        // below 1.
        final int diff = maxCount - minCount;
        if (diff <= 0) {
            return minCount;
        }

        final Random random = worldRandom.getMapRandom();
        // nextInt(diff + 1) gives 0..diff inclusive. Example: min 2, max 5 gives nextInt(4), so
        // 2..5.
        return minCount + random.nextInt(diff + 1);
    }

    public List<Restriction<?>> getRestrictions() {
        return restrictions;
    }

    @Override
    public int hashCode() {
        // The display name is also compared in equals, so equal definitions always hash alike. Every biome
        // with one display name shares a bucket.
        return displayName.hashCode();
    }

    public ConnectType getRoomConnectType() {
        return roomConnectType;
    }

    public BiomeLayer getLayer() {
        return layer;
    }

    public boolean isSpawnable() {
        return spawnable;
    }

    @Override
    public String toString() {
        // Returns the display name, not the name.
        return displayName;
    }
}

/*
 * Accepts or rejects a grid point by its straight-line distance from the coordinate origin,
 * measured over x, y and z. The check uses an optional minimum and an optional maximum. load
 * copies the raw properties into an enum-keyed map, and parseConfig turns them into the name and
 * both bounds. isSatisfied and describe then use those values, so load must run before either one.
 */
package distance;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;
import b.b.a.t.config.ConfigLookup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistanceRestriction implements Restriction<DistanceConfigKey> {

    private String name;
    private double minDistance;
    private double maxDistance;

    /**
     * Get the type name of this restriction.
     */
    @Override
    public String getTypeName() {
        return "Distance";
    }

    @Override
    public Restriction<DistanceConfigKey> copy() {
        // Returns a new, unloaded instance with nothing copied, so its name is null and its bounds
        // are 0 until load is called.
        return new DistanceRestriction();
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public void load(Map<String, String> props) {
        // Every enum key gets an entry, and a key missing from props is stored with a null value.
        Map<DistanceConfigKey, String> config = new HashMap<>();
        for (DistanceConfigKey key : DistanceConfigKey.values()) {
            config.put(key, props.get(key.getKey()));
        }
        parseConfig(config);
    }

    @Override
    public boolean isSatisfied(WorldRandom worldRandom, GridPoint pt, Tile block, double radius, int connections, List<String> pickedBiomes) {
        // With both bounds off, every point passes without any distance being computed.
        if (maxDistance <= 0 && minDistance <= 0) {
            return true;
        }
        double ptDistance = Math.sqrt(((pt.getX() * pt.getX()) + (pt.getY() * pt.getY()) + (pt.getZ() * pt.getZ())));
        // Rejects the point when a maximum is set and the distance reaches it. For example, with a
        // maximum of 10, a point at distance exactly 10 fails.
        if (!(maxDistance <= 0) && (!(maxDistance > 0) || !(maxDistance > ptDistance))) {
            return false;
        }
        // A set minimum must be strictly exceeded. With a minimum of 3, point (3,4,0) at distance
        // 5 passes.
        return minDistance <= 0 || (minDistance > 0) && (minDistance < ptDistance);
    }

    @Override
    public String describe(WorldRandom worldRandom, GridPoint pt, Tile block, double radius, int connections, List<String> pickedBiomes) {
        double ptDistance = Math.sqrt(((pt.getX() * pt.getX()) + (pt.getY() * pt.getY()) + (pt.getZ() * pt.getZ())));
        String out = "Chunk Distance ";
        if (minDistance > 0) {
            out += minDistance + " < ";
        } else {
            out += "any < ";
        }
        out += "Actual (" + ptDistance + ")";
        if (maxDistance > 0) {
            out += " < " + maxDistance;
        } else {
            out += " < any";
        }
        return out;
    }

    public void parseConfig(Map<DistanceConfigKey, String> config) {
        name = config.get(DistanceConfigKey.RESTRICTION_NAME);
        // Double.parseDouble throws NumberFormatException on text that is not a number, so a bad
        // value stops parseConfig part way.
        minDistance = Double.parseDouble(ConfigLookup.getValueOrDefault(DistanceConfigKey.MIN_DISTANCE_IN_CHUNKS, config));
        maxDistance = Double.parseDouble(ConfigLookup.getValueOrDefault(DistanceConfigKey.MAX_DISTANCE_IN_CHUNKS, config));
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Accepts or rejects a point by the double value the caller passes in, not by the point's
 * coordinates. It compares that value with an optional minimum and maximum radius. load builds an
 * enum-keyed map from the raw properties, and parseConfig reads both bounds from it. isSatisfied
 * and describe then depend on those bounds being loaded.
 */
package radius;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;
import app.util2.ParseUtil;
import b.b.a.t.config.ConfigLookup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadiusRestriction implements Restriction<RadiusConfigKey> {

    private String name;
    private double minRadius;
    private double maxRadius;

    /**
     * Get the type name of this restriction.
     */
    @Override
    public String getTypeName() {
        return "Radius";
    }

    @Override
    public Restriction<RadiusConfigKey> copy() {
        // Returns a fresh, unloaded instance; its bounds stay 0, which means off, until load runs.
        return new RadiusRestriction();
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public void load(Map<String, String> props) {
        Map<RadiusConfigKey, String> config = new HashMap<>();
        for (RadiusConfigKey key : RadiusConfigKey.values()) {
            config.put(key, props.get(key.getKey()));
        }
        parseConfig(config);
    }

    @Override
    public boolean isSatisfied(WorldRandom worldRandom, GridPoint pt, Tile block, double distance, int radius, List<String> parentBiome) {
        // The minimum is inclusive, so a value equal to it passes.
        if (minRadius > 0 && distance < minRadius) {
            return false;
        }
        // The maximum is inclusive too. With a minimum of 2 and a maximum of 5, the values 2 and 5
        // pass and 5.1 fails.
        return !(maxRadius > 0) || !(distance > maxRadius);
    }

    @Override
    public String describe(WorldRandom worldRandom, GridPoint pt, Tile block, double distance, int radius, List<String> parentBiome) {
        String out = "Radius: ";
        // An unset bound is left out of the text entirely, rather than shown as "any".
        if (minRadius > 0) {
            out += minRadius + " <= ";
        }
        out += distance;
        if (maxRadius > 0) {
            out += " <= " + maxRadius;
        }
        return out;
    }

    public void parseConfig(Map<RadiusConfigKey, String> config) {
        name = config.get(RadiusConfigKey.RESTRICTION_NAME);
        // ParseUtil receives the key's own default "0" as its fallback text.
        minRadius = ParseUtil.parseDoubleWithFallback(ConfigLookup.getValueOrDefault(RadiusConfigKey.MIN_RADIUS, config), RadiusConfigKey.MIN_RADIUS.getDefault());
        maxRadius = ParseUtil.parseDoubleWithFallback(ConfigLookup.getValueOrDefault(RadiusConfigKey.MAX_RADIUS, config), RadiusConfigKey.MAX_RADIUS.getDefault());
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Filters grid points against per-axis bounds loaded from config, checking each axis only when its
 * use flag is true. load copies the raw parameter for every XyzRestrictionKey into a map and
 * passes it to parseConfig, which fills in the bounds, flags and name. The subclasses override
 * only the comparison in isSatisfied and describe, reading the same state through the public
 * getters. Here, each enabled axis must be strictly greater than its bound.
 */
package restriction.xyz;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;
import b.b.a.t.config.ConfigLookup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Limit tiles to those above (greater than) given position
 */
public class XyzExclusiveMinRestriction implements Restriction<XyzRestrictionKey> {

    /**
     * Null until parseConfig runs; getKey and toString return it as is.
     */
    private String restrictionName;
    /**
     * Before loading, the bounds are 0 and the flags false, so an unloaded instance accepts every
     * point.
     */
    private long boundX;
    private long boundY;
    private long boundZ;
    private boolean useX;
    private boolean useY;
    private boolean useZ;

    @Override
    public String getTypeName() {
        return "Xyz Exclusive Min";
    }

    @Override
    public Restriction<XyzRestrictionKey> copy() {
        // Returns an unloaded instance of this class; each subclass overrides copy so that the
        // copy keeps its type.
        return new XyzExclusiveMinRestriction();
    }

    @Override
    public String getKey() {
        return restrictionName;
    }

    @Override
    public void load(Map<String, String> params) {
        Map<XyzRestrictionKey, String> config = new HashMap<>();

        // Copies each enum key's value into a map, so subclasses share one loading path through
        // parseConfig.
        for (XyzRestrictionKey key : XyzRestrictionKey.values()) {
            config.put(key, params.get(key.getKey()));
        }

        parseConfig(config);
    }


    @Override
    public boolean isSatisfied(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        // Example: with useX on, boundX 5 and the other axes off, an X of 6 passes and an X of 5
        // fails.
        return !(useX && gridPoint.getX() <= boundX) &&
                !(useY && gridPoint.getY() <= boundY) &&
                !(useZ && gridPoint.getZ() <= boundZ) ;
    }

    @Override
    public String describe(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        String condition = "Chunk ";

        // X replaces the prefix while Y and Z append, so the text lists each failed axis after
        // "Chunk ".
        if (useX && gridPoint.getX() <= boundX) {
            condition = "Chunk X: " + gridPoint.getX() + " <= " + boundX + " ";
        }
        if (useY && gridPoint.getY() <= boundY) {
            condition += "Y: " + gridPoint.getY() + " <= " + boundY + " ";
        }
        if (useZ && gridPoint.getZ() <= boundZ) {
            condition += "Z: " + gridPoint.getZ() + " <= " + boundZ + " ";
        }

        return condition;
    }

    public long getBoundX() {
        return boundX;
    }

    public long getBoundY() {
        return boundY;
    }

    public long getBoundZ() {
        return boundZ;
    }

    public boolean isUseX() {
        return useX;
    }

    public boolean isUseY() {
        return useY;
    }

    public boolean isUseZ() {
        return useZ;
    }

    /**
     * Public, so a prepared key map can be applied without going through load.
     */
    public void parseConfig(Map<XyzRestrictionKey, String> config) {
        // Long.parseLong throws NumberFormatException for text that is not a whole number, and
        // that exception propagates out of load.
        this.boundX = Long.parseLong(ConfigLookup.getValueOrDefault(XyzRestrictionKey.X, config));
        this.boundY = Long.parseLong(ConfigLookup.getValueOrDefault(XyzRestrictionKey.Y, config));
        this.boundZ = Long.parseLong(ConfigLookup.getValueOrDefault(XyzRestrictionKey.Z, config));

        this.useX = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(XyzRestrictionKey.USE_X, config));
        this.useY = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(XyzRestrictionKey.USE_Y, config));
        this.useZ = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(XyzRestrictionKey.USE_Z, config));

        this.restrictionName = config.get(XyzRestrictionKey.RESTRICTION_NAME);
    }

    @Override
    public String toString() {
        return getKey();
    }
}

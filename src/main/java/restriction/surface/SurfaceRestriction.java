/*
 * Restricts biome placement by grid-point depth: a negative Z counts as underground, a Z of zero
 * as surface, and a flag can switch off each level. load gathers the raw parameters for every
 * SurfaceRestrictionKey into a map and hands it to applyConfig, which sets the name and both
 * flags. isSatisfied and describe then apply the same depth tests, one returning a boolean and the
 * other a reason string.
 */
package restriction.surface;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;
import b.b.a.t.config.ConfigLookup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurfaceRestriction implements Restriction<SurfaceRestrictionKey> {

    private String restrictionName;
    private boolean isSurfaceAllowed;
    private boolean isUndergroundAllowed;

    @Override
    public String getTypeName() {
        return "Surface or Underground";
    }

    @Override
    public Restriction<SurfaceRestrictionKey> copy() {
        return new SurfaceRestriction();
    }

    @Override
    public String getKey() {
        return restrictionName;
    }

    @Override
    public void load(Map<String, String> params) {
        // Absent parameters are stored as null values, which leaves the defaults to
        // ConfigLookup.getValueOrDefault.
        Map<SurfaceRestrictionKey, String> config = new HashMap<>();

        for (SurfaceRestrictionKey key : SurfaceRestrictionKey.values()) {
            config.put(key, params.get(key.getKey()));
        }

        applyConfig(config);
    }

    @Override
    public boolean isSatisfied(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        // A positive Z matches neither branch, so such points always pass whatever the flags are.
        if (gridPoint.getZ() < 0) {
            if (!isUndergroundAllowed) {
                return false;
            }
        } else if (gridPoint.getZ() == 0) {
            if (!isSurfaceAllowed) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String describe(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        if (gridPoint.getZ() < 0) {
            if (!isUndergroundAllowed) {
                return "Z == " + gridPoint.getZ() + " but underground not allowed";
            }
        } else if (gridPoint.getZ() == 0) {
            if (!isSurfaceAllowed) {
                return "Z == " + gridPoint.getZ() + " but surface not allowed";
            }
        }

        // An empty string means the point passed; for example, a Z of -2 with underground allowed
        // reaches here.
        return "";
    }

    /**
     * Public, so a prepared key map can be applied without going through load.
     */
    public void applyConfig(Map<SurfaceRestrictionKey, String> config) {
        this.restrictionName = config.get(SurfaceRestrictionKey.RESTRICTION_NAME);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
        // or null, disables that level.
        this.isSurfaceAllowed = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SurfaceRestrictionKey.IS_SURFACE_ALLOWED, config));
        this.isUndergroundAllowed = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(SurfaceRestrictionKey.IS_UNDERGROUND_ALLOWED, config));
    }

    @Override
    public String toString() {
        return getKey();
    }
}

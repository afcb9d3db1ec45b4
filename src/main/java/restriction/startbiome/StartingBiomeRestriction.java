/*
 * Decides whether a biome may go at a grid point, using two flags read by load. One flag pins the
 * biome to the surface start, the other to the underground start, and with neither set the biome
 * is kept off both. Until load runs, the name is null and both flags are false. describe follows
 * the same branch order as isSatisfied to build its text.
 */
package restriction.startbiome;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;
import app.util2.ParseUtil;

import java.util.List;
import java.util.Map;

public class StartingBiomeRestriction implements Restriction<StartingBiomeKey> {

    /**
     * (0,0,0) is the surface start; the underground start is one level below it, at (0,0,-1).
     */
    private static final GridPoint ORIGIN = GridPoint.of(0L, 0L, 0L);
    private static final GridPoint BELOW_ORIGIN = GridPoint.of(0L, 0L, -1L);

    private String restrictionName;
    private boolean isStartingSurface;
    private boolean isStartingUnderground;

    @Override
    public String getTypeName() {
        return "Starting Biome";
    }

    @Override
    public Restriction<StartingBiomeKey> copy() {
        return new StartingBiomeRestriction();
    }

    @Override
    public String getKey() {
        return restrictionName;
    }

    @Override
    public void load(Map<String, String> params) {
        this.restrictionName = params.get(StartingBiomeKey.RESTRICTION_NAME.getKey());
        // Each flag falls back to its key's default, "false".
        this.isStartingSurface = ParseUtil.parseBooleanWithFallback(params.get(StartingBiomeKey.IS_STARTING_SURFACE.getKey()),
                                                                    StartingBiomeKey.IS_STARTING_SURFACE.getDefault());
        this.isStartingUnderground = ParseUtil.parseBooleanWithFallback(params.get(StartingBiomeKey.IS_STARTING_UNDERGROUND.getKey()),
                                                                        StartingBiomeKey.IS_STARTING_UNDERGROUND.getDefault());
    }

    @Override
    public boolean isSatisfied(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        // Surface is checked first, so with both flags true only (0,0,0) passes.
        if (isStartingSurface) {
            return ORIGIN.equals(gridPoint);
        } else if (isStartingUnderground) {
            // The underground start also needs tile (32,32): at (0,0,-1), tile (32,32) passes and
            // tile (31,32) fails.
            return BELOW_ORIGIN.equals(gridPoint) && tile.getX() == 32 && tile.getY() == 32;
        }
        // With neither flag set, (0,0,-1) with tile (5,5) passes, but (0,0,0) fails.
        return !ORIGIN.equals(gridPoint) && !(BELOW_ORIGIN.equals(gridPoint) && tile.getX() == 32 && tile.getY() == 32);
    }

    @Override
    public String describe(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        String condition;

        if (isStartingSurface) {
            condition = gridPoint.toString() + " != " + ORIGIN;
        } else if (isStartingUnderground) {
            condition = gridPoint.toString() + "!= " + BELOW_ORIGIN + " or " + tile + " != " + 32 + "," + 32;
        } else {
            condition = gridPoint.toString() + " == " + ORIGIN + " / " + BELOW_ORIGIN + " or " + tile + " == " + 32 + "," + 32;
        }

        return condition;
    }

    @Override
    public String toString() {
        return getKey();
    }
}

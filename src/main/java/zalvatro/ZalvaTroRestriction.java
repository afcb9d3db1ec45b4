/*
 * A restriction that rejects every point and gives a constant description. Its only state is the
 * name that load reads from the shared restriction-name key.
 */
package zalvatro;

import app.biome.gen.restriction.Restriction;
import app.biome.gen.restriction.param.RestrictionParam;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;

import java.util.List;
import java.util.Map;

/**
 * A restriction that never spawns the biome.
 */
public class ZalvaTroRestriction implements Restriction<RestrictionParam> {

    private String name;

    /**
     * Get the type name of this restriction.
     */
    @Override
    public String getTypeName() {
        return "Never Spawn";
    }

    @Override
    public Restriction<RestrictionParam> copy() {
        // Returns a new instance whose name is null until load is called.
        return new ZalvaTroRestriction();
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public void load(Map<String, String> config) {
        // Only the name is read from config, and no other property affects the result.
        name = config.get(RestrictionParam.RESTRICTION_NAME.getKey());
    }

    @Override
    public boolean isSatisfied(WorldRandom worldRandom, GridPoint pt, Tile block, double radius, int connections, List<String> pickedBiomes) {
        // Every argument is ignored, so this fails for every point, radius and list of picked
        // biomes.
        return false;
    }

    @Override
    public String describe(WorldRandom worldRandom, GridPoint pt, Tile block, double radius, int connections, List<String> pickedBiomes) {
        // The text is fixed and does not mention the point being checked.
        return "Never";
    }

    @Override
    public String toString() {
        return name;
    }
}

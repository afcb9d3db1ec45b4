package restriction.xyz;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;

import java.util.List;

/**
 * Limit tiles to those at exactly the given position
 */
public class XyzSpecificRestriction extends XyzExclusiveMinRestriction {

    @Override
    public String getTypeName() {
        return "Xyz Specific";
    }

    @Override
    public Restriction<XyzRestrictionKey> copy() {
        return new XyzSpecificRestriction();
    }

    /**
     * Reuses minX, minY and minZ as exact targets rather than bounds.
     */
    @Override
    public boolean isSatisfied(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        // Every enabled axis must equal its value. With use_x and use_z, x = 2 and z = 0, any Y at
        // X 2, Z 0 matches.
        return !(isUseX() && gridPoint.getX() != getMinX()) &&
                !(isUseY() && gridPoint.getY() != getMinY()) &&
                !(isUseZ() && gridPoint.getZ() != getMinZ()) ;
    }

    @Override
    public String describe(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        // Each mismatching axis is listed, so "Chunk " alone means a match.
        String condition = "Chunk ";

        if (isUseX() && gridPoint.getX() != getMinX()) {
            condition = "Chunk X: " + gridPoint.getX() + " != " + getMinX() + " ";
        }
        if (isUseY() && gridPoint.getY() != getMinY()) {
            condition += "Y: " + gridPoint.getY() + " != " + getMinY() + " ";
        }
        if (isUseZ() && gridPoint.getZ() != getMinZ()) {
            condition += "Z: " + gridPoint.getZ() + " != " + getMinZ() + " ";
        }

        return condition;
    }
}

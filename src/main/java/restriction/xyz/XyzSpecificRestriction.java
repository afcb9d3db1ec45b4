/*
 * Reuses the loading and stored values of XyzExclusiveMinRestriction but requires an exact match
 * on each enabled axis. Depending on which use flags are set, this selects a single point, a line,
 * a plane, or everything when no flag is set.
 */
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
     * Reuses boundX, boundY and boundZ as exact targets rather than bounds.
     */
    @Override
    public boolean isSatisfied(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        // With useX and useZ on and bounds X 3 and Z -1, the point (3,7,-1) passes because Y is
        // ignored, while (3,7,0) fails.
        return !(isUseX() && gridPoint.getX() != getBoundX()) &&
                !(isUseY() && gridPoint.getY() != getBoundY()) &&
                !(isUseZ() && gridPoint.getZ() != getBoundZ()) ;
    }

    @Override
    public String describe(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        String condition = "Chunk ";

        // Only the X branch resets the string; later mismatches append, so a full match returns
        // just "Chunk ".
        if (isUseX() && gridPoint.getX() != getBoundX()) {
            condition = "Chunk X: " + gridPoint.getX() + " != " + getBoundX() + " ";
        }
        if (isUseY() && gridPoint.getY() != getBoundY()) {
            condition += "Y: " + gridPoint.getY() + " != " + getBoundY() + " ";
        }
        if (isUseZ() && gridPoint.getZ() != getBoundZ()) {
            condition += "Z: " + gridPoint.getZ() + " != " + getBoundZ() + " ";
        }

        return condition;
    }
}

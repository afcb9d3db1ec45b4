/*
 * Inherits loading and the stored bounds from XyzExclusiveMinRestriction but reverses its
 * comparisons. It reads the parent's private state through the public getters.
 */
package restriction.xyz;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;
import app.biome.gen.restriction.Restriction;

import java.util.List;

/**
 * Limit tiles to those below (less than) given position
 */
public class XyzExclusiveMaxRestriction extends XyzExclusiveMinRestriction {

    @Override
    public String getTypeName() {
        return "Xyz Exclusive Max";
    }

    @Override
    public Restriction<XyzRestrictionKey> copy() {
        return new XyzExclusiveMaxRestriction();
    }


    @Override
    public boolean isSatisfied(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        // Each enabled axis must be strictly below its bound, and disabled axes are ignored, so
        // with no axis enabled every point passes. With useZ on and boundZ 0, a Z of -1 passes and
        // a Z of 0 fails.
        return !(isUseX() && gridPoint.getX() >= getBoundX()) &&
                !(isUseY() && gridPoint.getY() >= getBoundY()) &&
                !(isUseZ() && gridPoint.getZ() >= getBoundZ()) ;
    }

    @Override
    public String describe(WorldRandom random, GridPoint gridPoint, Tile tile, double radius, int connections, List<String> pickedBiomes) {
        String condition = "Chunk ";

        // The X branch assigns rather than appends, rewriting the same "Chunk " prefix. Y and Z
        // append, and if nothing fails the result is just "Chunk ".
        if (isUseX() && gridPoint.getX() >= getBoundX()) {
            condition = "Chunk X: " + gridPoint.getX() + " >= " + getBoundX() + " ";
        }
        if (isUseY() && gridPoint.getY() >= getBoundY()) {
            condition += "Y: " + gridPoint.getY() + " >= " + getBoundY() + " ";
        }
        if (isUseZ() && gridPoint.getZ() >= getBoundZ()) {
            condition += "Z: " + gridPoint.getZ() + " >= " + getBoundZ() + " ";
        }

        return condition;
    }
}

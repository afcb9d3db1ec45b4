/*
 * Admits a tile only when its squared distance to a fixed origin is within the squared radius, and
 * imposes no cost cap.
 */
package app.pathing.condition;

import entity.CharacterBase;
import app.geometry.Tile;

public class RadiusFilter implements PathCondition {
    private final Tile origin;
    private final double maxDistSq;

    public RadiusFilter(Tile origin, double maxDist) {
        this.origin = origin;
        // Squared once so each check skips a square root, e.g. radius 3 stores 9 and a tile at
        // squared distance 9 passes.
        this.maxDistSq = maxDist * maxDist;
    }

    @Override
    public boolean isAllowed(CharacterBase entity, Tile current, long time, boolean ignoreAvoid) {
        return current.distanceSquaredTo(origin) <= maxDistSq;
    }

    @Override
    public int getMaxCost() {
        return Integer.MAX_VALUE;
    }
}

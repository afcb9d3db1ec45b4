/*
 * Allows a point only where both its x and y are whole multiples of a configured divisor. load
 * reads the name and divisor straight from the property map by key string, with no enum-keyed map.
 * isSatisfied and describe then apply or explain that divisor.
 */
package div;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.WorldRandom;
import app.util.log.Log2;
import app.util2.ParseUtil;

import java.util.List;
import java.util.Map;

public class DivRestriction2 implements Restriction<DivConfigKey> {

    private String name;
    private int divisor;

    /**
     * Get the type name of this restriction.
     */
    @Override
    public String getTypeName() {
        return "Div";
    }

    @Override
    public Restriction<DivConfigKey> copy() {
        return new DivRestriction2();
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public void load(Map<String, String> config) {
        name = config.get(DivConfigKey.RESTRICTION_NAME.getKey());
        // A missing or unparsable value becomes 0 here, which isSatisfied treats as "accept
        // everything".
        divisor = ParseUtil.parseIntOrDefault(config.get(DivConfigKey.ONLY_ALLOW_EVERY_X_TILES.getKey()), 0);
    }

    @Override
    public boolean isSatisfied(WorldRandom worldRandom, GridPoint pt, Tile block, double distance, int radius, List<String> parentBiome) {
        // The column at x 0 and y 0 is always rejected, and this check runs before the divisor
        // check, so it holds even when the divisor is 0.
        if (pt.getX() == 0 && pt.getY() == 0) {
            return false;
        }
        if (divisor == 0) {
            // Logs on every call, not just once, and then accepts the point.
            Log2.errorWith("*** Running " + getKey() + " biome restriction with 0 divisor. Just returning true always.", this);
            return true;
        }

        // Java's % keeps the sign of the dividend, so negative multiples also give 0. With divisor
        // 3, (6,-9) passes and (4,6) fails.
        return (pt.getX() % divisor == 0) && (pt.getY() % divisor == 0);
    }

    @Override
    public String describe(WorldRandom worldRandom, GridPoint pt, Tile block, double distance, int radius, List<String> parentBiome) {
        // This guard also keeps the % below from throwing ArithmeticException when the divisor is
        // 0.
        if (divisor == 0) {
            return "XY (" + pt.getX() + "," + pt.getY() + ") mod 0 is undefined";
        }
        return "XY (" + pt.getX() + "," + pt.getY() + ") mod " + divisor + " == " + (pt.getX() % divisor) + "," + (pt.getY() % divisor) + ", != 0,0";
    }

    @Override
    public String toString() {
        return name;
    }
}

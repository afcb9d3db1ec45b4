/*
 * Accepts a point only when its distance from a fixed reference point falls inside one ring. The
 * ring's inner edge is the ring width times the ring index, and its outer edge is one width
 * further. Offsets then push these edges in or out. parseConfig computes both edges once and
 * stores them squared. isSatisfied compares them with squared distances, while describe converts
 * back with square roots for display.
 */
package ring;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.state.GraphicsSettings;
import app.state.WorldRandom;
import app.util2.ParseUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingRestriction implements Restriction<RingConfigKey> {

    /**
     * This single reference point is shared by isSatisfied and describe.
     */
    private static final GridPoint origin = GridPoint.of(0L, 0L, -1L);
    private String name;
    private double ring;
    private double negativeOffset;
    private double positiveOffset;
    /**
     * Both squared bounds are 0 until parseConfig runs, so an unloaded instance accepts only a
     * point at distance 0.
     */
    private double outerRadiusSq;
    private double innerRadiusSq;

    /**
     * Get the type name of this restriction.
     */
    @Override
    public String getTypeName() {
        return "Ring";
    }

    @Override
    public Restriction<RingConfigKey> copy() {
        return new RingRestriction();
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public void load(Map<String, String> props) {
        Map<RingConfigKey, String> config = new HashMap<>();
        for (RingConfigKey key : RingConfigKey.values()) {
            config.put(key, props.get(key.getKey()));
        }
        parseConfig(config);
    }

    @Override
    public boolean isSatisfied(WorldRandom rand, GridPoint pt, Tile block, double radius, int connections, List<String> pickedBiomes) {
        // The radius argument is ignored. This value is squared and is compared with the
        // squared bounds.
        double distance = pt.distanceSquared(origin);
        // A point exactly on the outer edge still passes.
        if (distance > outerRadiusSq) {
            return false;
        }
        // The inner edge is inclusive as well.
        return !(distance < innerRadiusSq);
    }

    @Override
    public String describe(WorldRandom rand, GridPoint pt, Tile block, double radius, int connections, List<String> pickedBiomes) {
        // describe reads the ring width live, while the bounds used the width at parse time. The
        // "in ring" figure can therefore disagree with the bounds if the width has changed.
        double distAparent = pt.distanceSquared(origin);
        double inner = Math.sqrt(innerRadiusSq);
        double outer = Math.sqrt(outerRadiusSq);
        return "Ring check failed: Need " + inner + " < " + Math.sqrt(distAparent) + " < " + outer + ", in ring: "
                + (Math.sqrt(distAparent) / GraphicsSettings.getRingWidth()) + " vs " + ring
                + "\n(ring " + ring + " + chunks: " + positiveOffset + " - chunks: " + negativeOffset
                + " min dist: " + inner + " max dist: " + outer
                + ") check against chunk: " + pt  + " with distance "+ Math.sqrt(distAparent);
    }

    public void parseConfig(Map<RingConfigKey, String> config) {
        name = config.get(RingConfigKey.RESTRICTION_NAME);
        ring = ParseUtil.parseDoubleWithFallback(config.get(RingConfigKey.RING), RingConfigKey.RING.getDefault());
        positiveOffset = ParseUtil.parseDoubleWithFallback(config.get(RingConfigKey.POSITIVE_OFFSET), RingConfigKey.POSITIVE_OFFSET.getDefault());
        negativeOffset = ParseUtil.parseDoubleWithFallback(config.get(RingConfigKey.NEGATIVE_OFFSET), RingConfigKey.NEGATIVE_OFFSET.getDefault());
        // The width is read once here, so later changes to it do not move the stored bounds. For
        // example, width 10, ring 2 and a positive offset of 3 give an outer edge of 33.
        double outerR = ((double)GraphicsSettings.getRingWidth())*(ring+1D) + positiveOffset;
        // A negative offset larger than width*ring would make innerR negative, so it is held at
        // zero. For example, width 10, ring 0 and negative 5 accepts points right up to the origin.
        double innerR = Math.max(0D, ((double)GraphicsSettings.getRingWidth())*(ring) - negativeOffset);
        // bounds are kept squared so they can be compared with squared distances
        outerRadiusSq = outerR * outerR;
        innerRadiusSq = innerR * innerR;
    }

    @Override
    public String toString() {
        return name;
    }
}

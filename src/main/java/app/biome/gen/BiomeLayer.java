/*
 * Holds the settings for one layer of biome generation: a layout type, a string parameter map, a
 * tileset and five room sets, all fixed in the constructor and read back through getters. Equality
 * compares every field by reference except the parameter map, which is compared by content. The
 * hash sums the field hashes, so equal layers hash alike.
 */
package app.biome.gen;

import world.dungeon.RoomSet;
import app.tileset.TileSet;
import app.map.generator.LayoutType;

import java.util.Map;
import java.util.Objects;

/**
 * A generation algorithm and tileset assigned to the layer.
 *
 */
public class BiomeLayer {

    private final LayoutType layoutType;
    private final Map<String, String> params;
    private final TileSet tileSet;
    private final RoomSet base;
    private final RoomSet lower;
    private final RoomSet upper;
    private final RoomSet detail;
    private final RoomSet edge;



    /**
     * Full constructor which initializes all fields.
     *
     * @param layoutType   The generation algorithm.
     * @param params       Parameters as key/value pairs.
     * @param tileSet      A tileset.
     * @param base         A room set.
     * @param upper        A room set.
     * @param lower        A room set.
     * @param detail       A room set.
     * @param edge         A room set.
     */
    public BiomeLayer(final LayoutType layoutType, final Map<String, String> params, final TileSet tileSet, final RoomSet base, final RoomSet upper, final RoomSet lower,
                      final RoomSet detail, final RoomSet edge) {
        this.layoutType = layoutType;
        // The map is kept as the same reference that getParams later returns, so a caller who
        // changes it afterwards also changes what equals and hashCode see.
        this.params = params;
        this.tileSet = tileSet;
        this.base = base;
        // The constructor takes upper before lower, the reverse of the field order, so callers
        // must pass them in that order; each value is assigned to its field by name.
        this.upper = upper;
        this.lower = lower;
        this.detail = detail;
        this.edge = edge;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public RoomSet getDetail() {
        return detail;
    }

    public RoomSet getEdge() {
        return edge;
    }

    public RoomSet getBase() {
        return base;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BiomeLayer)) {
            return false;
        }
        // This identity shortcut comes after the type test and only saves work; the field checks
        // below would also pass for the same object.
        if (obj == this) {
            return true;
        }

        final BiomeLayer other = (BiomeLayer) obj;

        if (layoutType != other.layoutType) {
            return false;
        }
        // Room sets and the tileset are compared with != rather than equals, so two layers built
        // from separately loaded but identical sets are unequal.
        if (base != other.base) {
            return false;
        }
        if (upper != other.upper) {
            return false;
        }
        if (lower != other.lower) {
            return false;
        }
        if (detail != other.detail) {
            return false;
        }
        if (edge != other.edge) {
            return false;
        }

        if (tileSet != other.tileSet) {
            return false;
        }

        // Objects.equals treats two null maps as equal and otherwise compares the entries.
        return Objects.equals(params, other.params);
    }

    public RoomSet getUpper() {
        return upper;
    }

    public RoomSet getLower() {
        return lower;
    }

    public TileSet getTileSet() {
        return tileSet;
    }

    @Override
    public int hashCode() {
        // Each null field adds zero. Addition ignores order, so two layers that swap upper and
        // lower hash alike, yet equals still tells them apart; params must be non-null here.
        int code = 0;
        code += tileSet == null ? 0 : tileSet.hashCode();
        code += base == null ? 0 : base.hashCode();
        code += upper == null ? 0 : upper.hashCode();
        code += lower == null ? 0 : lower.hashCode();
        code += detail == null ? 0 : detail.hashCode();
        code += edge == null ? 0 : edge.hashCode();
        code += layoutType == null ? 0 : layoutType.hashCode();
        code += params.hashCode();
        return code;
    }

    @Override
    public String toString() {
        // Requires layoutType to be non-null.
        return "Layer [" + layoutType.getName() + "]";
    }

}

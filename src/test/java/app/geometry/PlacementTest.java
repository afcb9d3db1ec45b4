package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A companion's placement as the decorator index reads it from its id and the placers apply it. */
@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

    @Test
    public void idFromConfigStepsLikeItsDirection() {
        final Placement placement = Placement.fromId("aboveLeftXY");
        assertSame(Placement.ABOVE_LEFT_XY, placement);

        final Tile source = Tile.of(5, 5);
        final Tile companion = placement.offset(source);
        assertEquals(Tile.of(4, 6), companion);
        assertEquals(-1, Placement.fromId("deeperZ").getOffsetZ());
        assertEquals(0, Placement.ORIGIN.getOffsetX());
        assertSame(Placement.ORIGIN, Placement.fromId("origin"));
    }

    @Test
    public void originGivesACopyTheCallerMayRelease() {
        final Tile source = Tile.of(7, -3);
        final Tile same = Placement.ORIGIN.offset(source);
        assertEquals(source, same);
        assertNotSame(source, same);

        // Releasing the copy, as collectDirectionalTiles does with rejected tiles, leaves the
        // source untouched.
        same.release();
        assertEquals(7, source.getX());
        assertEquals(-3, source.getY());
    }

    @Test
    public void unknownIdIsNull() {
        assertNull(Placement.fromId("sideways"));
        assertNull(Placement.fromId(null));
    }
}

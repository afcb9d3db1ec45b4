/*
 * Generates two rectangular hall rings centred on opposite sides of the region position, with
 * bands of floor bounded by wall lines and small square rooms placed outside their corners.
 * storeParams fills the hall width and square size limits from config. tryPlace clamps the sizes
 * to the region, picks sizes and sides, and calls drawSquare once per square. drawSquare paints
 * floor and wall tiles and records the surviving rooms and their connecting lines in the shared
 * world. tryPlace then fills every recorded room and connects the two ends of every recorded line.
 */
package dungeon.room.doublesquare;

import app.util2.ParseUtil;
import app.state.WorldRandom;
import app.geometry.Tile;
import app.decorator.DecorationIndex;
import app.tileset.TileLibrary;
import app.biome.gen.BiomeDefinition;
import app.util.log.Log2;
import app.graph.geometry.Line;
import world.dungeon.Room;
import app.world.generate.StructureUtils;
import app.generate.base.BaseMapGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the parsed parameters as mutable fields; tryPlace narrows the size limits in place, so a
 * clamp or swap persists into later calls until storeParams runs again.
 */
public class DoubleSquareRoom extends BaseMapGenerator<DoubleSquareParam> {

    /**
     * Thickness of each hall band in tiles, also the side of every candidate room; stays 0 until
     * storeParams runs.
     */
    private int hallWidth;
    private int minSquareSize;
    private int maxSquareSize;

    public DoubleSquareRoom() {
        super("Double Square", DoubleSquareParam.class);
    }

    /**
     * Draws one hall ring around (x, y) and offers six candidate rooms outside its corners.
     * topleft puts four rooms at the two left corners when true, or at the two right corners when
     * false; bottomleft then puts the remaining two at the bottom corner of the other side when
     * true, or at its top corner when false. Each room is paired by index with a line from its
     * centre to the inner-edge corner it serves.
     */
    private void drawSquare(TileLibrary tiles, WorldRandom random, long x, long y,
                            int sizeX, int sizeY, boolean topleft, boolean bottomleft) {
        // drawing the room inner edge
        var xL = x - sizeX / 2;
        // With x = 0, y = 0 and sizes 8 by 8 the corners are xL = -4, xR = 4, yT = 4, yB = -4; odd
        // sizes lose their remainder, so size 9 gives the same corners.
        var xR = x + sizeX / 2;
        var yT = y + sizeY / 2;
        var yB = y - sizeY / 2;

        // half the hall width (integer division)
        var hw = hallWidth / 2;

        // Region position, handed to every candidate Room.
        var s = world.getRegion().getPos();
        List<Room> cs = new ArrayList<>();
        List<Line> cl = new ArrayList<>();

        // xE and yE are the outermost floor column and row of the left and bottom bands; with
        // hallWidth 4 (hw 2) and the example corners both are -6, and candidate rooms sit
        // hallWidth + 1 beyond them.
        var xE = xL - hw;
        var yE = yB - hw;
        if(topleft) {
            var yEE = yT - hw;
            Tile d0 = Tile.of(xE - hallWidth - 1, yEE);
            // yT + (hallWidth - hw) is the wall row above the top band, so d1 lies one row past
            // that wall.
            Tile d1 = Tile.of(xE, yT + (hallWidth - hw) + 1);

            Tile d2 = Tile.of(xE - hallWidth - 1, yE);
            Tile d3 = Tile.of(xE, yE - 1 - hallWidth);

            Room r0 = new Room(d0, s, hallWidth, hallWidth, null);
            Room r1 = new Room(d1, s, hallWidth, hallWidth, null);
            Room r2 = new Room(d2, s, hallWidth, hallWidth, null);
            Room r3 = new Room(d3, s, hallWidth, hallWidth, null);

            var edgeL = Tile.of(xL, yT);

            cs.add(r0);
            cl.add(Line.between(r0.getCenter(), edgeL));

            cs.add(r1);
            cl.add(Line.between(r1.getCenter(), edgeL));

            var edgeR = Tile.of(xL, yB);
            cs.add(r2);
            cl.add(Line.between(r2.getCenter(), edgeR));

            cs.add(r3);
            cl.add(Line.between(r3.getCenter(), edgeR));

            // Tiles are released after their last use here; only the Room and Line objects built
            // from them are kept.
            d0.release();
            d1.release();
            d2.release();
            d3.release();
            edgeL.release();
            edgeR.release();

            if(bottomleft) {
                // xR + (hallWidth - hw) is the wall column right of the right band, so xER is one
                // column past it; xR = 4 with width 4 gives xER = 7.
                var xER = xR + (hallWidth - hw) + 1;

                Tile e2 = Tile.of(xER - hallWidth - 1, yE - 1 - hallWidth);
                Tile e3 = Tile.of(xER, yE);
                Room r5 = new Room(e2, s, hallWidth, hallWidth, null);
                Room r6 = new Room(e3, s, hallWidth, hallWidth, null);

                var edgeEE = Tile.of(xR, yB);
                cs.add(r5);
                cl.add(Line.between(r5.getCenter(), edgeEE));
                cs.add(r6);
                cl.add(Line.between(r6.getCenter(), edgeEE));

                e2.release();
                e3.release();
                edgeEE.release();
            } else {
                var xER = xR + (hallWidth - hw) + 1;
                var yER = yT + (hallWidth - hw) + 1;

                Tile e0 = Tile.of(xER - hallWidth - 1, yER);
                Tile e1 = Tile.of(xER, yEE);
                Room r4 = new Room(e0, s, hallWidth, hallWidth, null);
                Room r5 = new Room(e1, s, hallWidth, hallWidth, null);

                var edgeR2 = Tile.of(xR, yT);
                cs.add(r4);
                cl.add(Line.between(r4.getCenter(), edgeR2));
                cs.add(r5);
                cl.add(Line.between(r5.getCenter(), edgeR2));
                e0.release();
                e1.release();
                edgeR2.release();
            }
        } else {
            // Mirror of the branch above for the right-hand corners: yER is the lowest row of the
            // top band, while xER and yTO are the first column and row past the right and top
            // walls.
            var yER = yT - hw;
            var xER = xR + (hallWidth - hw) + 1;
            var yTO = yT + (hallWidth - hw) + 1;
            Tile e0 = Tile.of(xER, yER);
            Tile e1 = Tile.of(xER, yE);
            Tile e2 = Tile.of(xER - hallWidth - 1, yTO);
            Tile e3 = Tile.of(xER - hallWidth - 1, yE - 1 - hallWidth);
            Room r4 = new Room(e0, s, hallWidth, hallWidth, null);
            Room r5 = new Room(e1, s, hallWidth, hallWidth, null);
            Room r6 = new Room(e2, s, hallWidth, hallWidth, null);
            Room r7 = new Room(e3, s, hallWidth, hallWidth, null);

            Tile edgeTR = Tile.of(xR, yT);
            Tile edgeBR = Tile.of(xR, yB);
            cs.add(r4);
            cl.add(Line.between(r4.getCenter(), edgeTR));
            cs.add(r5);
            cl.add(Line.between(r5.getCenter(), edgeBR));
            cs.add(r6);
            cl.add(Line.between(r6.getCenter(), edgeTR));
            cs.add(r7);
            cl.add(Line.between(r7.getCenter(), edgeBR));

            e0.release();
            e1.release();
            e2.release();
            e3.release();
            edgeTR.release();
            edgeBR.release();

            if(bottomleft) {
                Tile f0 = Tile.of(xE, yE - 1 - hallWidth);
                Tile f1 = Tile.of(xE - hallWidth - 1, yE);

                Room r8 = new Room(f0, s, hallWidth, hallWidth, null);
                Room r9 = new Room(f1, s, hallWidth, hallWidth, null);

                var edgeEEE = Tile.of(xL, yB);
                cs.add(r8);
                cl.add(Line.between(r8.getCenter(), edgeEEE));
                cs.add(r9);
                cl.add(Line.between(r9.getCenter(), edgeEEE));

                f0.release();
                f1.release();
                edgeEEE.release();
            } else {
                Tile f0 = Tile.of(xE, yTO);
                Tile f1 = Tile.of(xE - hallWidth - 1, yER);
                Room r8 = new Room(f0, s, hallWidth, hallWidth, null);
                Room r9 = new Room(f1, s, hallWidth, hallWidth, null);

                var edgeEEEE = Tile.of(xL, yT);
                cs.add(r8);
                cl.add(Line.between(r8.getCenter(), edgeEEEE));
                cs.add(r9);
                cl.add(Line.between(r9.getCenter(), edgeEEEE));

                f0.release();
                f1.release();
                edgeEEEE.release();
            }
        }

        // only keep the candidate rooms that don't overlap an existing room
        List<Room> currentRooms = world.getFeatures();
        // cs and cl were appended in lockstep, so index i pairs each room with its own line; a
        // room that overlaps any existing feature is dropped together with its line, and the rest
        // are added in candidate order.
        var il = cs.size();
        for(int i = 0; i < il; i++) {
            Room ri = cs.get(i);
            boolean hager = false;
            for(var cr : currentRooms) {
                if(cr.overlaps(ri)) {
                    hager = true;
                    break;
                }
            }

            if(!hager) {
                world.addFeature(ri);
                world.addSegment(cl.get(i));
            }
        }

        // these are drawing the inside line parts of the hall
        // top/bottom inside
        for(long i = xL; i <= xR; i++) {
            // Offsets j - hw run from -hw to hallWidth - 1 - hw, -2 to 1 for width 4, so each band
            // is hallWidth tiles thick across the edge line; every tile draws its own floor name,
            // so floors vary tile by tile.
            for(long j = 0; j < hallWidth; j++) {
                var jhw = (int)(j - hw);

                String pn = world.pickFloorName(random);
                var pt = tiles.getTileByName(pn);

                // A name with no tile definition is logged and that tile is left as it was, while
                // drawing goes on.
                if(pt == null) {
                    Log2.errorWith( "Missing tile definition for '" + pn + "'", this);
                } else {
                    world.setTile(i, yT + (jhw), pt.getCode());
                }

                String pn2 = world.pickFloorName(random);
                var pt2 = tiles.getTileByName(pn2);

                if(pt2 == null) {
                    Log2.errorWith( "Missing tile definition for '" + pn2 + "'", this);
                } else {
                    world.setTile(i, yB + (jhw), pt2.getCode());
                }
            }
        }

        // left/right sides inside
        for(long i = yB; i <= yT; i++) {
            // Same offsets applied across columns xL and xR, covering rows yB to yT.
            for(long j = 0; j < hallWidth; j++) {
                var jhw = (int)(j - hw);

                String pn = world.pickFloorName(random);
                var pt = tiles.getTileByName(pn);

                if(pt == null) {
                    Log2.errorWith( "Missing tile definition for '" + pn + "'", this);
                } else {
                    world.setTile(xL + (jhw), i, pt.getCode());
                }

                String pn2 = world.pickFloorName(random);
                var pt2 = tiles.getTileByName(pn2);

                if(pt2 == null) {
                    Log2.errorWith( "Missing tile definition for '" + pn2 + "'", this);
                } else {
                    world.setTile(xR + (jhw), i, pt2.getCode());
                }
            }
        }

        // now the corner blocks where the halls meet
        for(long j = 0; j < hallWidth; j++) {
            for(long i = 0; i < hallWidth; i++) {
                // Both offsets span -hw to hallWidth - 1 - hw, so each corner block is a hallWidth
                // by hallWidth square around an inner-edge corner, filling the tiles where the
                // horizontal and vertical bands meet beyond each other's ends.
                var ihw = (int)(j - hw);
                var jhw = (int)(i - hw);

                String pn = world.pickFloorName(random);
                var pt = tiles.getTileByName(pn);

                if(pt == null) {
                    Log2.errorWith( "Missing tile definition for '" + pn + "'", this);
                } else {
                    world.setTile(xL + (ihw), jhw + yT, pt.getCode());
                }

                String pn2 = world.pickFloorName(random);
                var pt2 = tiles.getTileByName(pn2);

                if(pt2 == null) {
                    Log2.errorWith( "Missing tile definition for '" + pn2 + "'", this);
                } else {
                    world.setTile(xR + (ihw), jhw + yT, pt2.getCode());
                }

                String pn3 = world.pickFloorName(random);
                var pt3 = tiles.getTileByName(pn3);

                if(pt3 == null) {
                    Log2.errorWith( "Missing tile definition for '" + pn3 + "'", this);
                } else {
                    world.setTile(xL + (ihw), yB + (jhw), pt3.getCode());
                }

                String pn4 = world.pickFloorName(random);
                var pt4 = tiles.getTileByName(pn4);

                if(pt4 == null) {
                    Log2.errorWith( "Missing tile definition for '" + pn4 + "'", this);
                } else {
                    world.setTile(xR + (ihw), yB + jhw, pt4.getCode());
                }
            }
        }

        // now the top and bottom edges
        for(long i = xL - (hallWidth - 1); i <= xR + (hallWidth - hw); i++) {
            // Wall rows sit one tile outside each band: yT - hw - 1 and yT + (hallWidth - hw)
            // around the top band, yE - 1 and yB + (hallWidth - hw) around the bottom; with width
            // 4 and yT = 4 the top pair is rows 1 and 6. The x range, -7 to 6 in the example,
            // reaches the outer wall columns.
            String pt5 = world.pickWallName(random);
            var pt5R = tiles.getTileByName(pt5);

            if(pt5R == null) {
                Log2.errorWith( "Missing tile definition for '" + pt5 + "'", this);
            } else {
                world.setTile(i, yT - hw - 1, pt5R.getCode());
            }

            String pt6 = world.pickWallName(random);
            var pt6R = tiles.getTileByName(pt6);
            if(pt6R == null) {
                Log2.errorWith( "Missing tile definition for '" + pt6 + "'", this);
            } else {
                world.setTile(i, yT + (hallWidth - hw), pt6R.getCode());
            }

            String pt7 = world.pickWallName(random);
            var pt7R = tiles.getTileByName(pt7);
            if(pt7R == null) {
                Log2.errorWith( "Missing tile definition for '" + pt7 + "'", this);
            } else {
                world.setTile(i, yE - 1, pt7R.getCode());
            }

            String pt8 = world.pickWallName(random);
            var pt8R = tiles.getTileByName(pt8);
            if(pt8R == null) {
                Log2.errorWith( "Missing tile definition for '" + pt8 + "'", this);
            } else {
                world.setTile(i, yB + (hallWidth - hw), pt8R.getCode());
            }
        }

        // now the left and right edges
        for(long i = yB - (hallWidth - 1); i <= yT + (hallWidth - hw); i++) {
            // Wall columns mirror the rows: xE - 1 and xL + (hallWidth - hw) flank the left band,
            // xR - hw - 1 and xR + (hallWidth - hw) the right, giving -7, 2, 1 and 6 in the
            // example.
            String pt5 = world.pickWallName(random);
            var pt5R = tiles.getTileByName(pt5);
            if(pt5R == null) {
                Log2.errorWith( "Missing tile definition for '" + pt5 + "'", this);
            } else {
                world.setTile(xE - 1, i, pt5R.getCode());
            }

            String pt6 = world.pickWallName(random);
            var pt6R = tiles.getTileByName(pt6);
            if(pt6R == null) {
                Log2.errorWith( "Missing tile definition for '" + pt6 + "'", this);
            } else {
                world.setTile(xL + (hallWidth - hw), i, pt6R.getCode());
            }

            String pt7 = world.pickWallName(random);
            var pt7R = tiles.getTileByName(pt7);
            if(pt7R == null) {
                Log2.errorWith( "Missing tile definition for '" + pt7 + "'", this);
            } else {
                world.setTile(xR - hw - 1, i, pt7R.getCode());
            }

            String pt8 = world.pickWallName(random);
            var pt8R = tiles.getTileByName(pt8);
            if(pt8R == null) {
                Log2.errorWith( "Missing tile definition for '" + pt8 + "'", this);
            } else {
                world.setTile(xR + (hallWidth - hw), i, pt8R.getCode());
            }
        }
    }

    /**
     * Builds the whole structure in one pass and returns true on every path, including a dirty
     * region, where nothing is drawn.
     */
    @Override
    public boolean tryPlace(WorldRandom random, TileLibrary tiles, DecorationIndex decorations, BiomeDefinition def) {

        var s = world.getRegion();

        if(s.isDirty()) {
            return true;
        }

        // dont get too big... constrained by the region size
        var regionSize = (int)(double)s.getValue();
        // Region value truncated to int bounds both limits; region 12 with min 8 and max 16 keeps
        // min at 8 and sets max to 10.
        if(minSquareSize > regionSize) {
            Log2.warnWith( "Min square size too big. Setting to " + (regionSize - 3) + " from " + minSquareSize, this);
            minSquareSize = regionSize - 3;
        }

        if(maxSquareSize > regionSize) {
            Log2.warnWith( "Max square size too big. Setting to " + (regionSize - 2) + " from " + maxSquareSize, this);
            maxSquareSize = regionSize - 2;
        }

        // make sure min is really min
        if(maxSquareSize < minSquareSize) {
            Log2.warnWith( "Min square size is larger than max, swapping", this);
            var th = minSquareSize;
            minSquareSize = maxSquareSize;
            maxSquareSize = th;
        }

        // nextInt(diff) excludes its bound, so sides range from min to max - 1, 8 to 15 with the
        // defaults; equal limits give diff 0, and the nextInt call is skipped, since nextInt
        // rejects a bound of 0, so every side is exactly min.
        var diff = maxSquareSize - minSquareSize;

        // generate the 4 sizes first...
        int sizeX0 = minSquareSize + (diff > 0 ? random.getMapRandom().nextInt(diff) : 0);
        int sizeY0 = minSquareSize + (diff > 0 ? random.getMapRandom().nextInt(diff) : 0);

        int sizeX1 = minSquareSize + (diff > 0 ? random.getMapRandom().nextInt(diff) : 0);
        int sizeY1 = minSquareSize + (diff > 0 ? random.getMapRandom().nextInt(diff) : 0);

        // h1 and h2 choose, per axis, on which side of the region position the first square lies;
        // the second square always takes the opposite side.
        var h1 = random.getMapRandom().nextBoolean() ? -1 : 1;
        var h2 = random.getMapRandom().nextBoolean() ? -1 : 1;

        // center of the first square
        var y = s.getPos().getX() + h1 * sizeX0 / 2;
        var x = s.getPos().getY() + h2 * sizeY0 / 2;

        // center of the second square, on the opposite side of the region position
        var yyB = s.getPos().getX() + h1 * -1 * sizeX1 / 2;
        var xyB = s.getPos().getY() + h2 * -1 * sizeY1 / 2;

        // Position X 100, h1 = -1, sizeX0 = 10 and sizeX1 = 12 give y = 95 and yyB = 106, so tr is
        // true: the first square, lower on that axis, takes the left-corner rooms and the second,
        // through !tr, the right-corner ones, keeping each square's rooms on its outer side; br
        // picks the bottom or top pair the same way.
        var tr = y < yyB;
        var br = x < xyB;

        // The second call's overlap test reads world.getFeatures() after the first call has made
        // its addFeature calls, so the order of these two calls matters.
        drawSquare(tiles, random, y, x, sizeX0, sizeY0, tr, br);
        drawSquare(tiles, random, yyB, xyB, sizeX1, sizeY1, !tr, !br);

        // Fills every feature in the world, including any not added by these two squares.
        var rs = world.getFeatures();

        for(int i = 0; i < rs.size(); i++) {
            super.fillRoomPattern(random, tiles, rs.get(i));
        }

        boolean canSpawn = def.isSpawnable();

        // Each segment's ends are matched to the nearest feature in rs, and the path given to
        // connectRooms comes from the world's connect strategy applied to that line.
        var connectingLines = world.getSegments();
        for(int i = 0; i < connectingLines.size(); i++) {
            Line l = connectingLines.get(i);
            // find the rooms at both ends of the connecting line
            Room a = StructureUtils.findNearest(l.getStart(), rs);
            Room b = StructureUtils.findNearest(l.getEnd(), rs);
            if(a == null || b == null) {
                Log2.errorWith( "**** FAILED TO FIND START OR END ROOM - CAN'T CONNECT ROOM TO ROOM", this);
            }
            super.connectRooms(random, tiles, decorations, a, b, world.getConnectType().getStrategy().connect(random, l), canSpawn);
        }

        return true;
    }

    /**
     * Parses each parameter, falling back to the enum's default string; tryPlace and drawSquare
     * read the fields set here.
     */
    @Override
    public void storeParams(Map<DoubleSquareParam, String> config) {
        var r0 = config.get(DoubleSquareParam.HALL_WIDTH);
        var r1 = config.get(DoubleSquareParam.MIN_SQUARE_SIZE);
        var r2 = config.get(DoubleSquareParam.MAX_SQUARE_SIZE);

        hallWidth = ParseUtil.parseIntWithFallback(r0, DoubleSquareParam.HALL_WIDTH.getDefault());
        minSquareSize = ParseUtil.parseIntWithFallback(r1, DoubleSquareParam.MIN_SQUARE_SIZE.getDefault());
        maxSquareSize = ParseUtil.parseIntWithFallback(r2, DoubleSquareParam.MAX_SQUARE_SIZE.getDefault());
    }
}

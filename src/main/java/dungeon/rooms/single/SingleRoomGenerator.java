/*
 * Places one rectangular room centred on the region snapshot's position, or fills that rectangle
 * with setTile when the chance roll fails. It then builds a two-layer border ring around it and
 * adds four 1x1 rooms at the inner ring's corners. Those four rooms are linked by four segments
 * forming a loop and are joined through connectRooms unless the connect type is NO_CONNECT.
 * storeParams must run before tryPlace, and tryPlace rewrites the stored sizes it clamps.
 */
package dungeon.rooms.single;

import app.biome.gen.BiomeDefinition;
import app.decorator.DecorationIndex;
import app.generate.base.BaseMapGenerator;
import app.geometry.Tile;
import app.graph.geometry.Line;
import app.map.connect.ConnectType;
import app.map.tilecache.TileSnapshot;
import app.state.WorldRandom;
import app.tileset.TileLibrary;
import app.util.log.Log2;
import app.util2.ParseUtil;
import app.world.generate.StructureUtils;
import world.dungeon.Room;

import java.util.List;
import java.util.Map;

public class SingleRoomGenerator extends BaseMapGenerator<SingleRoomOption> {

    private int minRoomSize;
    private int maxRoomSize;
    private float chanceToGenerate;

    public SingleRoomGenerator() {
        super("Single Room", SingleRoomOption.class);
    }

    @Override
    public boolean tryPlace(WorldRandom rand, TileLibrary tileLibrary, DecorationIndex decoration, BiomeDefinition biome) {
        TileSnapshot snapshot = world.getRegion();

        // A dirty snapshot ends placement at once but still reports success.
        if (snapshot.isDirty()) {
            return true;
        }

        // The snapshot value bounds the room size. Clamped values are written back to the fields,
        // so they persist for later calls until storeParams runs again.
        int maxSize = snapshot.getValue();
        if (minRoomSize > maxSize) {
            int newValue = maxSize - 3;
            Log2.warnWith("[single room] Min square size too big. Setting to " + newValue + " from " + minRoomSize, this);
            minRoomSize = newValue;
        }
        if (maxRoomSize > maxSize) {
            int newValue = maxSize - 2;
            Log2.warnWith("[single room] Max square size too big. Setting to " + newValue + " from " + maxRoomSize, this);
            maxRoomSize = newValue;
        }

        // Example: value 5, min 8, max 10 gives min 2 and max 3, so no swap is needed here.
        if (maxRoomSize < minRoomSize) {
            Log2.warnWith("[single room] Min square size is larger than max, swapping", this);
            int oldMax = maxRoomSize;
            maxRoomSize = minRoomSize;
            minRoomSize = oldMax;
        }

        // nextInt(spread) is exclusive, so sizes run from min up to max-1. For min 3 and max 6,
        // width and height each fall in 3..5; when spread is 0, both equal min.
        int spread = maxRoomSize - minRoomSize;
        int rWidth = minRoomSize + (spread > 0 ? rand.getMapRandom().nextInt(spread) : 0);
        int rHeight = minRoomSize + (spread > 0 ? rand.getMapRandom().nextInt(spread) : 0);
        // Integer division centres the room: position x 10 with width 5 gives roomX 8.
        long roomX = snapshot.getPos().getX() - rWidth / 2;
        long roomY = snapshot.getPos().getY() - rHeight / 2;
        List<Room> rooms = world.getFeatures();

        // A chance of 0 or less always takes the else branch without drawing a random number.
        if (chanceToGenerate > 0 && rand.getMapRandom().nextFloat() <= chanceToGenerate) {
            Room room = new Room(
                Tile.of(roomX, roomY),
                snapshot.getPos(),
                rWidth,
                rHeight, null);
            rooms.add(room);

            super.fillRoomPattern(rand, tileLibrary, room);

            // One random edge tile of the room gets setTileIfEmpty, and the tile object is
            // released afterwards.
            Tile trueEntrance =room.randomEdgeTile(rand.getMapRandom());
            super.setTileIfEmpty(rand, tileLibrary, trueEntrance.getX(), trueEntrance.getY());
            trueEntrance.release();
        } else {
            // Inclusive bounds cover rWidth+1 columns and rHeight+1 rows, one beyond the room's
            // width and height.
            for (int rx = 0; rx <= rWidth; rx++) {
                for (int ry = 0; ry <= rHeight; ry++) {
                    super.setTile(rand, tileLibrary, roomX + rx, roomY + ry);
                }
            }
        }

        // NO_CONNECT turns on the inner padding ring and skips corridor connection later; DISJOINT
        // is only logged.
        ConnectType connectType = world.getConnectType();
        boolean skipPadding = ConnectType.NO_CONNECT == connectType;

        if (skipPadding) {
            Log2.warnWith(
                "*** Found " + connectType.getLabel() +
                " for room to room connection in " + getName() + ", force generating halls.",
                this
            );
        } else if (ConnectType.DISJOINT == connectType) {
            Log2.errorWith(
                "**** Found " + connectType.getLabel() + " for room to room connection in " + getName() +
                ", this will likely attempt to draw outside of biome and break!",
                this
            );
        }

        //Run the adjustments to pad out the border rooms.
        for (long x = roomX - 2; x <= roomX + rWidth + 1; x++) {
            // Only do this top/bottom for NO_CONNECT.
            if (skipPadding) {
                // The inner ring sits 2 tiles out from roomX and roomY, and 1 past the far edges;
                // the outer ring sits 3 out and 2 past.
                super.setTileIfEmpty(rand, tileLibrary, x, roomY + rHeight + 1);
            }
            super.setTile(rand, tileLibrary, x, roomY + rHeight + 2);

            // Only do this top/bottom for NO_CONNECT.
            if (skipPadding) {
                super.setTileIfEmpty(rand, tileLibrary, x, roomY - 2);
            }
            super.setTile(rand, tileLibrary, x, roomY - 3);
        }


        for (long y = roomY - 2; y <= roomY + rHeight + 1; y++) {
            // Only do this left/right for NO_CONNECT.
            if (skipPadding) {
                super.setTileIfEmpty(rand, tileLibrary, roomX - 2, y);
            }
            super.setTile(rand, tileLibrary, roomX - 3, y);

            // Only do this left/right for NO_CONNECT.
            if (skipPadding) {
                super.setTileIfEmpty(rand, tileLibrary, roomX + rWidth + 1, y);
            }
            super.setTile(rand, tileLibrary, roomX + rWidth + 2, y);
        }

        // Set tile in corner from outer loop.
        super.setTile(rand, tileLibrary, roomX + rWidth + 2, roomY + rHeight + 2);
        // Both loops span only roomX-2..roomX+rWidth+1 and roomY-2..roomY+rHeight+1, so the four
        // diagonal corners of the outer ring need these separate calls.
        super.setTile(rand, tileLibrary, roomX - 3, roomY + rHeight + 2);
        super.setTile(rand, tileLibrary, roomX + rWidth + 2, roomY - 3);
        super.setTile(rand, tileLibrary, roomX - 3, roomY - 3);

        //Set the NSEW rooms
        Room northRoom = new Room(Tile.of(roomX - 2, roomY + rHeight + 1),
            snapshot.getPos(),
            1,
            1, null
        );

        // The four 1x1 rooms sit at the inner ring's corners: north at left-top, south at
        // right-top, east at left-bottom, west at right-bottom, in terms of roomX and roomY
        // offsets.
        Room southRoom = new Room(Tile.of(roomX + rWidth + 1, roomY + rHeight + 1),
            snapshot.getPos(), 1, 1, null
        );

        Room eastRoom = new Room(Tile.of(roomX - 2, roomY - 2),
            snapshot.getPos(), 1,
            1, null
        );

        Room westRoom = new Room(Tile.of(roomX + rWidth + 1, roomY - 2),
            snapshot.getPos(), 1,
            1, null
        );

        // These go into the same feature list that findNearest searches, alongside the main room
        // when it was created.
        rooms.add(northRoom);
        rooms.add(southRoom);
        rooms.add(eastRoom);
        rooms.add(westRoom);

        // The four segments trace the ring: south-north along the top row, west-east along the
        // bottom, north-east down the left column, west-south down the right. They are appended to
        // the map's own segment list, so the connection loop below visits every segment that list
        // holds.
        List<Line> edges = world.getSegments();
        edges.add(Line.between(southRoom.getMinCorner(), northRoom.getMinCorner()));
        edges.add(Line.between(westRoom.getMinCorner(), eastRoom.getMinCorner()));
        edges.add(Line.between(northRoom.getMinCorner(), eastRoom.getMinCorner()));
        edges.add(Line.between(westRoom.getMinCorner(), southRoom.getMinCorner()));

        // Connect the NSEW rooms unless the connect type is NO_CONNECT.
        if (!skipPadding) {
            final boolean spawnable = biome.isSpawnable();

            for (int i = 0, size = edges.size(); i < size; i++) {
                Line edge = edges.get(i);
                // Each segment end is matched to the nearest room in the feature list.
                Room source = StructureUtils.findNearest(edge.getStart(), rooms);
                Room target = StructureUtils.findNearest(edge.getEnd(), rooms);

                if (source == null || target == null) {
                    Log2.errorWith("**** FAILED TO FIND START OR END ROOM - CAN'T CONNECT ROOM TO ROOM", this);
                }

                // The connect type's strategy turns the segment into a path, which connectRooms
                // carves between the two rooms.
                super.connectRooms(
                    rand, tileLibrary, decoration,
                    source, target,
                    world.getConnectType().getStrategy().connect(
                        rand,
                        edge
                    ),
                    spawnable
                );
            }
        }
        // Placement reports success whether or not the main room was generated.
        return true;
    }

    /**
     * Store generator parameters.
     *
     * @param config The parameters related to this generator.
     */
    @Override
    public void storeParams(Map<SingleRoomOption, String> config) {
        // Each value falls back to its enum default when missing or unparsable; this also resets
        // any sizes clamped by an earlier tryPlace.
        chanceToGenerate = ParseUtil.parseFloatWithFallback(
            config.get(SingleRoomOption.CHANCE_TO_GENERATE_ROOM),
            SingleRoomOption.CHANCE_TO_GENERATE_ROOM.getDefault()
        );

        minRoomSize = ParseUtil.parseIntWithFallback(
            config.get(SingleRoomOption.MIN_ROOM_SIZE),
            SingleRoomOption.MIN_ROOM_SIZE.getDefault()
        );

        maxRoomSize = ParseUtil.parseIntWithFallback(
            config.get(SingleRoomOption.MAX_ROOM_SIZE),
            SingleRoomOption.MAX_ROOM_SIZE.getDefault()
        );
    }
}

/*
 * Fills a region with rectangular rooms, paints each one as a round floor blob inside walls, then
 * links the room centers and carves corridors between the nearest rooms. storeParams has to run
 * before tryPlace, because the room count divides by the room sizes it sets. initialize clears the
 * per-room overlap tally, which pickRoom reads and updates, keyed by each room's center tile. A
 * single tryPlace call does the whole job in order: choose a count, try to place that many rooms,
 * paint every feature, then connect them.
 */
package app.generate.cellular;

import app.config.GameSettings;
import app.util2.ParseUtil;
import app.state.WorldRandom;
import app.geometry.Tile;
import app.decorator.DecorationIndex;
import app.tileset.TileLibrary;
import app.tileset.TileDefinition;
import app.world.config.MapRegistry;
import app.creature.CharacterRegistry;
import app.effects.EffectRegistry;
import app.level.map.LevelCatalog;
import app.map.gen.MapGen;
import app.biome.gen.BiomeDefinition;
import world.dungeon.Room;
import app.graph.geometry.Line;
import app.graph.spanning.SpanningTreeBuilder;
import app.world.generate.StructureUtils;
import app.util.log.Log2;
import app.generate.base.BaseMapGenerator;
import b.b.a.t.config.ConfigLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellularRoomsGenerator extends BaseMapGenerator<CellularRoomOption> {

    /**
     * This is the number of placement attempts, not the number of rooms added, since pickRoom can
     * return null.
     */
    private int roomCount;
    private int maxRoomSize;
    private int minRoomSize;
    private double connectionDensity;
    private double roomDensity;
    private boolean allowRoomOverlap;

    /**
     * A value of zero or below means no cap; it is only looked at when overlapping is allowed.
     */
    private int maxOverlaps = -1;
    /**
     * Maps a placed room's center to the number of other rooms it overlaps. It is cleared on each
     * initialize so earlier counts do not limit new rooms.
     */
    private final Map<Tile, Integer> overlapCounts = new HashMap<>();

    public CellularRoomsGenerator() {
        super("Cellular Rooms", CellularRoomOption.class);
    }

    /**
     * Cells inside a circle around the room's middle become floor and overwrite whatever is there.
     * The rest of the rectangle and a one-tile ring around it get wall tiles, but only on empty
     * cells. Any tile name with no definition is logged and that cell is skipped.
     */
    private void paintRoom(final WorldRandom rand, final TileLibrary tiles, final Room room) {

        final long left = room.getMinCorner().getX();
        final long bottom = room.getMinCorner().getY();

        // The reference size is the mean of width and height minus 0.5, and the squared threshold
        // uses half of that as the radius. For a 6x4 room: 5 - 0.5 = 4.5, and (4.5/2)^2 = 5.0625.
        // With middle (3,2), cell (0,2) is 9 away and becomes wall, while cell (1,2) is 4 away and
        // becomes floor.
        double top = room.getWidth() + room.getHeight();
        top /= 2.0;
        top -= 0.5;

        final double squareThreshold = Math.pow(top / 2.0, 2);
        boolean isOvr;

        String biome;

        final int midX = room.getWidth() / 2;
        final int midY = room.getHeight() / 2;
        long x;
        long y;
        TileDefinition tile;
        MapGen world = this.world;

        for (int xx = 0; xx < room.getWidth(); xx++) {

            x = xx + left;

            for (int yy = 0; yy < room.getHeight(); yy++) {

                y = bottom + yy;

                // A cell counts as outside the blob when its squared distance from the middle cell
                // is above the threshold.
                isOvr = Math.pow(midX - xx, 2) + Math.pow(midY - yy, 2) > squareThreshold;

                if (!isOvr) {
                    biome = world.pickFloorName(rand);
                } else {
                    biome = world.pickWallName(rand);
                }

                tile = tiles.getTileByName(biome);

                if (tile != null) {
                    if (isOvr) {
                        // Walls only fill empty cells, so they never cover floor laid by an
                        // earlier overlapping room. Floor uses setTile, so it carves through walls
                        // already there.
                        world.setTileIfEmpty(x, y, tile.getCode());
                    } else {
                        world.setTile(x, y, tile.getCode());
                    }
                } else {
                    Log2.errorWith("Missing tile definition for '" + biome + "'", this);
                }
            }
        }

        // Here y is the row just above the room and x is reused to hold a row, the one just below
        // it. The loop walls both rows across the room's width.
        y = (bottom + room.getHeight());
        x = (bottom - 1L);

        for (int xx = 0; xx < room.getWidth(); xx++) {

            biome = world.pickWallName(rand);
            tile = tiles.getTileByName(biome);

            if (tile != null) {
                world.setTileIfEmpty(left + xx, y, tile.getCode());
            } else {
                Log2.errorWith("Missing tile definition for '" + biome + "'", this);
            }

            biome = world.pickWallName(rand);
            tile = tiles.getTileByName(biome);

            if (tile != null) {
                world.setTileIfEmpty(left + xx, x, tile.getCode());
            } else {
                Log2.errorWith("Missing tile definition for '" + biome + "'", this);
            }
        }

        // Here x is the column right of the room and y is reused for the column left of it. The
        // loop runs from -1 to height so the four corners are also walled.
        x = (left + room.getWidth());
        y = (left - 1L);

        for (int yy = -1; yy < room.getHeight() + 1; yy++) {

            biome = world.pickWallName(rand);
            tile = tiles.getTileByName(biome);

            if (tile != null) {
                world.setTileIfEmpty(y, bottom + yy, tile.getCode());
            } else {
                Log2.errorWith("Missing tile definition for '" + biome + "'", this);
            }

            biome = world.pickWallName(rand);
            tile = tiles.getTileByName(biome);

            if (tile != null) {
                world.setTileIfEmpty(x, bottom + yy, tile.getCode());
            } else {
                Log2.errorWith("Missing tile definition for '" + biome + "'", this);
            }

        }
    }

    /**
     * The span is twice the region value, and the room sizes are clamped to half of that. These
     * clamps change the fields for good. For region value 32 the span is 64; with sizes 4..8 and
     * density 2 the range is (64/8)*2 = 16 to (64/4)*2 = 32. The division is integer division
     * before the density is applied, and nextInt excludes its bound, so the result falls in [16,
     * 31].
     */
    private int pickRoomCount(final WorldRandom rand) {

        final int size = 2 * world.getRegion().getValue();

        if (minRoomSize > size / 2) {
            minRoomSize = (size / 2) - 2;
        }

        if (maxRoomSize > size / 2) {
            maxRoomSize = (size / 2) - 1;
        }

        // The clamps can leave min above max, so the two are swapped back.
        if (minRoomSize > maxRoomSize) {
            int tRooms = minRoomSize;
            minRoomSize = maxRoomSize;
            maxRoomSize = tRooms;
        }

        int min = (int) ((size / maxRoomSize) * roomDensity);
        int max = (int) ((size / minRoomSize) * roomDensity);

        if (min >= max) {
            return min;
        }

        return min + rand.getMapRandom().nextInt(max - min);
    }

    /**
     * The centers of all current features go to SpanningTreeBuilder.buildTreeWithExtras together
     * with connectionDensity. The returned lines become the corridors that tryPlace carves.
     */
    private List<Line> collectRoomLinks() {

        final List<Tile> pointList = new ArrayList<>();
        final List<Room> rooms = world.getFeatures();
        // center in regions
        for (int i = 0; i < rooms.size(); i++) {
            pointList.add(rooms.get(i).getCenter());
        }

        return SpanningTreeBuilder.buildTreeWithExtras(pointList, connectionDensity);
    }

    /**
     * Makes up to 10 candidate regions. A candidate is rejected if it shares a center with an
     * existing room, if it overlaps one while overlap is off, or if it would push an overlapped
     * room past the cap. Each rejection counts as one try, and the method returns null once all
     * ten are used.
     */
    private Room pickRoom(final WorldRandom rand) {

        final List<Room> rooms = world.getFeatures();
        List<Room> overList = new ArrayList<>();

        Room toAdd = null;
        boolean blocked;
        int tries = 0;
        Tile center;
        Room room;
        Room roomz;
        // The feature list is not changed during this call, so its size is read only once.
        int size = rooms.size();
        int overCount;
        Integer curOverCount;
        Tile t;

        while (toAdd == null && (tries < 10)) {

            toAdd = super.createRegion(rand, minRoomSize, maxRoomSize);
            center = toAdd.getCenter();
            blocked = false;

            for (int i = 0; i < size; i++) {
                room = rooms.get(i);
                if (room.getCenter().equals(center)) {
                    tries++;
                    blocked = true;
                    toAdd = null;
                    break;
                }
            }

            if (!blocked) {
                if (!allowRoomOverlap) {
                    for (int i = 0; i < size; i++) {
                        roomz = rooms.get(i);
                        if (roomz.overlaps(toAdd)) {
                            tries++;
                            blocked = true;
                            toAdd = null;
                            break;
                        }
                    }
                } else {
                    // With overlap allowed and no positive cap, any overlap is accepted and no
                    // counts are recorded.
                    if (maxOverlaps > 0) {
                        overList.clear();
                        for (int i = 0; i < size; i++) {
                            room = rooms.get(i);
                            if (room.overlaps(toAdd)) {
                                curOverCount = overlapCounts.get(room.getCenter());
                                if (curOverCount == null) {
                                    curOverCount = 0;
                                }

                                // This is the neighbor's count if this candidate were added. With
                                // a cap of 2, a neighbor already at 2 would reach 3, so the
                                // candidate is rejected.
                                curOverCount++;

                                if (curOverCount > maxOverlaps) {
                                    tries++;
                                    blocked = true;
                                    toAdd = null;
                                    break;
                                } else {
                                    overList.add(room);
                                }
                            }
                        }

                        // Counts are committed only after every overlapping neighbor has passed.
                        // Each neighbor gets one more overlap, and the new room records how many
                        // rooms it overlaps.
                        if (!blocked) {
                            overCount = overList.size();
                            for (int i = 0; i < overCount; i++) {
                                t = overList.get(i).getCenter();
                                curOverCount = overlapCounts.get(t);
                                if (curOverCount == null) {
                                    curOverCount = 1;
                                } else {
                                    curOverCount++;
                                }

                                overlapCounts.put(t, curOverCount);
                            }

                            overlapCounts.put(toAdd.getCenter(), overCount);
                        }
                    }
                }
            }
        }

        return toAdd;
    }

    @Override
    public void initialize(TileLibrary tiles, DecorationIndex decorators,
                           MapRegistry mapLib, CharacterRegistry charLib, EffectRegistry effectLib,
                           LevelCatalog levels, MapGen world, GameSettings settings) {

        super.initialize(tiles, decorators, mapLib, charLib, effectLib, levels, world, settings);
        // The tally is cleared after the base setup so overlap counts from an earlier run cannot
        // reject new rooms.
        overlapCounts.clear();
    }

    @Override
    public boolean tryPlace(final WorldRandom rand, final TileLibrary tiles,
                            final DecorationIndex decorators,
                            final BiomeDefinition bDef) {

        // A dirty region is reported as done without changes. Every path here returns true, so the
        // caller never needs to call again.
        if (world.getRegion().isDirty()) {
            return true;
        }

        List<Line> connections;
        Room room;
        int size;
        List<Room> rooms;

        roomCount = pickRoomCount(rand);

        for (int i = 0; i < roomCount; i++) {
            room = pickRoom(rand);
            if (room != null) {
                world.addFeature(room);
            }
        }

        // paint the tiles of every room
        rooms = world.getFeatures();

        for (int i = 0; i < rooms.size(); i++) {
            room = rooms.get(i);
            paintRoom(rand, tiles, room);
        }

        connections = collectRoomLinks();

        world.addSegments(connections);
        boolean spawnable = bDef.isSpawnable();

        // Each link's endpoints are matched to their nearest rooms. The world's connection
        // strategy turns the line into the path that connectRooms carves, and the biome's
        // spawnable flag is passed along.
        for (int i = 0; i < connections.size(); i++) {
            Line con = connections.get(i);
            Room r0 = StructureUtils.findNearest(con.getStart(), rooms);
            Room r1 = StructureUtils.findNearest(con.getEnd(), rooms);

            if (r0 == null || r1 == null) {
                Log2.errorWith("**** FAILED TO FIND START OR END ROOM - CAN'T CONNECT ROOM TO ROOM", this);
            }

            super.connectRooms(rand, tiles, decorators, r0, r1, world.getConnectType().getStrategy().connect(rand, con), spawnable);
        }

        return true;
    }

    @Override
    public void storeParams(final Map<CellularRoomOption, String> params) {

        // Each option falls back to its enum default when it is missing from params.
        minRoomSize = Integer.parseInt(ConfigLookup.getValueOrDefault(CellularRoomOption.MIN_ROOM_SIZE, params));
        maxRoomSize = Integer.parseInt(ConfigLookup.getValueOrDefault(CellularRoomOption.MAX_ROOM_SIZE, params));

        String conDensStr = ConfigLookup.getValueOrDefault(CellularRoomOption.CONNECTION_DENSITY, params);
        String roomDensStr = ConfigLookup.getValueOrDefault(CellularRoomOption.ROOM_DENSITY, params);

        connectionDensity = Double.parseDouble(conDensStr);
        roomDensity = Double.parseDouble(roomDensStr);
        allowRoomOverlap = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(CellularRoomOption.IS_ALLOW_ROOM_OVERLAP, params));
        // This value is read straight from params rather than through ConfigLookup. A missing or
        // unparsable value gives -1, which disables the cap.
        maxOverlaps = ParseUtil.parseIntOrDefault(params.get(CellularRoomOption.MAX_OVERLAPS), -1);

        // The sizes are swapped so that min never exceeds max before pickRoomCount uses them.
        if (minRoomSize > maxRoomSize) {
            int tRooms = minRoomSize;
            minRoomSize = maxRoomSize;
            maxRoomSize = tRooms;
        }
    }
}

/*
 * Lays out a prison-style map in three passes run by successive tryPlace calls: a hall cross
 * through the region's center with one to four arms, then rows of cell rooms on both sides of each
 * arm, with an optional center room and end rooms. chooseSizes rolls hall and cell sizes, picks
 * arms, shrinks sizes to the region radius through computeRequiredRadius and counts the cells per
 * arm. fillHalls writes floor and optional wall tiles and records the central footprint in minX,
 * minY, maxX and maxY. fillRooms places cell rooms, drops or merges some at random, writes one
 * entrance floor tile for each room, and adds line segments from the center room to every other
 * room. All passes share the sized fields, each needs the ones before it, and the stage field
 * keeps that order.
 */
package app.worldgen.prison;

import app.biome.gen.BiomeDefinition;
import app.config.GameSettings;
import app.creature.CharacterRegistry;
import app.decorator.DecorationIndex;
import app.effects.EffectRegistry;
import app.generate.base.BaseMapGenerator;
import app.geometry.Tile;
import app.graph.geometry.Line;
import app.level.map.LevelCatalog;
import app.map.gen.MapGen;
import app.state.WorldRandom;
import app.tileset.TileLibrary;
import app.tileset.TileDefinition;
import app.util.log.Log2;
import app.util.log.LogLevel;
import app.util2.ParseUtil;
import app.world.config.MapRegistry;
import world.dungeon.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PrisonStructure extends BaseMapGenerator<HallCellOption> {
    /**
     * Which pass the next tryPlace call runs; initialize resets it to FIND_SIZES, and chooseSizes
     * and fillHalls each advance it one step.
     */
    private Stage stage;
    /**
     * hallSize is the hall band's thickness in tiles; cellWidth and cellHeight are one cell slot's
     * size before merging. chooseSizes rolls them and fitToRadius may shrink them, never below 1.
     */
    private int hallSize;
    private int cellWidth;
    private int cellHeight;
    /**
     * Arms chosen in chooseSizes: north runs toward larger y, south toward smaller y, east toward
     * larger x and west toward smaller x.
     */
    private boolean generateNorth;
    private boolean generateSouth;
    private boolean generateEast;
    private boolean generateWest;
    /**
     * Number of arms chosen; above 1 it makes cell rooms use NO_BIOME_CONNECTION when their arm
     * builds an end room, even with no center room.
     */
    private int exitCount;
    /**
     * centerBase sizes are the whole central footprint and center sizes the floor carved inside
     * it; both are set only when generateCenterRoom is on.
     */
    private int centerBaseWidth;
    private int centerBaseHeight;
    private int centerWidth;
    private int centerHeight;
    /**
     * endRoom sizes are for the end rooms of east and west arms, altEndRoom sizes for north and
     * south arms; set only when generateEndRooms is on.
     */
    private int endRoomWidth;
    private int endRoomHeight;
    private int altEndRoomWidth;
    private int altEndRoomHeight;
    /**
     * Cell slots per side of each east/west arm and each north/south arm; computed last in
     * chooseSizes.
     */
    private int horizontalCellCount;
    private int verticalCellCount;
    /**
     * Inclusive bounds of the central footprint, either the center room's base or the hall square;
     * fillHalls sets them and fillRooms anchors every arm's slots on them.
     */
    private long minY;
    private long minX;
    private long maxY;
    private long maxX;
    /**
     * Corner flags shared by the horizontal and vertical room passes: firstRow is the east arm's
     * upper slot next to the center, lastRow the west arm's upper one, firstColumn the east arm's
     * lower one, lastColumn the west arm's lower one. With no center room the matching north or
     * south slot has the same origin, so whichever pass builds there first blocks the other.
     */
    private boolean firstRowBridged;
    private boolean lastRowBridged;
    private boolean firstColumnBridged;
    private boolean lastColumnBridged;
    /**
     * Size ranges, chances and fill ratios stored by storeParams; every min/max pair is already
     * ordered there.
     */
    private int hallMinSize;
    private int hallMaxSize;
    private int cellMinWidth;
    private int cellMinHeight;
    private int cellMaxWidth;
    private int cellMaxHeight;
    private boolean generateCenterRoom;
    private boolean generateEndRooms;
    private float dropRoomsChance;
    private boolean endRoomsDroppable;
    private float mergeRoomsChance;
    private float northChance;
    private float southChance;
    private float eastChance;
    private float westChance;
    private float centerMaxFillRatio;
    private float centerMinFillRatio;
    private float endMaxFillRatio;
    private float endMinFillRatio;

    public PrisonStructure() {
        super("Prison2", HallCellOption.class);
    }

    /**
     * Counts how many slots fit along an east or west arm inside radius. It takes the x reach,
     * sqrt(radius squared minus buffer squared) + 1 truncated, removes half the central footprint,
     * one tile, any end room plus its wall and one more tile, then divides by the slot pitch
     * cellWidth + 1. Example: hallSize 3, cellWidth 4, cellHeight 3, radius 20, no center or end
     * rooms: buffer 3 + 2 + 2 = 7, sqrt(400 − 49) + 1 = 19.7 → 19, then 19 − 2 − 1 = 16, minus 1
     * is 15, and 15 / 5 = 3 slots.
     */
    private int countHorizontalCells(long radius) {
        long minDist = (hallSize + 1) / 2;
        long horizontalBuffer = cellHeight + 2 + minDist;
        double maxDistSquare = radius * radius;
        double horizontalBufferSquare = horizontalBuffer * horizontalBuffer;
        // When the buffer exceeds radius, sqrt returns NaN and the cast to long yields 0, so the
        // count goes negative and the final integer division truncates toward zero.
        long numCells = (long) (1 + Math.sqrt(maxDistSquare - horizontalBufferSquare));
        long finalCells = (generateCenterRoom ? centerBaseWidth : hallSize) + 1;
        numCells = numCells - finalCells / 2 - 1;
        if (generateEndRooms) {
            numCells -= endRoomWidth + 1;
        }
        numCells -= 1;
        return (int) (numCells / (cellWidth + 1));
    }

    /**
     * Same calculation as countHorizontalCells for north and south arms: the buffer uses
     * cellWidth, the footprint uses centerBaseHeight, an end room removes altEndRoomHeight + 1,
     * and the pitch is cellHeight + 1.
     */
    private int countVerticalCells(long radius) {
        long minDist = (hallSize + 1) / 2;
        long verticalBuffer = cellWidth + 2 + minDist;
        double maxDistSquare = radius * radius;
        double verticalBufferSquare = verticalBuffer * verticalBuffer;
        long numCells = (long) (1 + Math.sqrt(maxDistSquare - verticalBufferSquare));
        long finalCells = (generateCenterRoom ? centerBaseHeight : hallSize) + 1;
        numCells = numCells - finalCells / 2 - 1;
        if (generateEndRooms) {
            numCells -= altEndRoomHeight + 1;
        }
        numCells -= 1;
        return (int) (numCells / (cellHeight + 1));
    }

    /**
     * Second pass: writes floor over the central area, then along each chosen arm, and when
     * addBorder is set a wall ring around the footprint. Floors go through setTile and every wall
     * through setTileIfEmpty, and walls are written after the floors they border.
     */
    private void fillHalls(WorldRandom worldRandom, TileLibrary tileLibrary, boolean addBorder) {
        // Splits hallSize so a band centered on c spans c − even to c + even + odd − 1: size 3
        // gives c − 1..c + 1, size 4 gives c − 2..c + 1.
        int hallSizeEven = hallSize / 2;
        int hallSizeOdd = hallSize % 2;
        Tile center = world.getRegion().getPos();
        long centerX = center.getX();
        long centerY = center.getY();

        long minHallY;
        long maxHallY;
        long minHallX;
        long maxHallX;

        // With a center room, the min and max fields take the full base footprint while the hall
        // bounds take the smaller carved area; arms run up to the carved area, and with walls on
        // the rest of the base is filled below.
        if (generateCenterRoom) {
            int baseWidthEven = centerBaseWidth / 2;
            int baseWidthOdd = centerBaseWidth % 2;
            int baseHeightEven = centerBaseHeight / 2;
            int baseHeightOdd = centerBaseHeight % 2;
            minY = centerY - baseHeightEven;
            minX = centerX - baseWidthEven;
            maxY = centerY + baseHeightEven + baseHeightOdd - 1;
            maxX = centerX + baseWidthEven + baseWidthOdd - 1;

            int centerWidthEven = centerWidth / 2;
            int centerWidthOdd = centerWidth % 2;
            int centerHeightEven = centerHeight / 2;
            int centerHeightOdd = centerHeight % 2;

            minHallY = centerY - centerHeightEven;
            minHallX = centerX - centerWidthEven;
            maxHallY = centerY + centerHeightEven + centerHeightOdd - 1;
            maxHallX = centerX + centerWidthEven + centerWidthOdd - 1;
            for (long x = minHallX; x <= maxHallX; x++) {
                for (long y = minHallY; y <= maxHallY; y++) {
                    TileDefinition entranceTile = world.resolveFloorTile(worldRandom, tileLibrary);
                    world.setTile(x, y, entranceTile.getCode());
                }
            }
            // The center room is anchored at the carved area's smallest x and y and is added
            // before any cell room, which fillRooms depends on when it reads feature 0 as the
            // center.
            Tile zero = Tile.of(minHallX, minHallY);
            Room feature = new Room(
                    zero,
                    center,
                    centerWidth,
                    centerHeight,
                    null,
                    true,
                    Room.BiomeConnection.POSSIBLE_BIOME_CONNECTION
            );
            world.addFeature(feature);
            zero.release();
        } else {
            // Without a center room the footprint is just the hall square where the arms cross, so
            // the footprint and hall bounds coincide.
            minHallY = minY = centerY - hallSizeEven;
            minHallX = minX = centerX - hallSizeEven;
            maxHallY = maxY = centerY + hallSizeEven + hallSizeOdd - 1;
            maxHallX = maxX = centerX + hallSizeEven + hallSizeOdd - 1;
            for (long x = minHallX; x <= maxHallX; x++) {
                for (long y = minHallY; y <= maxHallY; y++) {
                    TileDefinition entranceTile = world.resolveFloorTile(worldRandom, tileLibrary);
                    world.setTile(x, y, entranceTile.getCode());
                }
            }
            // With no arm chosen, the hall square is registered as the only room.
            if (! generateEast && ! generateWest && ! generateNorth && ! generateSouth) {
                Tile center1 = Tile.of(minX, minY);
                Room feature = new Room(
                        center1,
                        center,
                        hallSize,
                        hallSize,
                        null,
                        true,
                        Room.BiomeConnection.POSSIBLE_BIOME_CONNECTION
                );
                world.addFeature(feature);
                center1.release();
            }
        }

        long startX;
        long endX;

        // West and south arms start count × (cell + 1) tiles beyond the footprint's low edge and
        // stop just before the hall floor; east and north arms mirror this. The last argument
        // tells the edge builder which end gets the cap wall.
        if (generateWest) {
            startX = minX - (horizontalCellCount) * (cellWidth + 1);
            endX = minHallX - 1;
            buildHorizontalEdge(startX, endX, tileLibrary, worldRandom, hallSizeEven, hallSizeOdd, addBorder, false);
        }

        if (generateEast) {
            startX = maxHallX + 1;
            endX = maxX + (horizontalCellCount) * (cellWidth + 1);
            buildHorizontalEdge(startX, endX, tileLibrary, worldRandom, hallSizeEven, hallSizeOdd, addBorder, true);
        }

        long startY;
        long endY;

        if (generateNorth) {
            startY = maxHallY + 1;
            endY = maxY + (verticalCellCount) * (cellHeight + 1);
            buildVerticalEdge(startY, endY, tileLibrary, worldRandom, hallSizeEven, hallSizeOdd, addBorder, true);
        }

        if (generateSouth) {
            startY = minY - (verticalCellCount) * (cellHeight + 1);
            endY = minHallY - 1;
            buildVerticalEdge(startY, endY, tileLibrary, worldRandom, hallSizeEven, hallSizeOdd, addBorder, false);
        }

        // The ring sits one tile outside the footprint; both loops run from min − 1 to max + 1, so
        // the four corners are covered.
        if (addBorder) {
            for (long x = minX - 1; x <= maxX + 1; x++) {
                TileDefinition borderTop = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(x, minY - 1, borderTop.getCode());
                TileDefinition borderBottom = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(x, maxY + 1, borderBottom.getCode());
            }
            for (long y = minY - 1; y <= maxY + 1; y++) {
                TileDefinition borderLeft = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(minX - 1, y, borderLeft.getCode());
                TileDefinition borderRight = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(maxX + 1, y, borderRight.getCode());
            }
            // The rest of the center footprint around the carved room gets the same resolveWallTile
            // tiles as the walls.
            if (generateCenterRoom) {
                for (long x = minX; x <= maxX; x++) {
                    for (long y = minY; y <= maxY; y++) {
                        TileDefinition entranceTile = world.resolveWallTile(worldRandom, tileLibrary);
                        world.setTileIfEmpty(x, y, entranceTile.getCode());
                    }
                }
            }
        }
        // The next tryPlace call now places the rooms.
        stage = Stage.FILL_ROOMS;
    }

    /**
     * Writes one east or west arm: for each x from startX to endX inclusive, hallSize floor tiles
     * in the band around the region's center y, and with addBorder one wall just above and one
     * just below the band. It then caps the far end with a wall column spanning both wall rows, at
     * endX + 1 for east and startX − 1 for west.
     */
    private void buildHorizontalEdge(long startX, long endX, TileLibrary tileLibrary, WorldRandom worldRandom, int hallSizeEven, int hallSizeOdd, boolean addBorder, boolean buildEastRooms) {
        long center = world.getRegion().getPos().getY();
        long negHalfSize = center - hallSizeEven;
        long posHalfSize = center + hallSizeEven + hallSizeOdd - 1;
        long sideX;
        long cornerTop1 = negHalfSize - 1;
        long cornerBottom1 = posHalfSize + 1;
        for (long x = startX; x <= endX; x++) {
            // y runs from −even to even + odd − 1, the same rows as the center hall band, so the
            // arm lines up with the hall square.
            for (int y = -hallSizeEven; y < hallSizeEven + hallSizeOdd; y++) {
                TileDefinition hallTile = world.resolveFloorTile(worldRandom, tileLibrary);
                world.setTile(x, center + y, hallTile.getCode());
            }
            if (addBorder) {
                TileDefinition cornerBottom = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(x, cornerBottom1, cornerBottom.getCode());//wall
                TileDefinition cornerTop = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(x, cornerTop1, cornerTop.getCode());//wall
            }
        }
        if (addBorder) {
            sideX = buildEastRooms ? endX + 1 : startX - 1;
            for (long y = cornerTop1; y <= cornerBottom1; y++) {
                TileDefinition sideWallTop = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(sideX, y, sideWallTop.getCode());//wall
            }
        }
    }

    /**
     * Builds the cell rooms of one east or west arm: first the row above the hall band (origin row
     * endY), then the row below (origin row startY), then an optional end room beyond the arm's
     * outer end. Each slot is cellWidth wide with one wall column after it; a slot may be skipped
     * as a claimed corner, dropped at random, or merged forward into a wider room. Every room is
     * added as a feature, filled by fillRoomPattern and given one entrance floor tile.
     */
    private void placeHorizontalRooms(long startX, TileLibrary tileLibrary, WorldRandom worldRandom, int hallSizeEven, int hallSizeOdd, boolean buildEastRooms) {
        Random random = worldRandom.getMapRandom();
        // A chance of 0 turns the option off, and the short-circuit then skips its nextFloat call,
        // so disabled options take no draws from the map random.
        boolean dropRooms = 0 < dropRoomsChance;
        boolean mergeRooms = 0 < mergeRoomsChance;
        Tile center = world.getRegion().getPos();
        long centerY = center.getY();
        // The lower row's origin is cellHeight + 1 rows below the band's lowest row, leaving one
        // wall row between. Example centerY 0, hallSize 3, cellHeight 3: band −1..1, startY = 0 −
        // 1 − 1 − 3 = −5, and the upper origin endY = 0 + 1 + 1 + 1 = 3.
        long startY = centerY - hallSizeEven - 1 - cellHeight;
        long endY = centerY + hallSizeEven + hallSizeOdd + 1;
        int rawRoomWidth = cellWidth;
        int roomWidth = rawRoomWidth;
        boolean buildEndRoom = generateEndRooms;
        // The end room can be dropped as a whole only when end rooms are droppable and drops are
        // on; the roll costs one draw before any slot is rolled.
        if (buildEndRoom && dropRooms && endRoomsDroppable) {
            float roll = random.nextFloat();
            if (roll < dropRoomsChance) {
                buildEndRoom = false;
            }
        }
        Room.BiomeConnection endRoomConnection;
        // Cell rooms get NO_BIOME_CONNECTION when this arm builds an end room and there is a
        // center room or more than one arm; otherwise they get POSSIBLE_BIOME_CONNECTION, which
        // the end room itself always gets.
        if (buildEndRoom &&
                (generateCenterRoom ||
                        (! generateCenterRoom &&
                                1 < exitCount)
                )) {
            endRoomConnection = Room.BiomeConnection.NO_BIOME_CONNECTION;
        } else {
            endRoomConnection = Room.BiomeConnection.POSSIBLE_BIOME_CONNECTION;
        }

        // roomStartX is the start of the room being merged, Long.MIN_VALUE while no merge is pending
        long roomStartX = Long.MIN_VALUE;
        long roomX = startX;
        // Every iteration advances roomX by one pitch, rawRoomWidth + 1, whether the slot is
        // skipped, merged or built, so slot i always starts at startX + i × pitch.
        for (int i = 0; i < horizontalCellCount; i++) {

            // Slot 0 of the east arm and the last slot of the west arm touch the central
            // footprint; without a center room they are left empty when their corner flag shows
            // the corner already has a room.
            if (! generateCenterRoom &&
                    ((buildEastRooms && i == 0 && firstRowBridged) ||
                            (! buildEastRooms && i == horizontalCellCount - 1 && lastRowBridged))) {
                roomX += rawRoomWidth + 1;
                continue;
            }

            // Drops are only rolled while no merge is pending, so a merge in progress always ends
            // in a room.
            if (roomStartX == Long.MIN_VALUE &&
                    dropRooms &&
                    random.nextFloat() < dropRoomsChance) {
                roomX += rawRoomWidth + 1;
                continue;
            }

            // Reaching here means this corner slot will be covered by a room, built now or as part
            // of a merge, so the flag is set before the merge roll.
            if (buildEastRooms && i == 0) {
                firstRowBridged = true;
            }

            if (! buildEastRooms && i == horizontalCellCount - 1) {
                lastRowBridged = true;
            }

            // On the east arm any slot but the last may merge forward; on the west arm only the
            // second-to-last slot may, into the corner slot, and only while that corner is
            // unclaimed. The last slot never merges, so a pending merge is always closed before
            // the loop ends.
            Room postHallRoom;
            if (mergeRooms &&
                    i < horizontalCellCount - 1 &&
                    (
                      buildEastRooms ||
                      (i == horizontalCellCount - 2 && !lastRowBridged)
                    )
            ) {
                float roll = random.nextFloat();
                if (roll < mergeRoomsChance) {
                    if (roomStartX == Long.MIN_VALUE) {
                        roomStartX = roomX;
                    }
                    // A merged room spans its slots plus the wall columns between them: with
                    // cellWidth 4, two slots give 4 + 5 = 9 and three give 14.
                    roomWidth += rawRoomWidth + 1;
                    roomX += rawRoomWidth + 1;
                    continue;
                }
            }
            // With no merge pending the room is a single cell at this slot; otherwise it starts at
            // the first merged slot with the grown width, and the merge state is reset for the
            // next room.
            if (roomStartX == Long.MIN_VALUE) {
                Tile zero = Tile.of(roomX, endY);
                postHallRoom = new Room(
                        zero,
                        center,
                        cellWidth,
                        cellHeight,
                        null,
                        true,
                        endRoomConnection
                );
                zero.release();
            } else {
                Tile zero = Tile.of(roomStartX, endY);
                postHallRoom = new Room(
                        zero,
                        center,
                        roomWidth,
                        cellHeight,
                        null,
                        true,
                        endRoomConnection
                );
                zero.release();
                roomWidth = rawRoomWidth;
                roomStartX = Long.MIN_VALUE;
            }
            world.addFeature(postHallRoom);
            fillRoomPattern(worldRandom, tileLibrary, postHallRoom);
            // The entrance column is drawn with nextInt, which requires the span getLeft() −
            // getRight() to be positive.
            int numEdgeTiles = postHallRoom.getLeft() - postHallRoom.getRight();
            long tempEntranceX = postHallRoom.getRight() + random.nextInt(numEdgeTiles);
            // The entrance tile is written after fillRoomPattern, so in this method it is the last
            // write to that tile.
            TileDefinition entranceTile = world.resolveFloorTile(worldRandom, tileLibrary);
            world.setTile(tempEntranceX, postHallRoom.getBottom() - 1, entranceTile.getCode());
            roomX += rawRoomWidth + 1;
        }

        // The lower row repeats the same slot walk from startX with a fresh merge state, using the
        // firstColumn and lastColumn corner flags in place of the row flags.
        roomWidth = rawRoomWidth;
        roomX = startX;
        roomStartX = Long.MIN_VALUE;
        for (int i = 0; i < horizontalCellCount; i++) {
            if (! generateCenterRoom &&
                    ((buildEastRooms && i == 0 && firstColumnBridged) ||
                            (! buildEastRooms && i == horizontalCellCount - 1 && lastColumnBridged))) {
                roomX += rawRoomWidth + 1;
                continue;
            }

            if (roomStartX == Long.MIN_VALUE &&
                    dropRooms &&
                    random.nextFloat() < dropRoomsChance) {
                roomX += rawRoomWidth + 1;
                continue;
            }

            if (buildEastRooms && i == 0) {
                firstColumnBridged = true;
            }

            if (! buildEastRooms && i == horizontalCellCount - 1) {
                lastColumnBridged = true;
            }

            Room preHallRoom;
            if (mergeRooms &&
                    i < horizontalCellCount - 1 &&
                    (buildEastRooms ||
                            (i == horizontalCellCount - 2 && !lastColumnBridged))) {
                float roll = random.nextFloat();
                if (roll < mergeRoomsChance) {
                    if (roomStartX == Long.MIN_VALUE) {
                        roomStartX = roomX;
                    }
                    roomWidth += rawRoomWidth + 1;
                    roomX += rawRoomWidth + 1;
                    continue;
                }
            }
            if (roomStartX == Long.MIN_VALUE) {
                Tile zero = Tile.of(roomX, startY);
                preHallRoom = new Room(
                        zero,
                        center,
                        cellWidth,
                        cellHeight,
                        null,
                        true,
                        endRoomConnection
                );
                zero.release();
            } else {
                Tile zero = Tile.of(roomStartX, startY);
                preHallRoom = new Room(
                        zero,
                        center,
                        roomWidth,
                        cellHeight,
                        null,
                        true,
                        endRoomConnection
                );
                zero.release();
                roomWidth = rawRoomWidth;
                roomStartX = Long.MIN_VALUE;
            }
            world.addFeature(preHallRoom);
            fillRoomPattern(worldRandom, tileLibrary, preHallRoom);
            int numEdgeTiles = preHallRoom.getLeft() - preHallRoom.getRight();
            long tempEntranceX = preHallRoom.getRight() + random.nextInt(numEdgeTiles);
            TileDefinition entranceTile = world.resolveFloorTile(worldRandom, tileLibrary);
            world.setTile(tempEntranceX, preHallRoom.getTop(), entranceTile.getCode());
            roomX += rawRoomWidth + 1;
        }

        // After the slot loops roomX sits one pitch past the last slot, startX + count ×
        // (cellWidth + 1), so the east end room starts there; the west one ends with a wall column
        // before startX. Both are shifted down by endRoomHeight / 2 to center them on centerY.
        if (buildEndRoom) {
            Tile zero;
            if (buildEastRooms) {
                zero = Tile.of(roomX, centerY - endRoomHeight / 2);
            } else {
                zero = Tile.of(startX - endRoomWidth - 1, centerY - endRoomHeight / 2);
            }
            Room sideHall = new Room(
                    zero,
                    center,
                    endRoomWidth,
                    endRoomHeight,
                    null,
                    true,
                    Room.BiomeConnection.POSSIBLE_BIOME_CONNECTION
            );
            zero.release();
            world.addFeature(sideHall);
            fillRoomPattern(worldRandom, tileLibrary, sideHall);
            // The entrance row is drawn from the hall band's rows: −even + nextInt(2 × even + odd)
            // covers exactly hallSize rows, giving offsets −1..1 for hallSize 3 and only 0 for
            // hallSize 1.
            long tempEntranceY = centerY + (
                    -hallSizeEven + random.nextInt(hallSizeEven * 2 + hallSizeOdd)
            );
            TileDefinition entranceTile = world.resolveFloorTile(worldRandom, tileLibrary);
            world.setTile(
                    buildEastRooms ? sideHall.getRight() - 1 : sideHall.getLeft(),
                    tempEntranceY,
                    entranceTile.getCode()
            );
        }
    }

    /**
     * Third pass: clears the four corner flags, then fills the west, east, north and south arms in
     * that order, so the horizontal passes claim shared corners before the vertical ones check
     * them. With a center room it then adds a line segment from the center room to each other
     * room, and if no room exists at all it adds the hall square as one.
     */
    private void fillRooms(WorldRandom worldRandom, TileLibrary tileLibrary) {
        int hallSizeEven = hallSize / 2;
        int hallSizeOdd = hallSize % 2;

        // Only read when there is no center room, but they must start false for every layout.
        firstRowBridged = false;
        lastRowBridged = false;
        firstColumnBridged = false;
        lastColumnBridged = false;

        if (generateWest) {
            // West slots begin count pitches left of minX, so their pitches end exactly at minX;
            // east slots begin at maxX + 2, past the ring column at maxX + 1.
            placeHorizontalRooms(minX - (horizontalCellCount) * (cellWidth + 1), tileLibrary, worldRandom, hallSizeEven, hallSizeOdd, false);
        }

        if (generateEast) {
            placeHorizontalRooms(maxX + 2, tileLibrary, worldRandom, hallSizeEven, hallSizeOdd, true);
        }

        long startY;

        if (generateNorth) {
            startY = maxY + 2;
            placeVerticalRooms(startY, tileLibrary, worldRandom, hallSizeEven, hallSizeOdd, true);
        }

        if (generateSouth) {
            startY = minY - (verticalCellCount) * (cellHeight + 1);
            placeVerticalRooms(startY, tileLibrary, worldRandom, hallSizeEven, hallSizeOdd, false);
        }

        // Feature 0 is the center room because fillHalls adds it before any other room; each line
        // runs from its center to another room's center, and both Tile centers are released once
        // the lines are built.
        if (generateCenterRoom) {
            List<Room> rooms = world.getFeatures();
            Room centerRoom = rooms.get(0);
            List<Line> lines = new ArrayList<>();
            Tile center = centerRoom.getCenter();
            for (int i = 1; i < rooms.size(); i++) {
                Room nextRoom = rooms.get(i);
                Tile nextRoomCenter = nextRoom.getCenter();
                lines.add(Line.between(center, nextRoomCenter));
                nextRoomCenter.release();
            }
            center.release();
            world.addSegments(lines);
        }
        // When no room was placed, for example every slot dropped with no end or center room, the
        // hall square at (minX, minY) becomes the only room, so the layout always ends with at
        // least one feature.
        if (world.getFeatures().isEmpty()) {
            Tile center = Tile.of(minX, minY);
            Room nothing = new Room(
                    center,
                    world.getRegion().getPos(),
                    hallSize,
                    hallSize,
                    null,
                    true,
                    Room.BiomeConnection.POSSIBLE_BIOME_CONNECTION
            );
            world.addFeature(nothing);
            center.release();
        }
    }

    /**
     * Same as buildHorizontalEdge for a north or south arm: hallSize floor columns around the
     * region's center x for each y from startY to endY, side walls one column outside, and a cap
     * row at endY + 1 for north or startY − 1 for south spanning both wall columns.
     */
    private void buildVerticalEdge(long startY, long endY, TileLibrary tileLibrary, WorldRandom worldRandom, int hallSizeEven, int hallSizeOdd, boolean addBorder, boolean buildNorth) {
        long center = world.getRegion().getPos().getX();
        long negHalfSize = center - hallSizeEven;
        long posHalfSize = center + hallSizeEven + hallSizeOdd - 1;

        long sideY;
        long cornerLeft1 = negHalfSize - 1;
        long cornerRight1 = posHalfSize + 1;
        for (long y = startY; y <= endY; y++) {
            for (int x = -hallSizeEven; x < hallSizeEven + hallSizeOdd; x++) {
                TileDefinition tile = world.resolveFloorTile(worldRandom, tileLibrary);
                world.setTile(center + x, y, tile.getCode());
            }

            if (addBorder) {
                TileDefinition cornerLeft = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(cornerLeft1, y, cornerLeft.getCode());
                TileDefinition cornerRight = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(cornerRight1, y, cornerRight.getCode());
            }
        }
        if (addBorder) {
            sideY = buildNorth ? endY + 1 : startY - 1;
            for (long x = cornerLeft1; x <= cornerRight1; x++) {
                TileDefinition sideTileLeft = world.resolveWallTile(worldRandom, tileLibrary);
                world.setTileIfEmpty(x, sideY, sideTileLeft.getCode());
            }
        }
    }

    /**
     * Same as placeHorizontalRooms for a north or south arm: the first loop builds the column left
     * of the hall (origin column startX), the second the column right of it (origin column endX),
     * then the optional end room, sized altEndRoomWidth × altEndRoomHeight and centered on
     * centerX. Merged slots stack vertically, each adding cellHeight + 1 to the height.
     */
    private void placeVerticalRooms(long startY, TileLibrary tileLibrary, WorldRandom worldRandom, int hallSizeEven, int hallSizeOdd, boolean buildNorthRooms) {
        Random random = worldRandom.getMapRandom();
        boolean dropRooms = 0 < dropRoomsChance;
        boolean mergeRooms = 0 < mergeRoomsChance;
        Tile center = world.getRegion().getPos();
        long centerX = center.getX();
        // The left column's origin is cellWidth + 1 columns left of the band's lowest column, and
        // endX is one column past the band's right wall, matching the row origins of the
        // horizontal pass.
        long startX = centerX - hallSizeEven - 1 - cellWidth;
        long endX = centerX + hallSizeEven + hallSizeOdd + 1;

        int rawRoomHeight = cellHeight;
        int roomHeight = rawRoomHeight;

        boolean buildEndRoom = generateEndRooms;
        if (buildEndRoom && dropRooms && endRoomsDroppable) {
            float roll = random.nextFloat();
            if (roll < dropRoomsChance) {
                buildEndRoom = false;
            }
        }

        Room.BiomeConnection endRoomConnection;
        if (buildEndRoom &&
                (generateCenterRoom ||
                        (! generateCenterRoom &&
                                1 < exitCount)
                )) {
            endRoomConnection = Room.BiomeConnection.NO_BIOME_CONNECTION;
        } else {
            endRoomConnection = Room.BiomeConnection.POSSIBLE_BIOME_CONNECTION;
        }
        // roomStartY is the start of the room being merged, Long.MIN_VALUE while no merge is pending
        long roomStartY = Long.MIN_VALUE;
        long roomY = startY;
        for (int i = 0; i < verticalCellCount; i++) {

            // Corner slots are slot 0 going north and the last slot going south. The left column
            // checks and sets lastRowBridged and lastColumnBridged, the right column
            // firstRowBridged and firstColumnBridged, the same flags the horizontal pass used for
            // those corners.
            if (! generateCenterRoom &&
                    ((buildNorthRooms && i == 0 && lastRowBridged) ||
                            (! buildNorthRooms && i == verticalCellCount - 1 && lastColumnBridged))) {
                roomY += rawRoomHeight + 1;
                continue;
            }

            if (roomStartY == Long.MIN_VALUE &&
                    dropRooms &&
                    random.nextFloat() < dropRoomsChance) {
                roomY += rawRoomHeight + 1;
                continue;
            }

            if (buildNorthRooms && i == 0) {
                lastRowBridged = true;
            }

            if (! buildNorthRooms && i == verticalCellCount - 1) {
                lastColumnBridged = true;
            }

            Room postHallRoom;
            // As in the horizontal pass, only the south arm limits merging to the slot before its
            // corner, and only while that corner is unclaimed.
            if (mergeRooms &&
                    i < verticalCellCount - 1 &&
                    (buildNorthRooms ||
                            (i == verticalCellCount - 2 && !lastColumnBridged))) {
                float roll = random.nextFloat();
                if (roll < mergeRoomsChance) {
                    if (roomStartY == Long.MIN_VALUE) {
                        roomStartY = roomY;
                    }
                    roomHeight += rawRoomHeight + 1;
                    roomY += rawRoomHeight + 1;
                    continue;
                }
            }
            if (roomStartY == Long.MIN_VALUE) {
                Tile zero = Tile.of(startX, roomY);
                postHallRoom = new Room(
                        zero,
                        center,
                        cellWidth,
                        cellHeight,
                        null,
                        true,
                        endRoomConnection
                );
                zero.release();
            } else {
                Tile zero = Tile.of(startX, roomStartY);
                postHallRoom = new Room(
                        zero,
                        center,
                        cellWidth,
                        roomHeight,
                        null,
                        true,
                        endRoomConnection
                );
                zero.release();
                roomHeight = rawRoomHeight;
                roomStartY = Long.MIN_VALUE;
            }
            world.addFeature(postHallRoom);
            fillRoomPattern(worldRandom, tileLibrary, postHallRoom);
            int numEdgeTiles = postHallRoom.getTop() - postHallRoom.getBottom();
            long tempEntranceY = postHallRoom.getBottom() + random.nextInt(numEdgeTiles);
            TileDefinition entranceTile = world.resolveFloorTile(worldRandom, tileLibrary);
            world.setTile(postHallRoom.getLeft(), tempEntranceY, entranceTile.getCode());
            roomY += rawRoomHeight + 1;
        }

        roomHeight = rawRoomHeight;
        roomY = startY;
        roomStartY = Long.MIN_VALUE;
        for (int i = 0; i < verticalCellCount; i++) {
            if (! generateCenterRoom &&
                    ((buildNorthRooms && i == 0 && firstRowBridged) ||
                            (! buildNorthRooms && i == verticalCellCount - 1 && firstColumnBridged))) {
                roomY += rawRoomHeight + 1;
                continue;
            }

            if (roomStartY == Long.MIN_VALUE &&
                    dropRooms &&
                    random.nextFloat() < dropRoomsChance) {
                roomY += rawRoomHeight + 1;
                continue;
            }

            if (buildNorthRooms && i == 0) {
                firstRowBridged = true;
            }

            if (! buildNorthRooms && i == verticalCellCount - 1) {
                firstColumnBridged = true;
            }

            Room preHallRoom;
            if (mergeRooms &&
                    i < verticalCellCount - 1 &&
                    (buildNorthRooms ||
                            (i == verticalCellCount - 2 && !firstColumnBridged))) {
                float roll = random.nextFloat();
                if (roll < mergeRoomsChance) {
                    if (roomStartY == Long.MIN_VALUE) {
                        roomStartY = roomY;
                    }
                    roomHeight += rawRoomHeight + 1;
                    roomY += rawRoomHeight + 1;
                    continue;
                }
            }
            if (roomStartY == Long.MIN_VALUE) {
                Tile zero = Tile.of(endX, roomY);
                preHallRoom = new Room(
                        zero,
                        center,
                        cellWidth,
                        cellHeight,
                        null,
                        true,
                        endRoomConnection
                );
                zero.release();
            } else {
                Tile zero = Tile.of(endX, roomStartY);
                preHallRoom = new Room(
                        zero,
                        center,
                        cellWidth,
                        roomHeight,
                        null,
                        true,
                        endRoomConnection
                );
                zero.release();
                roomHeight = rawRoomHeight;
                roomStartY = Long.MIN_VALUE;
            }
            world.addFeature(preHallRoom);
            fillRoomPattern(worldRandom, tileLibrary, preHallRoom);
            int numEdgeTiles = preHallRoom.getTop() - preHallRoom.getBottom();
            long tempEntranceY = preHallRoom.getBottom() + random.nextInt(numEdgeTiles);
            TileDefinition feature = world.resolveFloorTile(worldRandom, tileLibrary);
            world.setTile(preHallRoom.getRight() - 1, tempEntranceY, feature.getCode());
            roomY += rawRoomHeight + 1;
        }
        // North end rooms start at roomY, one pitch past the last slot; south ones end with a wall
        // row before startY.
        if (buildEndRoom) {
            Tile zero;
            zero = Tile.of(
                    centerX - altEndRoomWidth / 2,
                    buildNorthRooms ? roomY : startY - altEndRoomHeight - 1
            );
            Room sideHall = new Room(
                    zero,
                    center,
                    altEndRoomWidth,
                    altEndRoomHeight,
                    null,
                    true,
                    Room.BiomeConnection.POSSIBLE_BIOME_CONNECTION
            );
            zero.release();
            world.addFeature(sideHall);
            fillRoomPattern(worldRandom, tileLibrary, sideHall);
            // The entrance column is drawn from the hall band's columns, the same way as the
            // horizontal end room's entrance row.
            long tempEntranceX = centerX + (
                    -hallSizeEven + random.nextInt(hallSizeEven * 2 + hallSizeOdd)
            );
            TileDefinition feature = world.resolveFloorTile(worldRandom, tileLibrary);
            world.setTile(tempEntranceX, buildNorthRooms ? sideHall.getBottom() - 1 : sideHall.getTop(), feature.getCode());
        }
    }

    /**
     * First pass: rolls hall and cell sizes from their ranges, picks arms, shrinks sizes to the
     * region through fitToRadius, then derives center and end room sizes and finally the slot
     * counts, which read all of these, so this order must hold. Every draw comes from
     * worldRandom's map random.
     */
    private void chooseSizes(WorldRandom worldRandom, BiomeDefinition biomeDefinition) {
        Random random = worldRandom.getMapRandom();

        // The bound max − min + 1 makes both ends reachable: a range 3..5 gives 3 + nextInt(3).
        if (hallMinSize != hallMaxSize) {
            hallSize = hallMinSize + random.nextInt(hallMaxSize - hallMinSize + 1);
        } else {
            hallSize = hallMinSize;
        }

        if (cellMinWidth == cellMaxWidth) {
            cellWidth = cellMinWidth;
        }
        // A draw is taken even when min equals max; nextInt(1) returns 0, so the result is still
        // the minimum but the random sequence advances.
        cellWidth = cellMinWidth + random.nextInt(cellMaxWidth - cellMinWidth + 1);

        if (cellMinHeight == cellMaxHeight) {
            cellHeight = cellMinHeight;
        }
        cellHeight = cellMinHeight + random.nextInt(cellMaxHeight - cellMinHeight + 1);

        exitCount = 0;

        // A roll passes when nextFloat is at or below the chance, so a chance of 1 always passes;
        // each chosen arm adds one to exitCount.
        generateNorth = random.nextFloat() <= northChance;
        if (generateNorth) {
            exitCount++;
        }

        generateSouth = random.nextFloat() <= southChance;
        if (generateSouth) {
            exitCount++;
        }

        generateEast = random.nextFloat() <= eastChance;
        if (generateEast) {
            exitCount++;
        }

        // West is forced when no other arm was chosen, so every layout has at least one arm, and
        // the short-circuit then skips the west draw.
        generateWest = exitCount == 0 || random.nextFloat() <= westChance;
        if (generateWest) {
            exitCount++;
        }

        fitToRadius(biomeDefinition);

        if (generateCenterRoom) {
            // Exterior span is hallSize + 2 × cell + 2: hallSize 3 with cellWidth 4 gives 13.
            int wholeExteriorWidth = hallSize + cellWidth * 2 + 1 + 1;
            int wholeExteriorHeight = hallSize + cellHeight * 2 + 1 + 1;
            float variance = centerMaxFillRatio - centerMinFillRatio;
            float widthRatio;
            float heightRatio;
            // Equal min and max ratios skip both draws.
            if (variance == 0.0f) {
                widthRatio = centerMinFillRatio;
                heightRatio = centerMinFillRatio;
            } else {
                widthRatio = centerMinFillRatio + random.nextFloat() * variance;
                heightRatio = centerMinFillRatio + random.nextFloat() * variance;
            }
            // The base footprint is the full exterior span and the carved room a truncated
            // fraction of it, each at least 2: 13 × 0.5 = 6.5 gives a carved width of 6.
            centerBaseWidth = Math.max(2, wholeExteriorWidth);
            centerBaseHeight = Math.max(2, wholeExteriorHeight);
            centerWidth = Math.max(2, (int) (wholeExteriorWidth * widthRatio));
            centerHeight = Math.max(2, (int) (wholeExteriorHeight * heightRatio));
        }

        if (generateEndRooms) {
            int wholeExteriorWidth = hallSize + cellWidth * 2 + 1 + 1;
            int wholeExteriorHeight = hallSize + cellHeight * 2 + 1 + 1;
            float variance = endMaxFillRatio - endMinFillRatio;
            float widthRatio;
            float heightRatio;
            if (variance == 0.0f) {
                widthRatio = endMinFillRatio;
                heightRatio = endMinFillRatio;
            } else {
                widthRatio = endMinFillRatio + random.nextFloat() * variance;
                heightRatio = endMinFillRatio + random.nextFloat() * variance;
            }

            // East and west end rooms take the exterior height but only a fraction of cellWidth as
            // width; north and south ones take the exterior width and a fraction of cellHeight as
            // height. Example cellWidth 4 at ratio 0.5 gives endRoomWidth 2.
            endRoomHeight = Math.max(2, (int) (wholeExteriorHeight * heightRatio));
            altEndRoomWidth = Math.max(2, (int) (wholeExteriorWidth * widthRatio));
            endRoomWidth = Math.max(2, (int) (cellWidth * widthRatio));
            altEndRoomHeight = Math.max(2, (int) (cellHeight * heightRatio));
        }

        // Counts come last because countHorizontalCells and countVerticalCells read the center
        // base and end room sizes; an arm pair with neither side chosen gets 0 slots.
        long radius = world.getRegion().getValue();
        horizontalCellCount = (generateEast || generateWest) ? countHorizontalCells(radius) : 0;
        verticalCellCount = (generateNorth || generateSouth) ? countVerticalCells(radius) : 0;
        stage = Stage.FILL_HALLS;
    }

    /**
     * Scales hall and cell sizes down when the layout at maximum fill ratios would need more than
     * the region radius. All three shrink by the same ratio, truncated and clamped to at least 1:
     * a requirement of 40 with radius 30 gives 0.75, so hallSize 5 → 3, cellWidth 6 → 4,
     * cellHeight 3 → 2. It then checks once more and only logs if the result is still too large,
     * without shrinking again.
     */
    private void fitToRadius(BiomeDefinition biomeDefinition) {
        int mapRadius = world.getRegion().getValue();
        int maxRadiusCurrent = computeRequiredRadius(
                hallSize,
                cellWidth,
                cellHeight,
                generateCenterRoom,
                generateEndRooms,
                centerMaxFillRatio,
                endMaxFillRatio
        );

        if (mapRadius < maxRadiusCurrent) {
            // Float division is needed here; integer division would give 0 for any radius below
            // the requirement.
            float ratio = mapRadius / (float) maxRadiusCurrent;
            hallSize = (int) (hallSize * ratio);
            cellWidth  = (int) (cellWidth  * ratio);
            cellHeight = (int) (cellHeight * ratio);

            if (hallSize <= 0) {
                hallSize = 1;
            }
            if (cellWidth  <= 0) {
                cellWidth = 1;
            }
            if (cellHeight <= 0) {
                cellHeight = 1;
            }
            if (!logQuiet) Log2.errorWith("*** Biome Type: " + getName()
                    + " Named: " + ((null != biomeDefinition)
                        ? (biomeDefinition.getDisplayName() + " [" + biomeDefinition.getName() + "]")
                        : "(null definition)")
                        + " is too large for radius: " + mapRadius
                        + ". Trying to use " + maxRadiusCurrent + " on diagonal. Scaling down to: Hall (" + hallSize
                        + ") Width (" + cellWidth + ") Height (" + cellHeight + ") at "
                        + world.getRegion().getPos() + " @ " + world.getRegion().getZ()
                    , this);
            int maxRadiusAfter = computeRequiredRadius(
                    hallSize,
                    cellWidth,
                    cellHeight,
                    generateCenterRoom,
                    generateEndRooms,
                    centerMaxFillRatio,
                    endMaxFillRatio
            );
            if (maxRadiusAfter > mapRadius && ! logQuiet) {
                Log2.error("*** STILL TOO BIG " + maxRadiusAfter + " > " + mapRadius);
            }
        }
    }

    /**
     * Estimates the radius a layout needs from its sizes alone, using no instance state. It builds
     * two far points from the rounded-up half hall width, one-tile walls, cell size, the center
     * room's half-span at the given fill ratio and any end room extent, and returns one more than
     * the larger of their distances from the origin.
     */
    public static int computeRequiredRadius(
            int hallSize,
            int cellWidth,
            int cellHeight,
            boolean generateCenterRoom,
            boolean generateEndRooms,
            float centerMaxFillRatio,
            float endMaxFillRatio
    ) {
        final int wholeExteriorWidth = cellWidth * 2 + hallSize + 2;
        final int wholeExteriorHeight = cellHeight * 2 + hallSize + 2;

        // Rounds the half hall up: 3 gives 2, 4 gives 2.
        final int hallEnd = (hallSize + 1) / 2;
        final int wallThickness = 1;

        // Example hallSize 3, cellWidth 4, cellHeight 3 without center or end rooms: mostX = 2 + 1
        // + 4 + 1 = 8 and mostY = 2 + 1 + 3 + 1 = 7.
        int mostX = hallEnd + wallThickness + cellWidth + wallThickness;
        int mostY = 0;
        // With a center room its half-span at the maximum fill ratio replaces the half hall:
        // exterior height 11 at ratio 0.5 gives (5.5 + 1) / 2 = 3.25, truncated to 3.
        mostY += generateCenterRoom ? (int) (0 + (wholeExteriorHeight * centerMaxFillRatio + 1) / 2.0f) : hallEnd;

        mostY += wallThickness + cellHeight + wallThickness;
        // An end room adds cellHeight × endMaxFillRatio, truncated after the addition, plus one
        // wall.
        mostY = generateEndRooms ? (int) (mostY + cellHeight * endMaxFillRatio) + wallThickness : mostY;

        int leastX = hallEnd + wallThickness + cellHeight + wallThickness;
        int leastY = 0;
        leastY += generateCenterRoom ?
                (int) (0 + (wholeExteriorWidth  * centerMaxFillRatio + 1) / 2.0f)
                : hallEnd;

        leastY += wallThickness + cellWidth + wallThickness;
        leastY = generateEndRooms ? (int) (leastY + cellWidth  * endMaxFillRatio) + wallThickness : leastY;

        Tile center = Tile.ORIGIN;
        Tile maxDist = Tile.of(mostX, mostY);
        Tile minDist = Tile.of(leastY, leastX);

        double dist1 = maxDist.distanceTo(center);
        double dist2 = minDist.distanceTo(center);

        maxDist.release();
        minDist.release();

        // The cast after adding 1 gives floor(distance) + 1, so the returned radius is always
        // above the larger distance.
        int maxRadius = (int) (1 + Math.max(dist1, dist2));

        return maxRadius;
    }

    /**
     * Runs the base setup, then rewinds to FIND_SIZES so the next tryPlace starts a new layout
     * from the sizing pass.
     */
    @Override
    public void initialize(
            TileLibrary tileLibrary,
            DecorationIndex decorLibrary,
            MapRegistry mapRegistry,
            CharacterRegistry characterRegistry,
            EffectRegistry effectRegistry,
            LevelCatalog levelCatalog,
            MapGen world,
            GameSettings settings
    ) {
        super.initialize(tileLibrary, decorLibrary, mapRegistry, characterRegistry, effectRegistry, levelCatalog, world, settings);
        this.stage = Stage.FIND_SIZES;
    }

    /**
     * Runs one pass per call, chosen by stage: the sizing and hall passes return false, and the
     * rooms pass returns true once the layout is complete. biomeDefinition.isSpawnable() decides
     * whether the halls get walls.
     */
    @Override
    public boolean tryPlace(
            WorldRandom worldRandom,
            TileLibrary tileLibrary,
            DecorationIndex decorations,
            BiomeDefinition biomeDefinition
    ) {
        switch (stage) {
            case FIND_SIZES:
                chooseSizes(worldRandom, biomeDefinition);
                break;
            case FILL_HALLS:
                fillHalls(worldRandom, tileLibrary, biomeDefinition.isSpawnable());
                break;
            case FILL_ROOMS:
                fillRooms(worldRandom, tileLibrary);
                return true;
            default:
                // Any other stage is logged as an error and reported as finished.
                Log2.errorWith("Impossible sub stage in " + PrisonStructure.class.getSimpleName(), this);
                return true;
        }
        return false;
    }

    /**
     * Reads every option from the biome's map, parsed with a fallback to each option's default,
     * and stores it for chooseSizes, so this must run before the first tryPlace. Each min/max pair
     * is ordered with Math.min and Math.max, so a swapped pair such as 7 and 3 still yields the
     * range 3..7.
     */
    @Override
    public void storeParams(Map<HallCellOption, String> worldGeneratorParamsForBiome) {
        int minHallSize = ParseUtil.parseIntWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.MIN_HALL_SIZE),
                HallCellOption.MIN_HALL_SIZE.getDefault()
        );
        int maxHallSize = ParseUtil.parseIntWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.MAX_HALL_SIZE),
                HallCellOption.MAX_HALL_SIZE.getDefault()
        );
        this.hallMinSize = Math.min(minHallSize, maxHallSize);
        this.hallMaxSize = Math.max(minHallSize, maxHallSize);

        int minCellWidth = ParseUtil.parseIntWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.CELL_MIN_WIDTH),
                HallCellOption.CELL_MIN_WIDTH.getDefault()
        );
        int minCellHeight = ParseUtil.parseIntWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.CELL_MIN_HEIGHT),
                HallCellOption.CELL_MIN_HEIGHT.getDefault()
        );
        int maxCellWidth = ParseUtil.parseIntWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.CELL_MAX_WIDTH),
                HallCellOption.CELL_MAX_WIDTH.getDefault()
        );
        int maxCellHeight = ParseUtil.parseIntWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.CELL_MAX_HEIGHT),
                HallCellOption.CELL_MAX_HEIGHT.getDefault()
        );

        this.cellMinHeight = Math.min(minCellHeight, maxCellHeight);
        this.cellMaxHeight = Math.max(minCellHeight, maxCellHeight);
        this.cellMinWidth = Math.min(minCellWidth, maxCellWidth);
        this.cellMaxWidth = Math.max(minCellWidth, maxCellWidth);

        this.generateCenterRoom = ParseUtil.parseBooleanWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.IS_GENERATE_CENTER_ROOM),
                HallCellOption.IS_GENERATE_CENTER_ROOM.getDefault()
        );

        this.generateEndRooms = ParseUtil.parseBooleanWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.IS_GENERATE_END_ROOMS),
                HallCellOption.IS_GENERATE_END_ROOMS.getDefault()
        );

        this.dropRoomsChance = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.CHANGE_TO_DROP_ROOMS),
                HallCellOption.CHANGE_TO_DROP_ROOMS.getDefault()
        );

        this.mergeRoomsChance = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.CHANCE_TO_MERGE_ROOMS),
                HallCellOption.CHANCE_TO_MERGE_ROOMS.getDefault()
        );

        this.endRoomsDroppable = ParseUtil.parseBooleanWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.IS_END_ROOMS_DROPPABLE),
                HallCellOption.IS_END_ROOMS_DROPPABLE.getDefault()
        );

        this.northChance = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.GENERATE_NORTH),
                HallCellOption.GENERATE_NORTH.getDefault()
        );

        this.southChance = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.GENERATE_SOUTH),
                HallCellOption.GENERATE_SOUTH.getDefault()
        );

        this.eastChance = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.GENERATE_EAST),
                HallCellOption.GENERATE_EAST.getDefault()
        );

        this.westChance = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.GENERATE_WEST),
                HallCellOption.GENERATE_WEST.getDefault()
        );

        float maxCenterRoomFillRatio = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.CENTER_ROOM_MAX_FILL_RATIO),
                HallCellOption.CENTER_ROOM_MAX_FILL_RATIO.getDefault()
        );
        float minCenterRoomFillRatio = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.CENTER_ROOM_MIN_FILL_RATIO),
                HallCellOption.CENTER_ROOM_MIN_FILL_RATIO.getDefault()
        );
        this.centerMinFillRatio = Math.min(minCenterRoomFillRatio, maxCenterRoomFillRatio);
        this.centerMaxFillRatio = Math.max(minCenterRoomFillRatio, maxCenterRoomFillRatio);

        float maxEndRoomFillRatio = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.END_ROOM_MAX_FILL_RATIO),
                HallCellOption.END_ROOM_MAX_FILL_RATIO.getDefault()
        );
        float minEndRoomFillRatio = ParseUtil.parseFloatWithFallback(
                worldGeneratorParamsForBiome.get(HallCellOption.END_ROOM_MIN_FILL_RATIO),
                HallCellOption.END_ROOM_MIN_FILL_RATIO.getDefault()
        );
        this.endMaxFillRatio = Math.max(maxEndRoomFillRatio, minEndRoomFillRatio);
        this.endMinFillRatio = Math.min(maxEndRoomFillRatio, minEndRoomFillRatio);
    }

    /**
     * Evaluated once when the generator is constructed: with the log level at ERROR, fitToRadius
     * skips its messages, and a later level change has no effect on this instance.
     */
    private final boolean logQuiet = LogLevel.ERROR == Log2.getLevel();

    /**
     * Passes in the order tryPlace runs them.
     */
    private enum Stage {
        FIND_SIZES,
        FILL_HALLS,
        FILL_ROOMS
    }
}

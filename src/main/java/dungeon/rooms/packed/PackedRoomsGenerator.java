package dungeon.rooms.packed;

import app.biome.gen.BiomeDefinition;
import app.decorator.DecorationIndex;
import app.generate.base.BaseMapGenerator;
import app.geometry.Tile;
import app.geometry.TileRange;
import app.graph.geometry.Line;
import app.graph.spanning.SpanningTreeBuilder;
import app.map.tilecache.TileSnapshot;
import app.state.WorldRandom;
import app.tileset.TileLibrary;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.ParseUtil;
import app.world.generate.StructureUtils;
import world.dungeon.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

/**
 * Packs rooms into a square region by recursively splitting it into sections and optionally
 * dropping small ones. It then joins the room centers along a spanning tree with extra edges.
 */
public class PackedRoomsGenerator extends BaseMapGenerator<PackedRoomsOption> {

    private int splitIfOver;
    private int dropIfUnder;
    private int maxSectionDrop;
    private float extraConnectionMultiplier;
    private float dropChance;
    private float splitPercentMin;
    private float splitPercentMax;

    public PackedRoomsGenerator() {
        super("Packed Rooms", PackedRoomsOption.class);
    }

    /**
     * For each created section add a room.
     *
     * @param rand   A randomness source.
     * @param tileLibrary The tile pool to use for creating rooms.
     * @param canvas   The sections to place rooms in.
     */
    private void addRooms(WorldRandom rand, TileLibrary tileLibrary, List<TileRange> canvas, Tile current) {
        // Builds one room per section whose width and height are both at least 1. Each room gets
        // the section's minimum corner and the snapshot position; zero-size sections are skipped.
        for (int i = 0, size = canvas.size(); i < size; i++) {
            TileRange section = canvas.get(i);

            if (section.getWidth() >= 1 && section.getHeight() >= 1) {
                Room room = new Room(
                    section.getMin(),
                    current,
                    (int) section.getWidth(),
                    (int) section.getHeight(), null);
                world.addFeature(room);

                super.fillRoomPattern(rand, tileLibrary, room);
            }
        }
    }

    /**
     * Works on every room held by the map, so rooms must be added first. The edges are stored
     * with setConnections before any corridor is carved.
     */
    private void connectAllRooms(WorldRandom rand, TileLibrary tileLibrary, DecorationIndex decoration, BiomeDefinition biome) {
        List<Room> rooms = world.getFeatures();

        List<Tile> roomCenters = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            roomCenters.add(room.getCenter());
        }
        List<Line> edges = SpanningTreeBuilder.buildTreeWithExtras( roomCenters, extraConnectionMultiplier);
        world.addSegments(edges);

        final boolean spawnable = biome.isSpawnable();

        for (int i = 0, size = edges.size(); i < size; i++) {
            Line edge = edges.get(i);
            // Edges carry only points, so each end is matched back to a room through findNearest
            // over all rooms.
            Room source = StructureUtils.findNearest(edge.getStart(), rooms);
            Room target = StructureUtils.findNearest(edge.getEnd(), rooms);

            if (source == null || target == null) {
                Log2.errorWith("**** FAILED TO FIND START OR END ROOM - CAN'T CONNECT ROOM TO ROOM", this);
            }

            super.connectRooms(
                rand, tileLibrary, decoration,
                source, target,
                world.getConnectType().getStrategy().connect(rand, edge),
                spawnable
            );
        }
    }

    /**
     * Get the bounds to help work out splitting.
     *
     * The bounds are a square centered on the map center, fitted inside the map's radius.
     *
     * @param snapshot Map for which we are generating these bounds.
     */
    private static TileRange createBounds(TileSnapshot snapshot) {
        // The snapshot value is the radius. Scaling by sin 45° fits a square inside it: radius 20
        // gives relRadius 14, so the bounds run from center-14 to center+14, with corners about
        // 19.8 from the center.
        int radius = snapshot.getValue();
        double sin45Rad = Math.sin(CoordinateUtil.toRadians(45f));
        int relRadius = (int) (radius * sin45Rad);
        Tile center = snapshot.getPos();

        return TileRange.of(
            center.getX() - relRadius,
            center.getY() - relRadius,
            center.getX() + relRadius,
            center.getY() + relRadius
        );
    }

    /**
     * Determine where to split a dimension.
     *
     * @param dim   The size of the dimension to split (e.g. for a square height or width)
     *
     * @return An index where we should split this dimension, at least 3.
     */
    private int randomSplit(Random rand, long dim) {
        // A spread of zero or less always splits at exactly splitPercentMin. Example: dim 20 with
        // 0.4 and 0.6 gives an index from 8 to 11, because nextFloat stays below 1.
        float percentSpread = splitPercentMax - splitPercentMin;

        // Determine a random percentage of the total provided dimension where we are to split.
        int index = (int) (dim * (
            !(percentSpread <= 0)
                ? splitPercentMin + (rand.nextFloat() * percentSpread)
                : splitPercentMin
        ));

        // The floor of 3 can push the index to or past dim for small sizes (dim 5 at 0.4 gives 2,
        // raised to 3). Callers therefore check split < dim.
        if (index < 3) {
            return 3;
        }
        return index;
    }

    /**
     * Depth-first split with an explicit stack. A chunk wider or taller than splitIfOver is cut in
     * two. Any other chunk, or one whose split failed, is kept or dropped. Forced mode never
     * drops. Every popped chunk is released after splitting or dropping, or handed to the result;
     * returned sections belong to the caller.
     */
    private List<TileRange> splitSections(WorldRandom rand, TileRange initialCanvas, boolean forced) {
        List<TileRange> result = new ArrayList<>();
        Stack<TileRange> stack = new Stack<>();

        // Works on a copy, so initialCanvas itself is never released here.
        stack.push(initialCanvas.copy());

        Random rng = rand.getMapRandom();

        TileRange closestSmall = null;
        int droppedCount = 0;

        // Alternates on every pass; both passes try the width first, then the height.
        boolean splitWidth = true;
        boolean placed;

        while (!stack.isEmpty()) {
            TileRange chunk = stack.pop();
            long width = chunk.getWidth();
            long height = chunk.getHeight();

            placed = false;

            if (splitWidth) {
                // Can we split provided width?
                if (width > splitIfOver) {
                    int split = randomSplit(rng, width);

                    // A split at or beyond the width would leave an empty second part. The chunk
                    // is logged and falls through to the keep or drop step with placed still
                    // false.
                    if (split < width) {
                        TileRange first = chunk.takeColumns(split, true);
                        TileRange second = chunk.takeColumns(split, false);

                        stack.push(first);
                        stack.push(second);

                        // The parent is released only after both halves have been taken from it.
                        chunk.release();

                        placed = true;
                    } else {
                        Log2.warnWith("*** Failed to split Packed Rooms with width " + width, this);
                    }
                } else if (height > splitIfOver) {
                    // Can we split provided height?
                    int split = randomSplit(rng, height);

                    if (split < height) {
                        TileRange first = chunk.takeRows(split, true);
                        TileRange second = chunk.takeRows(split, false);

                        stack.push(first);
                        stack.push(second);

                        chunk.release();

                        placed = true;
                    } else {
                        Log2.warnWith("*** Failed to split Packed Rooms with height " + height, this);
                    }
                }
            } else {
                // Can we split provided width?
                if (width > splitIfOver) {
                    int split = randomSplit(rng, width);

                    if (split < width) {
                        TileRange first = chunk.takeColumns(split, true);
                        TileRange second = chunk.takeColumns(split, false);

                        stack.push(first);
                        stack.push(second);

                        chunk.release();

                        placed = true;
                    } else {
                        Log2.warnWith("*** Failed to split Packed Rooms with width " + width, this);
                    }
                } else if (height > splitIfOver) {
                    // Can we split provided height?
                    int split  = randomSplit(rng, height);

                    if (split < height) {
                        TileRange first = chunk.takeRows(split, true);
                        TileRange second = chunk.takeRows(split, false);

                        stack.push(first);
                        stack.push(second);

                        chunk.release();

                        placed = true;
                    } else {
                        Log2.warnWith("*** Failed to split Packed Rooms with height " + height, this);
                    }
                }
            }

            if (!placed) {
                // Only drop sections if we have not selected this as a forced-mode task.
                if (!forced && (maxSectionDrop <= 0 || droppedCount < maxSectionDrop)) {
                    // A section is droppable when either side is under dropIfUnder. With the
                    // default of 2, that means a side of 0 or 1.
                    boolean canDrop = (width < dropIfUnder || height < dropIfUnder);
                    // With the default dropChance of 1.0, every droppable section is dropped,
                    // since nextFloat is always below 1.
                    boolean doDrop = canDrop && rng.nextFloat() <= dropChance;

                    if (canDrop) {
                        if (!doDrop) {
                            result.add(chunk);
                        } else {
                            // Keep a copy of the largest dropped section as a fallback, then drop this one.
                            if (closestSmall == null || chunk.isLargerThan(closestSmall)) {
                                if (closestSmall != null) {
                                    closestSmall.release();
                                }

                                // Copied because the chunk itself is released just below.
                                closestSmall = chunk.copy();
                            }

                            chunk.release();
                            droppedCount++;
                        }
                    } else {
                        result.add(chunk);
                    }
                } else {
                    // Forced mode or drop limit reached - keep this section.
                    result.add(chunk);
                }
            }

            splitWidth = !splitWidth;
        }

        // The fallback is used only when every section was dropped; otherwise its copy is
        // released.
        if (closestSmall != null) {
            if (result.isEmpty()) {
                result.add(closestSmall);
            } else {
                closestSmall.release();
            }
        }

        return result;
    }

    @Override
    public boolean tryPlace(WorldRandom rand, TileLibrary tileLibrary, DecorationIndex decoration, BiomeDefinition biome) {
        TileSnapshot snapshot = world.getRegion();

        TileRange bounds = createBounds(snapshot);
        Tile current = snapshot.getPos();

        // The forced pass, which never drops sections, runs only when the first pass returned
        // nothing.
        List<TileRange> result = splitSections(rand, bounds, false);

        if (result.isEmpty()) {
            result = splitSections(rand, bounds, true);
        }

        // Rooms must be registered before connectAllRooms reads them back from the map.
        // Placement always reports success.
        addRooms(rand, tileLibrary, result, current);
        connectAllRooms(rand, tileLibrary, decoration, biome);
        return true;
    }

    /**
     * Convert parameters in to stored member values that can be used in the generate method.
     *
     * @param config The parameters related to this generator.
     */
    @Override
    public void storeParams(Map<PackedRoomsOption, String> config) {
        // Each option is parsed with its enum default string as the fallback value.
        splitPercentMin = ParseUtil.parseFloatWithFallback(
            config.get(PackedRoomsOption.SPLIT_PERCENT_MIN),
            PackedRoomsOption.SPLIT_PERCENT_MIN.getDefault()
        );

        splitPercentMax = ParseUtil.parseFloatWithFallback(
            config.get(PackedRoomsOption.SPLIT_PERCENT_MAX),
            PackedRoomsOption.SPLIT_PERCENT_MAX.getDefault()
        );

        dropChance = ParseUtil.parseFloatWithFallback(
            config.get(PackedRoomsOption.DROP_CHANCE),
            PackedRoomsOption.DROP_CHANCE.getDefault()
        );

        extraConnectionMultiplier = ParseUtil.parseFloatWithFallback(
            config.get(PackedRoomsOption.EXTRA_CONNECTION_MULTIPLIER),
            PackedRoomsOption.EXTRA_CONNECTION_MULTIPLIER.getDefault()
        );

        dropIfUnder = ParseUtil.parseIntWithFallback(
            config.get(PackedRoomsOption.DROP_IF_UNDER),
            PackedRoomsOption.DROP_IF_UNDER.getDefault()
        );

        splitIfOver = ParseUtil.parseIntWithFallback(
            config.get(PackedRoomsOption.SPLIT_IF_OVER),
            PackedRoomsOption.SPLIT_IF_OVER.getDefault()
        );

        maxSectionDrop = ParseUtil.parseIntWithFallback(
            config.get(PackedRoomsOption.MAX_SECTION_DROP),
            PackedRoomsOption.MAX_SECTION_DROP.getDefault()
        );
    }
}

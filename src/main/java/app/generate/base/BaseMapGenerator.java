/*
 * Extends MapGenerator with helpers for carving rooms and corridors into a shared MapGen held in
 * the world field. initialize must run before any helper, because it stores that map and, on the
 * first call only, builds the DecoratorPlacer. createRegion picks a random room rectangle around
 * the map's region centre, and fillRoomPattern paints it with floor, an optional tile pattern and
 * a wall ring. connectRooms then carves the tile path between two rooms and walls in the path's
 * neighbours. It can queue decorator candidates on those walls and hands the collected tiles to
 * the placer. Tiles whose byte has its high bit set are treated as occupied and are left unchanged
 * by every painting step.
 */
package app.generate.base;

import b.b.a.t.config.ConfigKey;
import app.creature.CharacterRegistry;
import app.effects.EffectRegistry;
import app.geometry.Tile;
import app.geometry.TileRange;
import app.util.log.Log2;
import app.map.gen.MapGen;
import app.map.generator.MapGenerator;
import app.world.config.MapRegistry;
import app.state.WorldRandom;
import app.config.GameSettings;
import app.util2.LongRange;
import app.biome.MathUtil;
import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;
import world.dungeon.Room;
import world.dungeon.RoomDefinition;
import world.dungeon.RoomSet;
import app.level.map.LevelCatalog;
import app.tileset.ByteFlags;
import app.tileset.PatternPolicy;
import app.tileset.TileDefinition;
import app.tileset.TileLibrary;
import app.tileset.TilePattern;
import app.tileset.TileSet;
import com.brararix.core.map.decorator.restriction.DecoratorRestriction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base implementation for a generator that uses a {@link MapGen} and a set of associated options.
 */
public abstract class BaseMapGenerator<T extends ConfigKey> implements MapGenerator<T> {
    /**
     * Display and lookup name, returned unchanged by getName.
     */
    private final String name;
    /**
     * Enum class of the option keys; loadParams reads its constants to know which options to copy.
     */
    private final Class<T> type;
    /**
     * Reported by isOpaque; true when the two-argument constructor is used.
     */
    private final boolean hasBorder;
    /**
     * Reported by isTransient; false when the two-argument constructor is used.
     */
    private final boolean isSpawnArea;
    /**
     * Places decorations along room connections.
     */
    private DecoratorPlacer connector;
    /**
     * The map being generated.
     */
    protected MapGen world;

    /**
     * Shorthand for a generator with a border that is not a spawn area.
     */
    public BaseMapGenerator(final String name, final Class<T> type) {
        this(name, type, true, false);
    }

    public BaseMapGenerator(final String name,
                            final Class<T> type,
                            final boolean hasBorder,
                            final boolean isSpawnArea) {
        this.name = name;
        this.type = type;
        this.hasBorder = hasBorder;
        this.isSpawnArea = isSpawnArea;
    }

    /**
     * Removes tiles at either end of the list that already lie on the border of the given rooms.
     *
     * @param mapGen     The map that holds the tiles.
     * @param fromLayout The room at the start of the tile list.
     * @param toLayout   The room at the end of the tile list.
     * @param tiles      The list of tiles to trim.
     */
    private static void trimEdgeRegions(final MapGen mapGen,
                                        final Room fromLayout,
                                        final Room toLayout,
                                        final List<Tile> tiles) {
        // A null room gives a null rectangle, which turns off trimming at that end.
        final TileRange fromRect = fromLayout == null ? null : fromLayout.getBounds();
        final TileRange toRect = toLayout == null ? null : toLayout.getBounds();

        // Trim the start tiles.
        int i = tiles.size();

        // Each pass inspects the current first tile and removes it while it touches the start room
        // and is either occupied (bits above the low seven read as -128, the widened high-bit
        // byte) or lies on the room border together with the next tile. The i - 1 > 0 guard makes
        // sure a next tile exists, so the last border tile before the path leaves the room is
        // kept.
        while (i > 0) {
            final Tile toTile = tiles.get(0);
            if (fromRect != null && fromRect.touches(toTile, false) &&
                ((mapGen.getTileByPoint(toTile) & ~0x7F) == -128 ||
                 i - 1 > 0 && fromRect.isOnBorder(toTile) && fromRect.isOnBorder(tiles.get(1)))
            ) {
                tiles.remove(0);
            } else {
                break;
            }

            // On a break i still equals the remaining list size, so the end loop below starts at
            // the last index; for example, 5 tiles with 2 removed at the start leave i at 3, and
            // the end loop begins at index 2.
            i--;
        }

        // Now trim the end tiles.
        for (i--; i >= 0; i--) {
            // Mirrors the start trimming from the tail, comparing each tile with its predecessor,
            // and stops at the first tile that must stay.
            final Tile toTile = tiles.get(i);
            if (toRect != null && toRect.touches(toTile, false) &&
                ((mapGen.getTileByPoint(toTile) & ~0x7F) == -128 ||
                 i > 0 && toRect.isOnBorder(toTile) && toRect.isOnBorder(tiles.get(i - 1)))
            ) {
                tiles.remove(i);
            } else {
                break;
            }
        }
    }

    @Override
    public boolean usesCustomFill() {
        // Returns false for every generator built on this base unless a subclass overrides it.
        return false;
    }

    @Override
    public void loadParams(Map<String, String> otherOptions) {
        // Each key of T is copied from the flat option map by its getKey string; absent options
        // arrive in storeParams as null values rather than missing entries.
        Map<T, String> myOptions = new HashMap<>();

        for (T key : type.getEnumConstants()) {
            myOptions.put(key, otherOptions.get(key.getKey()));
        }

        storeParams(myOptions);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void initialize(TileLibrary tileLibrary,
                           DecorationIndex decorationIndex,
                           MapRegistry contentIndex,
                           CharacterRegistry characterRegistry,
                           EffectRegistry effectRegistry,
                           LevelCatalog dungeonTypeRegistry,
                           MapGen context,
                           GameSettings gameSettings) {
        // Replaced on every call, so later helper calls work on the most recently supplied map.
        world = context;

        // The placer is created only once, so the registries and settings from the first
        // initialize call stay in use after later calls.
        if (connector == null) {
            connector = new DecoratorPlacer(tileLibrary,
                    decorationIndex,
                    contentIndex,
                    characterRegistry,
                    effectRegistry,
                    gameSettings);
        }
    }

    @Override
    public boolean isTransient() {
        return isSpawnArea;
    }

    @Override
    public boolean isOpaque() {
        return hasBorder;
    }

    /**
     * Choose a random rectangular region between the minimum and maximum sizes and starting within the radius of the
     * map.
     *
     * @param minEdge The minimum length of any edge.
     * @param maxEdge The upper bound for the length of any edge.
     * @return The randomly-placed region.
     */
    protected Room createRegion(final WorldRandom worldRandom, int minEdge, int maxEdge) {
        // With equal bounds both edges are exactly minEdge and no random draw is made for size.
        int width = minEdge;
        int height = minEdge;
        if (minEdge != maxEdge) {
            final int range = maxEdge - minEdge;
            // nextInt(range) excludes its bound, so with minEdge 4 and maxEdge 8 each edge is 4 to
            // 7 and never reaches maxEdge.
            width = minEdge + worldRandom.getMapRandom().nextInt(range);
            height = minEdge + worldRandom.getMapRandom().nextInt(range);
        }

        // A random distance from zero up to two less than the region value and a random
        // full-circle angle give an offset from the region centre.
        final double radialPoint = (world.getRegion().getValue() - 2) *
                                   worldRandom.getMapRandom().nextDouble();
        final double angle = 2 * Math.PI * worldRandom.getMapRandom().nextDouble();
        final long dx = (long) (radialPoint * Math.cos(angle));
        final long dy = (long) (radialPoint * Math.sin(angle));
        final long x = world.getRegion().getPos().getX() + dx;
        final long y = world.getRegion().getPos().getY() + dy;
        // When the offset points right or down, the start corner moves back by the edge length
        // plus one so the room lies between the point and the centre; for example, centre x 100,
        // dx 5 and width 4 give x 105 and a start of 100.
        final Tile newStart = Tile.of(dx > 0 ? x - (width + 1) : x,
                dy > 0 ? y - (height + 1) : y);
        // The room keeps the region centre as a second point and is given no further data.
        return new Room(newStart, world.getRegion().getPos(), width, height, null);
    }

    /**
     * Clears a path along the given tiles, walls in its neighbours and, if requested, assigns decorator candidates
     * to the new wall tiles.
     *
     * @param fromRoom The room at the start of the connection.
     * @param toRoom   The room at the end of the connection.
     * @param tiles    The tiles of the connection.
     * @param populate Whether decorator candidates are assigned.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    protected void connectRooms(final WorldRandom worldRandom,
                                final TileLibrary tileLibrary,
                                final DecorationIndex decorationIndex,
                                final Room fromRoom,
                                final Room toRoom,
                                final List<Tile> tiles,
                                boolean populate) {
        // Floor and wall names come from the map's tile set, and the region value is passed on to
        // restrictions and the placer as the distance limit.
        TileSet nameSource = world.getNameSource();
        final long maxDistance = world.getRegion().getValue();

        // Drop the tiles at either end that already lie on the border of a room.
        trimEdgeRegions(world, fromRoom, toRoom, tiles);

        // Tiles that pass the high-bit test are overwritten with a random floor; every path tile,
        // occupied or not, loses its queued decorator candidates because it is now walkable.
        final int size = tiles.size();
        for (int i = 0; i < size; i++) {
            final Tile current = tiles.get(i);

            // Keep tiles that already have the high bit set.
            if ((world.getTileByPoint(current) & ~0x7F) != -128) {
                // Clear a path through the wall.
                TileDefinition floorTile = tileLibrary.getTileByName(nameSource.pickFloor(worldRandom.getMapRandom()));
                if (floorTile != null) {
                    world.setTileAt(current, floorTile.getCode());
                }
            }

            // The tile is now part of the path, so its decorator candidates are removed.
            world.getTileCandidates().remove(current);
        }

        // A room definition is drawn only when the map has a brush, and only then is the tile
        // collection built, so blackList is non-null exactly when roomSet is.
        final RoomSet roomSet = world.getBrush();
        final RoomDefinition roomInfo = roomSet == null ? null : roomSet.pickRoom(worldRandom);
        Set<Tile> blackList = null;
        if (roomSet != null) {
            blackList = new HashSet<>();
            blackList.addAll(tiles);
        }

        if (populate) {
            // If the biome has no fixed decorator, collect the decorators for its tags.
            DecoratorDefinition alwaysIncluded = decorationIndex.getByName(world.getDecoratorName());
            // The spacing range supplies the number of path tiles to count down between
            // decorators.
            LongRange frequency = world.getDecoratorSpacing();
            final List<DecoratorDefinition> incrementorChoices = new ArrayList<>();
            final List<String> tags = world.getTags();
            // Without a fixed decorator, every tag contributes its decorators, with duplicates
            // across tags dropped by GUID so a decorator listed under two tags is not twice as
            // likely to be picked.
            if (alwaysIncluded == null) {
                final Set<String> known = new HashSet<>();
                for (int i = 0, numTags = tags.size(); i < numTags; i++) {
                    final List<DecoratorDefinition> encs =
                            decorationIndex.getByTag(tags.get(i));
                    for (int f = 0, numIncrementors = encs.size(); f < numIncrementors; f++) {
                        final DecoratorDefinition e = encs.get(f);
                        if (!known.contains(e.getGuid())) {
                            known.add(e.getGuid());
                            incrementorChoices.add(e);
                        }
                    }
                }
            }

            // hasMore is true only when something can be placed, so when the choice list is empty
            // and no fixed decorator exists, addEnc never becomes true and the random index below
            // is never taken on an empty list.
            final boolean hasChoices = incrementorChoices.size() > 0;
            int bandwidth = 0;
            boolean hasMore = false;
            if (alwaysIncluded != null || hasChoices) {
                hasMore = true;
                bandwidth = (int) frequency.next(worldRandom.getMapRandom());
            }

            // Occupied neighbours are added to the placer's tiles only when the drawn room
            // definition carries tags.
            final boolean networkGovernors = roomInfo != null && !roomInfo.getTags().isEmpty();

            for (int i = 0, size2 = tiles.size(); i < size2; i++) {
                final Tile cand = tiles.get(i);
                final long x = cand.getX();
                final long y = cand.getY();

                // Count down to the next tile that gets a decorator.
                boolean addEnc = false;
                // The countdown keeps running below zero until a decorator is actually assigned,
                // so a tile whose neighbours all reject the candidate passes the chance on to the
                // next path tile; with a drawn spacing of 3, the third path tile is the first one
                // eligible.
                if (hasMore) {
                    bandwidth--;
                    if (bandwidth <= 0) {
                        addEnc = true;
                    }
                }

                // Diameter is the row width for the linear index and the tile count is its
                // exclusive upper bound.
                final int w = (int) world.getDiameter();
                final int h = (int) world.getTileCount();

                for (int xx = -1; xx <= 1; xx++) {
                    for (int yy = -1; yy <= 1; yy++) {
                        // Skip the center tile.
                        if (yy == 0 && xx == 0) {
                            continue;
                        }

                        Tile pt = Tile.of(x + xx, y + yy);

                        // Convert to a relative position for the index look-up.
                        Tile anchor = world.toRelative(pt);
                        // anchor is only needed for the index and is released straight away; pt is
                        // used until the end of the iteration.
                        int tileAt = MathUtil.linearIndex((int) anchor.getX(), (int) anchor.getY(), w);
                        anchor.release();
                        // A neighbour outside the map's tile array is logged and skipped, so
                        // nothing is written off the map.
                        if (tileAt < 0 || tileAt >= h) {
                            Log2.errorWith("*** Attempt to fill room connection " + "outside of biome content in " +
                                           getName(), this);
                        } else {
                            final byte tile = world.getTileAt(tileAt);
                            // A non-zero tile with its high bit set is left as it is; only zero or
                            // high-bit-clear tiles are turned into walls.
                            if (tile != 0 && (tile & ~0x7F) != 0) {
                                // This is something else, don't overwrite.
                                if (networkGovernors && blackList != null && !blackList.contains(pt)) {
                                    blackList.add(pt.copy());
                                }
                            } else {
                                // Otherwise, place a wall.
                                if (blackList != null && !blackList.contains(pt)) {
                                    // A copy is stored because pt is released at the end of the
                                    // iteration.
                                    blackList.add(pt.copy());
                                }

                                TileDefinition wallTile = tileLibrary.getTileByName(nameSource.pickWall(worldRandom.getMapRandom()));
                                if (wallTile != null) {
                                    world.setTileAt(pt, wallTile.getCode());
                                }

                                // Every new wall tile ends with a fresh candidate list: an
                                // existing list is emptied and a missing one is created under a
                                // copied key.
                                List<DecoratorDefinition> incrementorCandidates =
                                        world.getTileCandidates().get(pt);

                                // If missing, create a start set for the candidates for this tile.
                                if (incrementorCandidates == null) {
                                    incrementorCandidates = new ArrayList<>();
                                    world.getTileCandidates().put(pt.copy(), incrementorCandidates);
                                } else {
                                    // Clear out existing.
                                    incrementorCandidates.clear();
                                }

                                // At most one decorator is assigned per path tile, because addEnc
                                // is reset once one candidate is accepted.
                                if (addEnc) {
                                    // Use the fixed decorator or pick one of the choices.
                                    final DecoratorDefinition candidate = alwaysIncluded == null ?
                                            incrementorChoices.get(worldRandom.getMapRandom()
                                                    .nextInt(incrementorChoices.size())) :
                                            alwaysIncluded;

                                    // Confirm that the candidate is able to be used at the location.
                                    boolean allowed = true;
                                    // Every restriction must allow the position; the first refusal
                                    // stops the check and the candidate is dropped for this
                                    // neighbour.
                                    final List<DecoratorRestriction<?>> blockades = candidate.getRestrictions();

                                    //noinspection ForLoopReplaceableByForEach
                                    for (int blockade = 0, numBlocks = blockades.size(); blockade < numBlocks;
                                         blockade++) {
                                        // Each restriction receives the map random, the map, the
                                        // neighbour and the region value.
                                        if (!blockades.get(blockade).allowsAt(worldRandom.getMapRandom(),
                                                world,
                                                pt,
                                                maxDistance)) {
                                            allowed = false;
                                            break;
                                        }
                                    }

                                    // Only a successful assignment draws a new spacing and
                                    // restarts the countdown.
                                    if (allowed) {
                                        incrementorCandidates.add(candidate);

                                        // The countdown restarts only once a decorator was assigned.
                                        bandwidth = (int) frequency.next(worldRandom.getMapRandom());
                                        addEnc = false;
                                    }
                                }
                            }
                        }

                        // The neighbour tile is released here, which is why the collections above
                        // keep copies instead.
                        pt.release();
                    }
                }
            }
        }

        // Let the placer decorate the connection, if needed.
        if (roomSet != null && roomInfo != null) {
            // The placer gets a list copy of the path and wall tiles; because blackList exists
            // whenever roomSet does, the copy never starts from null, and connector must already
            // exist from initialize.
            connector.decorate(worldRandom,
                    world,
                    new ArrayList<>(blackList),
                    nameSource,
                    roomInfo,
                    maxDistance);
        }
    }

    /**
     * Fill the tiles of the given room, optionally with a pattern from the map's tile set, and add the edging around
     * it.
     *
     * @param room The region to fill.
     */
    protected void fillRoomPattern(final WorldRandom worldRandom, TileLibrary tileLibrary, final Room room) {
        // Row-major index x + y * width relates room-local coordinates to tileCheck, and adding
        // minX and minY gives map coordinates.
        final long minX = room.getMinCorner().getX();
        final long minY = room.getMinCorner().getY();
        final int width = room.getWidth();
        final int height = room.getHeight();
        boolean[] tileCheck = null;

        final TileSet nameSource = world.getNameSource();
        // A pattern is tried only when the tile set offers decorations and a random float falls
        // within its density; with density 0.25 about one room in four is tried.
        if (!nameSource.hasNoDecorations() && nameSource.getDensity() > 0.0f &&
            worldRandom.getMapRandom().nextFloat() <= nameSource.getDensity()) {
            final String patternId = nameSource.pickDecoration(worldRandom.getMapRandom());
            final TilePattern pattern = patternId == null ? null : tileLibrary.getPatternById(patternId);
            if (pattern != null) {
                // Marks room tiles painted by the pattern so that the floor pass below leaves them
                // alone.
                tileCheck = new boolean[width * height + 1];

                // Select options.
                boolean place = true;
                int xStart = 0;
                int yStart = 0;
                int fillWidth = 0;
                int fillHeight = 0;

                int xOffset = 0;
                int yOffset = 0;

                // With ONLY_FULL_PATTERN a room smaller than the pattern in either direction gets
                // no pattern at all; any other policy may clip it.
                if (pattern.getPlacementPolicy() != PatternPolicy.ONLY_FULL_PATTERN || width >= pattern.getWidth() &&
                                                                                        height >= pattern.getHeight()) {
                    switch (pattern.getFillMode()) {
                        // Tiles the whole room; when the room is larger both ways, the phase is
                        // set from the leftover margin, so width 10 and pattern width 4 give
                        // margin 3 and xOffset 3.
                        case REPEATED_FILL:
                            fillWidth = width;
                            fillHeight = height;

                            if (width > pattern.getWidth() && height > pattern.getHeight()) {
                                int margin = (width - pattern.getWidth()) / 2;
                                xOffset = margin % pattern.getWidth();
                                margin = (height - pattern.getHeight()) / 2;
                                yOffset = margin % pattern.getHeight();
                            }
                            break;

                        case CENTERED:
                            // A full pattern is centred even if that needs a start outside the
                            // room, while a clipped one is clamped to start inside; room width 10
                            // and pattern width 4 give xStart 3.
                            if (pattern.getPlacementPolicy() == PatternPolicy.ONLY_FULL_PATTERN) {
                                xStart = width / 2 - pattern.getWidth() / 2;
                                yStart = height / 2 - pattern.getHeight() / 2;
                                fillWidth = pattern.getWidth();
                                fillHeight = pattern.getHeight();
                            } else {
                                xStart = Math.max(0, width / 2 - pattern.getWidth() / 2);
                                yStart = Math.max(0, height / 2 - pattern.getHeight() / 2);
                                fillWidth = Math.min(pattern.getWidth(), width);
                                fillHeight = Math.min(pattern.getHeight(), height);
                            }
                            break;

                        default: {
                            // A full pattern gets a random start where it fits; nextInt excludes
                            // its bound, so margin 3 yields starts 0 to 2, and a margin of 0 pins
                            // the start at 0.
                            if (pattern.getPlacementPolicy() == PatternPolicy.ONLY_FULL_PATTERN) {
                                int margin = width - pattern.getWidth();
                                xStart = margin <= 0 ? 0 : worldRandom.getMapRandom().nextInt(margin);
                                margin = height - pattern.getHeight();
                                yStart = margin <= 0 ? 0 : worldRandom.getMapRandom().nextInt(margin);
                                fillWidth = pattern.getWidth();
                                fillHeight = pattern.getHeight();
                            } else {
                                // Otherwise any room tile may be the start, the fill is clipped at
                                // the room edge, and a random pattern offset picks which part of
                                // the pattern shows.
                                xStart = worldRandom.getMapRandom().nextInt(width);
                                yStart = worldRandom.getMapRandom().nextInt(height);
                                fillWidth = Math.min(width - xStart, pattern.getWidth());
                                fillHeight = Math.min(height - yStart, pattern.getHeight());
                                int margin = pattern.getWidth() - fillWidth;
                                xOffset = margin <= 0 ? 0 : worldRandom.getMapRandom().nextInt(margin);
                                margin = pattern.getHeight() - fillHeight;
                                yOffset = margin <= 0 ? 0 : worldRandom.getMapRandom().nextInt(margin);
                            }
                            break;
                        }
                    }
                } else {
                    place = false;
                }

                // Confirm that there are no impassable tiles.
                if (place && pattern.getPlacementPolicy() == PatternPolicy.ONLY_FULL_PATTERN) {
                    // A full pattern is dropped entirely if any tile in its area is already marked
                    // or holds a high-bit tile in the map.
                    for (int x = 0; x < fillWidth; x++) {
                        final int wX = xStart + x;
                        for (int y = 0; y < fillHeight; y++) {
                            final int wY = yStart + y;
                            if (tileCheck[wX + wY * width] ||
                                ByteFlags.hasHighBit(world.getTileValue(wX + minX, wY + minY))) {
                                place = false;
                                break;
                            }
                        }
                    }
                }

                // Pattern coordinates wrap with modulo, so repeated fills cycle the pattern across
                // the room.
                if (place) {
                    for (int pX = 0; pX < fillWidth; pX++) {
                        final int x = xStart + pX;
                        for (int pY = 0; pY < fillHeight; pY++) {
                            final int y = yStart + pY;
                            final TileDefinition patternTile =
                                    pattern.getTileAt((xOffset + pX) % pattern.getWidth(),
                                            (yOffset + pY) % pattern.getHeight());
                            // Null pattern cells are not marked, so the floor pass fills them;
                            // marked cells holding a high-bit tile keep that tile.
                            if (patternTile != null) {
                                tileCheck[x + y * width] = true;
                                final long tx = x + minX;
                                final long ty = y + minY;
                                final byte temp = world.getTileValue(tx, ty);
                                if (!ByteFlags.hasHighBit(temp)) {
                                    world.setTile(tx, ty, patternTile.getCode());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every unmarked room tile without its high bit set gets a freshly picked floor tile.
        for (int i = 0; i < width; i++) {
            final long px = i + minX;
            for (int j = 0; j < height; j++) {
                // Tiles covered by the pattern are kept.
                if (tileCheck == null || !tileCheck[j * width + i]) {
                    final long py = j + minY;
                    // Tiles with the high bit set keep their value, matching the rule used by the
                    // pattern pass.
                    final byte temp = world.getTileValue(px, py);
                    if (!ByteFlags.hasHighBit(temp)) {
                        final String ref = world.pickFloorName(worldRandom);
                        final TileDefinition background = tileLibrary.getTileByName(ref);
                        if (background != null) {
                            world.setTile(px, py, background.getCode());
                        } else {
                            Log2.errorWith("Missing tile definition for '" + ref + "'", this);
                        }
                    }
                }
            }
        }

        // Add in edging
        final long maxY = minY + height;
        // The rows just above and below the room span its width only; the corners are left to the
        // column loop.
        final long minusY = minY - 1;
        // Each edge tile draws its own wall name, so walls mix variants; writes go through
        // world.setTileIfEmpty, which decides whether an existing tile stays.
        for (int i = 0; i < width; i++) {
            String ref = world.pickWallName(worldRandom);
            TileDefinition surrounding = tileLibrary.getTileByName(ref);
            if (surrounding != null) {
                world.setTileIfEmpty(minX + i, maxY, surrounding.getCode());
            } else {
                Log2.errorWith("Missing tile definition for '" + ref + "'", this);
            }

            ref = world.pickWallName(worldRandom);
            surrounding = tileLibrary.getTileByName(ref);
            if (surrounding != null) {
                world.setTileIfEmpty(minX + i, minusY, surrounding.getCode());
            } else {
                Log2.errorWith("Missing tile definition for '" + ref + "'", this);
            }
        }

        // The columns one tile outside the room run from -1 to height, so they also cover the four
        // corners.
        final long maxX = minX + width;
        final long negX = minX - 1;
        for (int i = -1; i < height + 1; i++) {
            String ref = world.pickWallName(worldRandom);
            TileDefinition surrounding = tileLibrary.getTileByName(ref);
            if (surrounding != null) {
                world.setTileIfEmpty(negX, minY + i, surrounding.getCode());
            } else {
                Log2.errorWith("Missing tile definition for '" + ref + "'", this);
            }

            ref = world.pickWallName(worldRandom);
            surrounding = tileLibrary.getTileByName(ref);
            if (surrounding != null) {
                world.setTileIfEmpty(maxX, minY + i, surrounding.getCode());
            } else {
                Log2.errorWith("Missing tile definition for '" + ref + "'", this);
            }
        }
    }

    /**
     * This applies the same rule and picker as the room interior: only tiles with the high bit
     * clear are replaced, using a pickFloorName tile.
     */
    protected void setTileIfEmpty(final WorldRandom worldRandom, TileLibrary tileLibrary, long x, long y) {
        // Returns without writing, after logging, when the picked floor name has no definition.
        final byte temp = world.getTileValue(x, y);
        if (!ByteFlags.hasHighBit(temp)) {
            String ref = world.pickFloorName(worldRandom);
            final TileDefinition background = tileLibrary.getTileByName(ref);
            if (background == null) {
                Log2.errorWith("Missing tile definition for '" + ref + "'", this);
                return;
            }
            world.setTile(x, y, background.getCode());
        }
    }

    /**
     * This overwrites unconditionally, using pickWallName, the picker used for edging.
     */
    protected void setTile(final WorldRandom worldRandom, TileLibrary tileLibrary, long x, long y) {
        // Writes even over high-bit tiles; a missing wall definition is logged and nothing is
        // written.
        final String ref = world.pickWallName(worldRandom);
        final TileDefinition background = tileLibrary.getTileByName(ref);
        if (background == null) {
            Log2.errorWith("Missing tile definition for '" + ref + "'", this);
            return;
        }
        world.setTile(x, y, background.getCode());
    }
}

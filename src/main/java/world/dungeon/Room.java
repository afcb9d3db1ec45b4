/*
 * Describes one placed dungeon room as a rectangle of tiles, with flags for start, explored,
 * playable and biome connection. The shorter constructors chain into the full one. The full
 * constructor copies both corners and builds a TileRange from the min corner grown by width and
 * height. The edge getters, the random pickers and the overlap test all read that range. copyWith
 * makes a room with the same geometry but a new guid, start flag and explored flag.
 */
package world.dungeon;

import app.geometry.Tile;
import app.geometry.TileRange;

import java.util.Random;

public class Room {

    /**
     * Stored as an int code: 1 means no biome connection, 0 means a possible one.
     */
    public static enum BiomeConnection {
        NO_BIOME_CONNECTION(1),
        POSSIBLE_BIOME_CONNECTION(0);

        private int value;
        BiomeConnection(int value) {
            this.value = value;
        }

        /**
         * Only the code 1 maps to NO_BIOME_CONNECTION; any other value, such as 0 or 7, gives
         * POSSIBLE_BIOME_CONNECTION.
         */
        public static BiomeConnection fromValue(int value) {
            return (value == NO_BIOME_CONNECTION.getValue()) ? NO_BIOME_CONNECTION : POSSIBLE_BIOME_CONNECTION;
        }

        public int getValue() {
            return value;
        }
    }

    private final Tile minCorner;
    private final Tile maxCorner;
    private final int    height;
    private final int    width;
private final String guid;
    private final boolean explored;
    private final boolean start;
    private final BiomeConnection biomeConnection;
    private final boolean playable;
    private final TileRange bounds;

    /**
     * Shorthand for a playable room with a possible biome connection that is neither start nor
     * explored.
     */
    public Room(final Tile min, final Tile max, final int width, final int height, final String guid) {
        this(min, max, width, height, guid, true, BiomeConnection.POSSIBLE_BIOME_CONNECTION);
    }

    public Room(final Tile min, final Tile max, final int width, final int height, final String guid, final boolean playable, final BiomeConnection connection) {
        this(min, max, width, height, guid, playable, connection, false, false);
    }

    public Room(final Tile min, final Tile max, final int width, final int height, final String guid, final boolean playable, final BiomeConnection connection, final boolean start, final boolean explored) {
        this.minCorner = min.copy();
        this.maxCorner = max.copy();
        this.width = width;
        this.height = height;
        this.guid = guid;
        this.explored = explored;
        this.start = start;
        this.biomeConnection = connection;
        this.playable = playable;
        // The range runs from the min corner to min plus width and height, so min (10, 20) with
        // width 4 and height 3 is built from (10, 20) and (14, 23); the max argument takes no part
        // here.
        bounds = TileRange.of(
                (int) min.getX(), (int) min.getY(), (int) (min.getX() + width), (int) (min.getY() + height));
    }

    /**
     * Picks a random tile in the inner area.
     */
    public Tile randomTile(final Random rand) {
        // The offsets run from 0 to width - 1 and 0 to height - 1 and are added to getRight and
        // getBottom, which read the min corner of the range.
        final int x = rand.nextInt(getWidth()), y = rand.nextInt(getHeight());
        return Tile.of(getRight() + x, getBottom() + y);
    }

    /**
     * Picks a random location in this room, near the edge.
     * Could be slightly outside the room (just outside the walls).
     */
    public Tile randomEdgeTile(final Random rand) {
        // Each of the four sides has an equal chance: one coin picks row or column, a second coin
        // picks which of the two.
        final boolean horizontal = rand.nextBoolean();
        if (horizontal) {
            // X is random, Y is top or bottom
            final int x = rand.nextInt(getWidth());
            final boolean top = rand.nextBoolean();
            if (top) {
                return Tile.of(getRight() +x, getTop());
            } else {
                // getBottom reads the min Y, so minus one puts this tile one row before the room's
                // first row.
                return Tile.of(getRight() + x, getBottom() - 1);
            }
        } else {
            // Y is random, X is left or right
            final int y = rand.nextInt(getHeight());
            final boolean right = rand.nextBoolean();
            if (right) {
                // getRight reads the min X, so minus one puts this tile one column before the
                // room's first column.
                return Tile.of(getRight()- 1, getBottom() + y);
            } else {
                return Tile.of(getLeft(), getBottom() + y);
            }
        }
    }

    public Tile getMaxCorner() {
        return maxCorner;
    }

    public TileRange getBounds() {
        return bounds;
    }

    public int getHeight() {
        return height;
    }

    /**
     * getLeft and getTop read the max corner of the range, while getRight and getBottom read its
     * min corner; the random pickers rely on this mapping.
     */
    public int getLeft() {
        return (int) bounds.getMax().getX();
    }
    public int getTop() {
        return (int) bounds.getMax().getY();
    }
    public int getRight() {
        return (int) bounds.getMin().getX();
    }
    public int getBottom() {
        return (int) bounds.getMin().getY();
    }

    public String getGuid() {
        return guid;
    }

    public BiomeConnection getBiomeConnection() {
        return biomeConnection;
    }

    public int getWidth() {
        return width;
    }

    public Tile getMinCorner() {
        return minCorner;
    }

    /**
     * Integer division rounds the half extents down, so min (10, 20) with width 5 and height 3
     * gives (12, 21).
     */
    public Tile getCenter() {
        return Tile.of(
                this.getMinCorner().getX() + (width / 2),
                this.getMinCorner().getY() + (height / 2));
    }

    /**
     * Only the tile ranges are compared, that is min corner plus size.
     */
    public boolean overlaps(final Room other) {
        return this.bounds.overlaps(other.bounds);
    }

    public boolean isExplored() {
        return explored;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isPlayable() {
        return playable;
    }

    public Room copyWith(final String guid, final boolean start, final boolean explored) {
        return new Room(this.minCorner, this.maxCorner, width, height, guid, this.playable, this.biomeConnection,
                start, explored);
    }

    @Override
    public String toString() {
        return "Room [" + minCorner.toString() + "] " + width + "x" + height;
    }
}

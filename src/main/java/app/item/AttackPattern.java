/*
 * Maps an attack shape to the tiles it hits around an attacker. Each constant overrides getTiles,
 * which steps once from the attacker's tile along the facing direction and, for the wider shapes,
 * along its neighbouring directions from previous() and next(). The size passed to each
 * constructor equals the number of tiles that constant's getTiles returns: 1, 3, 2, 5 and 8.
 * findPattern turns a configured name back into a constant and is used when item templates are
 * loaded.
 */
package app.item;

import app.hud.config.MenuGraphic;
import app.geometry.Direction;
import app.geometry.Tile;

import java.util.ArrayList;
import java.util.List;

public enum AttackPattern {
    /**
     * Hits only the tile one step ahead in the facing direction.
     */
    SINGLE_TILE("Single tile", "Single", "single", 1, MenuGraphic.ITEM_PATTERN_SINGLE){
        @Override
        public List<Tile> getTiles(final Direction facing, final Tile initialTile) {
            final List<Tile> tiles = new ArrayList<> ();
            tiles.add(facing.step(initialTile));
            return tiles;
        }
    },
    /**
     * Steps from initialTile along facing and along both neighbouring directions, so the list
     * order is ahead, previous side, next side.
     */
    LEFT_AND_RIGHT("45 degrees - left and right tiles", "Cleave", "left_right", 3,
        MenuGraphic.ITEM_PATTERN_LEFT_AND_RIGHT_CIRCLE){
        @Override
        public List<Tile> getTiles(final Direction facing, final Tile initialTile) {
            final List<Tile> tiles = new ArrayList<> ();
            tiles.add(facing.step(initialTile));
            tiles.add(facing.previous().step(initialTile));
            tiles.add(facing.next().step(initialTile));
            return tiles;
        }
    },
    /**
     * The second tile is stepped from the first one, not from initialTile, so the reach is two
     * tiles in a straight line ahead.
     */
    THRUST("Thrust - tile and the next forward tile", "Thrust", "thrust", 2,
        MenuGraphic.ITEM_PATTERN_THRUST){
        @Override
        public List<Tile> getTiles(final Direction facing, final Tile initialTile) {
            final List<Tile> tiles = new ArrayList<> ();
            final Tile step = facing.step(initialTile);
            tiles.add(step);
            tiles.add(facing.step(step));
            return tiles;
        }
    },
    /**
     * Adds the directions two away on each side to the cleave, giving five tiles in the order
     * ahead, previous, next, previous-previous, next-next.
     */
    HALF_CIRCLE("180 degrees - half circle", "Half Circle", "half_circle", 5,
        MenuGraphic.ITEM_PATTERN_HALF_CIRCLE){
        @Override
        public List<Tile> getTiles(final Direction facing, final Tile initialTile) {
            final List<Tile> tiles = new ArrayList<> ();
            tiles.add(facing.step(initialTile));
            tiles.add(facing.previous().step(initialTile));
            tiles.add(facing.next().step(initialTile));
            tiles.add(facing.previous().previous().step(initialTile));
            tiles.add(facing.next().next().step(initialTile));
            return tiles;
        }
    },
    /**
     * Ignores facing entirely and steps once from initialTile in each of the first eight planar
     * directions, so it needs planarDirections() to hold at least eight entries.
     */
    FULL_CIRCLE("360 degrees - full circle", "Circle", "full_circle", 8,
        MenuGraphic.ITEM_PATTERN_FULL_CIRCLE) {
        @Override
        public List<Tile> getTiles(final Direction facing, final Tile initialTile) {
            final List<Tile> tiles = new ArrayList<> ();
            final List<Direction> planarDirections = Direction.planarDirections();
            for (int i = 0; i < 8; i++) {
                tiles.add(planarDirections.get(i).step(initialTile));
            }
            return tiles;
        }
    };

    private final String name;
    private final int size;

    AttackPattern(final String name, final String key, final String shortKey, final int size,
                  final MenuGraphic icon) {
        this.name = name;
        this.size = size;
    }

    /**
     * Matches the display name, such as "Single tile", case-insensitively. An unmatched or null
     * name falls back to SINGLE_TILE instead of failing, because equalsIgnoreCase returns false
     * for null.
     */
    public static AttackPattern findPattern(final String name) {
        for (final AttackPattern attackPattern : values()) {
            if (attackPattern.getName().equalsIgnoreCase(name)) {
                return attackPattern;
            }
        }

        return SINGLE_TILE;
    }

    /**
     * Each implementation builds a new ArrayList per call, so callers may change the result
     * without affecting later calls.
     */
    public abstract List<Tile> getTiles(final Direction facing, final Tile initialTile);

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }
}

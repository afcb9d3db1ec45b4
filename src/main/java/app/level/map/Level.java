/*
 * Describes one level as a square grid of tile codes plus per-tile decorators, items and
 * characters, and a list of rooms. The constructor normalises its inputs: it generates a random
 * UUID when no id is given, derives the side length from the tile array, and turns decorator
 * values that may be single definitions or lists into lists. Maps and lists are copied into fresh
 * containers, but the getters hand those containers out directly, so changes through them reach
 * the level. tileAt reads the grid through a linear index and answers 0 instead of throwing when
 * that index leaves the array.
 */
package app.level.map;

import app.biome.MathUtil;
import app.decorator.DecoratorDefinition;
import app.geometry.Tile;
import app.item.Item;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Level {

    private String id;

    private final int size;
    private final byte[] tiles;
    private final Map<Tile, List<DecoratorDefinition>> decorators;
    private final Map<Tile, Item> items;
    private final Map<Tile, Cell> characters;
    private final List<Room> rooms;
    private String name;
    private boolean sealed;

    public Level(final String id, final String name, final byte[] tiles, final Map<Tile, ?> decorators,
                 final Map<Tile, Item> items, final Map<Tile, Cell> characters, final List<Room> rooms,
                 final boolean sealed, final String format) {
        super();

        // A null or empty id becomes a random UUID string, so every level gets a non-empty id to
        // key LevelCatalog's lookup map.
        this.id = (id == null || id.isEmpty()) ? UUID.randomUUID().toString() : id;
        this.name = name;

        // Side length is the truncated square root of the array length, e.g. 100 bytes give 10;
        // the copy below relies on the length being a perfect square.
        this.size = (int) Math.sqrt(tiles.length);
        this.tiles = new byte[this.size * this.size];
        System.arraycopy(tiles, 0, this.tiles, 0, tiles.length);

        this.decorators = new HashMap<>();
        for (final Map.Entry<Tile, ?> d : decorators.entrySet()) {
            final Object o = d.getValue();

            final List<DecoratorDefinition> dd;
            // A single definition is wrapped in a one-element list, so every value in
            // this.decorators is a List.
            if (o instanceof DecoratorDefinition) {
                dd = new ArrayList<>();
                dd.add((DecoratorDefinition) o);
            } else if (o instanceof List) {
                dd = new ArrayList<>();

                // List elements that are not decorator definitions are skipped without any log.
                for (final Object element : ((List<?>) o)) {
                    if (element instanceof DecoratorDefinition) {
                        dd.add((DecoratorDefinition) element);
                    }
                }
            } else {
                // Any other value, null included, is logged but still gets an entry, mapped to an
                // empty list.
                Log2.errorWith("UNKNOWN CLASS FOUND IN MAP DESIGN DECORATOR MAP: " + o, this);
                dd = new ArrayList<>();
            }
            this.decorators.put(d.getKey(), dd);
        }

        this.items = new HashMap<>(items);
        this.characters = new HashMap<>(characters);
        this.rooms = new ArrayList<>(rooms);

        this.sealed = sealed;
    }

    public Map<Tile, List<DecoratorDefinition>> getDecorators() {
        return this.decorators;
    }

    public String getId() {
        return this.id;
    }

    public Map<Tile, Item> getItems() {
        return this.items;
    }

    public String getName() {
        return this.name;
    }

    public Map<Tile, Cell> getCharacters() {
        return this.characters;
    }

    public List<Room> getRooms() {
        return this.rooms;
    }

    public int getSize() {
        return this.size;
    }

    public byte tileAt(final int x, final int y) {
        final int lin = MathUtil.linearIndex(x, y, this.size);

        // An index outside the array is logged and answered with 0 rather than an exception.
        if (lin < 0 || lin >= this.tiles.length) {
            Log2.errorWith("Out of bounds get request " + x + "," + y, this);

            return 0;
        }

        return this.tiles[lin];
    }

    public boolean isSealed() {
        return this.sealed;
    }

    @Override
    public String toString() {
        return this.name;
    }
}

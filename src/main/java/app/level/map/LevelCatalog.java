/*
 * Builds every Level from a configuration batch at construction time and keeps them in a read-only
 * map keyed by level id. For each module it resolves tile, decorator, item and character names
 * against the supplied libraries, logging and dropping any name that fails to resolve, then
 * assembles rooms and passes everything to the Level constructor. Modules that end up with the
 * same id overwrite each other, so the last one wins. After construction, findLevel is the only
 * way to reach the levels.
 */
package app.level.map;

import app.biome.MathUtil;
import app.config.proto.SettingsProto.Batch;
import app.config.proto.SettingsProto.Item8;
import app.config.proto.SettingsProto.Module;
import app.config.proto.SettingsProto.Options;
import app.config.proto.SettingsProto.Record5;
import app.config.proto.SettingsProto.Selection;
import app.creature.ActionType;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;
import app.geometry.Direction;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemDatabase;
import app.item.ItemGroup;
import app.tileset.TileLibrary;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelCatalog {

    private final Map<String, Level> levelsById;

    public LevelCatalog(final Batch batch, final TileLibrary tileLibrary,
                        final DecorationIndex decoratorIndex, final ItemDatabase itemDatabase,
                        final CharacterRegistry characterRegistry) {
        super();

        final Map<String, Level> levelsByName = new HashMap<>();
        final Map<String, Level> levelsById = new HashMap<>();

        for (int i = 0, len = batch.getModuleCount(); i < len; i++) {
            final Module design = batch.getModule(i);
            // The grid is square with side getPublicDependency(), e.g. 32 gives 1024 tile bytes;
            // cells no entry sets stay 0.
            final byte[] tiles = new byte[design.getPublicDependency() * design.getPublicDependency()];

            for (int j = 0, len2 = design.getItemCount(); j < len2; j++) {
                final Item8 load = design.getItem(j);
                final app.tileset.TileDefinition tile = tileLibrary.getTileByName(load.getName());

                if (tile == null) {
                    Log2.errorWith(
                            "Missing tile definition '" + load.getName()
                                    + "', dropping from map design " + design.getName(),
                            this);
                } else {
                    // The item's index and size fields act as x and y on the grid; the result is
                    // used unchecked, so it must fall inside the array or the write throws.
                    final int idx = MathUtil
                            .linearIndex(load.getIndex(), load.getSize(), design.getPublicDependency());
                    tiles[idx] = tile.getCode();
                }
            }

            final Map<Tile, List<DecoratorDefinition>> decorators = new HashMap<>();
            for (int j = 0, len2 = design.getOtherItemCount(); j < len2; j++) {
                final Selection sel = design.getOtherItem(j);

                // Each selection yields a list, which is stored even when none of its names
                // resolve and it stays empty.
                final List<DecoratorDefinition> list = new ArrayList<>();

                for (int k = 0, len3 = sel.getValueCount(); k < len3; k++) {
                    final DecoratorDefinition dd = decoratorIndex.getByName(sel.getValue(k));

                    if (dd == null) {
                        Log2.errorWith(
                                "Missing decorator definition '" + sel.getValue(k)
                                        + "', dropping from map design " + design.getName(),
                                this);
                    } else {
                        list.add(dd);
                    }
                }
                // A later selection at the same tile replaces the earlier list instead of merging
                // with it.
                decorators.put(Tile.of(sel.getPageIndex(), sel.getPageSize()), list);
            }

            final Map<Tile, Item> items = new HashMap<>();
            for (int j = 0, len2 = design.getSubItemCount(); j < len2; j++) {
                final Item8 itemLoad = design.getSubItem(j);
                final Item item = itemDatabase.getItem(itemLoad.getName());

                if (item == null) {
                    Log2.errorWith(
                            "Missing item definition '" + itemLoad.getName()
                                    + "', dropping from map design " + design.getName(),
                            this);
                } else {
                    // One item per tile: a later entry at the same position overwrites the earlier
                    // one.
                    items.put(Tile.of(itemLoad.getIndex(), itemLoad.getSize()), item);
                }
            }

            final List<Room> rooms = new ArrayList<>();
            for (int j = 0, len2 = design.getOptionCount(); j < len2; j++) {
                final Options roomLoad = design.getOption(j);
                // Arguments are positional, so width, height, depth, weight, visible, enabled and
                // locked become Room's x, y, width, height, flipX, flipY and locked, in that
                // order.
                final Room room = new Room(roomLoad.getWidth(), roomLoad.getHeight(), roomLoad.getDepth(),
                        roomLoad.getWeight(), roomLoad.getVisible(), roomLoad.getEnabled(), roomLoad.getLocked());

                rooms.add(room);
            }

            final Map<Tile, Cell> characters = new HashMap<>();
            for (int j = 0, len2 = design.getServiceCount(); j < len2; j++) {
                final Record5 record = design.getService(j);

                final CharacterDefinition chDef = characterRegistry.getCharacter(record.getName());
                if (chDef == null) {
                    Log2.errorWith(
                            "Missing character definition '" + record.getName()
                                    + "', dropping from map design " + design.getName(),
                            this);
                } else {
                    // Mode and level numbers become an action type and a direction; if either
                    // comes back null, Cell substitutes its defaults.
                    final ActionType aType = ActionType.fromId(record.getMode());
                    final Direction dir = Direction.fromIndex(record.getLevel());
                    ItemGroup item = null;

                    final String itemName = record.getTitle();

                    // The item group is looked up only when a title is present; otherwise the cell
                    // carries no item.
                    if (itemName != null) {
                        item = itemDatabase.getAmmunition(itemName);
                    }

                    // Version and size serve as the cell's x and y, and hidden, active and visible
                    // become solid, lit and known.
                    final Cell cell = new Cell(chDef, aType, dir, record.getKind(), item, record.getVersion(),
                            record.getSize(), record.getHidden(), record.getActive(), record.getVisible(),
                            record.getLabel());
                    // The map key uses the same coordinates the cell stores, so a second character
                    // at one position replaces the first.
                    characters.put(Tile.of(record.getVersion(), record.getSize()), cell);
                }
            }

            // The secondary name becomes the id, so an empty one makes Level generate a random
            // UUID; the module name becomes the display name.
            final Level level = new Level(design.getSecondaryName(), design.getName(), tiles, decorators,
                    items, characters, rooms, design.getFlag(), ""
            );

            levelsByName.put(level.getName(), level);
            // Indexed by the id after Level's normalisation, so a generated UUID is the only key
            // that reaches such a level.
            levelsById.put(level.getId(), level);
        }

        Collections.unmodifiableMap(levelsByName);
        // The read-only view stops callers from adding or removing levels; the Level objects
        // themselves stay mutable through their getters.
        this.levelsById = Collections.unmodifiableMap(levelsById);
    }

    public Level findLevel(String id) {
        // Returns null for an unknown id.
        return this.levelsById.get(id);
    }
}

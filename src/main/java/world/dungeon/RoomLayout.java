/*
 * Builds the lookup of room definitions and room sets from a configuration Batch. Each room's
 * references are resolved against the decoration index, the character registry and the item
 * database. All rooms are read first and stored by guid; room set entries are then resolved
 * against those guids, so a set can only refer to rooms in the same batch. References that fail to
 * resolve are logged and dropped, and loading goes on. After construction the lookups are read
 * only, through getRoom and getRoomSet.
 */
package world.dungeon;

import app.config.proto.SettingsProto.Batch;
import app.config.proto.SettingsProto.DecoratorRefProto;
import app.config.proto.SettingsProto.RoomProto;
import app.config.proto.SettingsProto.RoomSetEntryProto;
import app.config.proto.SettingsProto.RoomSetProto;
import app.creature.CharacterRegistry;
import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;
import app.item.ItemDatabase;
import app.item.ItemGroup;
import app.level.decorator.resolve.DecoratorChooser;
import app.level.decorator.resolve.FixedDecorator;
import app.level.decorator.resolve.TaggedDecorator;
import app.util.log.Log2;
import world.dungeon.RoomSet.WeightedRoom;
import world.npc.NpcGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomLayout {

    private final List<RoomSet> roomSets;
    /**
     * Keyed by set guid; when two sets share a guid, the later one in the batch wins.
     */
    private final Map<String, RoomSet>            roomSetsByGuid;
    /**
     * Keyed by the definition's guid, which is the proto label, or a random UUID when the label is
     * empty; a later room with the same guid replaces the earlier one.
     */
    private final Map<String, RoomDefinition>   roomsByGuid;

    public RoomLayout(final Batch batch, final DecorationIndex decorations, final CharacterRegistry characters,
                      final ItemDatabase items) {
        Map<String, RoomDefinition> roomsByName = new HashMap<>();
        Map<String, RoomDefinition> roomsByGuid = new HashMap<>();
        Map<String, RoomSet> roomSetsByGuid = new HashMap<>();
        Map<String, RoomSet> roomSetsByName = new HashMap<>();
        List<RoomSet> roomSets = new ArrayList<>();

        // Room definitions
        for (int roomIndex = 0; roomIndex < batch.getRoomsCount(); roomIndex++) {
            final RoomProto profile = batch.getRooms(roomIndex);
            final List<DecoratorChooser> floorDecorators = new ArrayList<>();
            // Groups become floor decorators. An enabled entry names a fixed decorator, which must
            // exist in the index; a disabled entry is taken as a tag and is not checked here.
            for (int j = 0; j < profile.getGroupsCount(); j++) {
                final DecoratorRefProto setting = profile.getGroups(j);
                final DecoratorChooser dc;
                if (setting.getEnabled()) {
                    // Fixed decorator guid
                    DecoratorDefinition fixed = decorations.getByName(setting.getValue());
                    // An unknown fixed decorator is logged and skipped, so the room loads with one
                    // decorator fewer.
                    if (fixed == null) {
                        Log2.errorWith("Unknown decorator found in room " +
                                ": " + profile.getNameString() + " with guid '" + setting.getValue() + "'", this);
                        continue;
                    } else {
                        // Only the name string is kept; the looked-up definition served just to
                        // check that the name exists.
                        dc = new FixedDecorator(setting.getValue());
                    }
                } else {
                    // Tagged decorator
                    dc = new TaggedDecorator(setting.getValue());

                }
                floorDecorators.add(dc);
            }


            final List<DecoratorChooser> wallDecorators = new ArrayList<>();
            // Entries become wall decorators under the same fixed-or-tagged rule.
            for (int j = 0; j < profile.getEntriesCount(); j++) {
                final DecoratorRefProto setting = profile.getEntries(j);
                final DecoratorChooser dc;
                if (setting.getEnabled()) {
                    // Fixed decorator guid
                    DecoratorDefinition fixed = decorations.getByName(setting.getValue());
                    if (fixed == null) {
                        Log2.errorWith("Unknown decorator found in room " +
                                ": " + profile.getNameString() + " with guid '" + setting.getValue() + "'", this);
                        continue;
                    } else {
                        dc = new FixedDecorator(setting.getValue());
                    }
                } else {
                    // Tagged decorator
                    dc = new TaggedDecorator(setting.getValue());

                }
                wallDecorators.add(dc);
            }


            final List<DecoratorChooser> ceilingDecorators = new ArrayList<>();
            // Blocks become ceiling decorators under the same rule.
            for (int j = 0; j < profile.getBlocksCount(); j++) {
                final DecoratorRefProto setting = profile.getBlocks(j);
                final DecoratorChooser dc;
                if (setting.getEnabled()) {
                    // Fixed decorator guid
                    DecoratorDefinition fixed = decorations.getByName(setting.getValue());
                    if (fixed == null) {
                        Log2.errorWith("Unknown decorator on wall found in room " +
                                ": " + profile.getNameString() + " with guid '" + setting.getValue() + "'", this);
                        continue;
                    } else {
                        dc = new FixedDecorator(setting.getValue());
                    }
                } else {
                    // Tagged decorator
                    dc = new TaggedDecorator(setting.getValue());

                }
                ceilingDecorators.add(dc);
            }

            final List<DecoratorChooser> doorDecorators = new ArrayList<>();
            // Extras become door decorators under the same rule.
            for (int j = 0; j < profile.getExtrasCount(); j++) {
                final DecoratorRefProto setting = profile.getExtras(j);
                final DecoratorChooser dc;
                if (setting.getEnabled()) {
                    // Fixed decorator guid
                    DecoratorDefinition fixed = decorations.getByName(setting.getValue());
                    if (fixed == null) {
                        Log2.errorWith("Unknown decorator on wall found in room " +
                                ": " + profile.getNameString() + " with guid '" + setting.getValue() + "'", this);
                        continue;
                    } else {
                        dc = new FixedDecorator(setting.getValue());
                    }
                } else {
                    // Tagged decorator
                    dc = new TaggedDecorator(setting.getValue());

                }
                doorDecorators.add(dc);
            }

            final List<DecoratorDefinition> doors = new ArrayList<>();
            // Aliases name door decorators, which are resolved to their definitions now; unknown
            // names are logged and skipped.
            for (int i = 0; i < profile.getAliasesCount(); i++) {
                DecoratorDefinition door = decorations.getByName(profile.getAliases(i));
                if (door == null) {
                    Log2.errorWith("Unknown door found in room " +
                            ": " + profile.getNameString() + " with guid '" + profile.getAliases(i) + "'", this);
                    continue;
                } else { doors.add(door); }
            }

            final List<DecoratorDefinition> decoWalls = new ArrayList<>();
            // The names list holds deco wall decorators, which are resolved and skipped in the
            // same way.
            for (int i = 0; i < profile.getNamesCount(); i++) {
                DecoratorDefinition wall = decorations.getByName(profile.getNames(i));
                if (wall == null) {
                    Log2.errorWith("Unknown deco wall found in room " +
                            ": " + profile.getNameString() + " with guid '" + profile.getNames(i) + "'", this);
                    continue;
                } else { decoWalls.add(wall); }
            }

            final List<NpcGroup> npcGroups = new ArrayList<>();
            // Tags name NPC groups, looked up in the character registry.
            for (int i = 0; i < profile.getTagsCount(); i++) {
                NpcGroup group = characters.getNpcGroup(profile.getTags(i));
                if (group == null) {
                    Log2.errorWith("Unknown npc group found in room " +
                            ": " + profile.getNameString() + " with guid '" + profile.getTags(i) + "'", this);
                    continue;
                } else { npcGroups.add(group); }
            }

            final List<ItemGroup> itemGroups = new ArrayList<>();
            for (int i = 0; i < profile.getKeysCount(); i++) {
                // Keys name item groups, looked up through getAmmunition.
                ItemGroup group = items.getAmmunition(profile.getKeys(i));
                if (group == null) {
                    Log2.errorWith("Unknown item group found in room " +
                            ": " + profile.getNameString() + " with guid '" + profile.getKeys(i) + "'", this);
                    continue;
                } else { itemGroups.add(group); }
            }



            // Arguments go by position. The label becomes the guid and the name stays the name.
            // Index and priority give the width bounds, latitude the commonness, and size and
            // count the height bounds. Longitude becomes the rarity, order and level the depth
            // bounds, ratio the density and weight the weight. Active becomes the unique flag,
            // total and depth the seed range, visible the fixed flag and the values list the tags.
            final RoomDefinition roomDef = new RoomDefinition(
                    profile.getLabelString(),
                    profile.getNameString(),
                    profile.getCodeString(),
                    floorDecorators,
                    wallDecorators,
                    ceilingDecorators,
                    doorDecorators,
                    doors,
                    decoWalls,
                    npcGroups,
                    itemGroups,
                    profile.getIndex(),
                    profile.getPriority(),
                    profile.getLatitude(),
                    profile.getSize(),
                    profile.getCount(),
                    profile.getLongitude(),
                    profile.getOrder(),
                    profile.getLevel(),
                    profile.getRatio(),
                    profile.getWeight(),
                    profile.getActive(),
                    profile.getTotal(),
                    profile.getDepth(),
                    profile.getVisible(),
                    profile.getValuesList());

            roomsByName.put(roomDef.getName(), roomDef);
            // A room with an empty label is stored under the random guid its definition generated.
            roomsByGuid.put(roomDef.getGuid(), roomDef);

        }

        // room sets
        for (int setIndex = 0; setIndex < batch.getPanelsCount(); setIndex++) {
            final RoomSetProto record = batch.getPanels(setIndex);
            final List<WeightedRoom> entries = new ArrayList<>();
            for (int j = 0; j < record.getEntriesCount(); j++) {
                final RoomSetEntryProto weightedRecord = record.getEntries(j);
                // Each entry's name field is looked up as a room guid.
                final RoomDefinition def = roomsByGuid.get(weightedRecord.getName());
                // An unresolved room is dropped from the set, which then picks only among the
                // remaining entries.
                if (def == null) {
                    Log2.errorWith("Unknown room found in RoomSet " +
                            record.getKey() + ", dropping.", this);
                    continue;
                }
                // The entry's value becomes the picking weight.
                final WeightedRoom room = new WeightedRoom(def, weightedRecord.getValue());
                entries.add(room);
            }
            // The record's value becomes the set guid, its key the name and its note the
            // description.
            final RoomSet roomSet =
                    new RoomSet(record.getValue(), record.getKey(), entries, record.getNote());

            roomSetsByGuid.put(roomSet.getGuid(), roomSet);
            roomSetsByName.put(roomSet.getName(), roomSet);
            roomSets.add(roomSet);
        }

        Collections.unmodifiableMap(roomsByName);
        // The fields hold unmodifiable views of local collections that nothing else references, so
        // the layout cannot change after construction.
        this.roomsByGuid = Collections.unmodifiableMap(roomsByGuid);
        Collections.unmodifiableMap(roomSetsByName);
        this.roomSetsByGuid = Collections.unmodifiableMap(roomSetsByGuid);
        this.roomSets = Collections.unmodifiableList(roomSets);

    }

    /**
     * Returns null when no room has this guid.
     */
    public RoomDefinition getRoom(final String guid) {
        return this.roomsByGuid.get(guid);
    }

    /**
     * Returns null when no set has this guid.
     */
    public RoomSet getRoomSet(final String guid) {
        return this.roomSetsByGuid.get(guid);
    }
}

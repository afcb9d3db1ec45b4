/*
 * Declares the fixed set of storage tables as enum constants. Each constant carries a table name,
 * two flags, an ordered column list and its own list of column indexes. The shared constructor
 * calls each constant's defineColumns override once, while the enum class initializes, and keeps
 * the result as a fixed column list for the program's life. getIndexes, by contrast, builds its
 * list again on every call. toString yields the table name, so a constant can stand directly
 * wherever the table name is needed as text, and getKeyedTables exposes a fixed subset of five
 * constants.
 */
package app.db.schema;

import app.db.column.ColumnName;
import app.db.schema.ability.AbilityColumn;
import app.db.schema.boss.BossColumn;
import app.db.schema.columns.DiscoveredColumn;
import app.db.schema.columns.LocalDecoratorColumn;
import app.db.schema.columns.MapColumn;
import app.db.schema.columns.RoomColumn;
import app.db.schema.columns.WorldAreaColumn;
import app.db.schema.entity.CharacterEffectColumn;
import app.db.schema.entity.ItemColumn;
import app.db.schema.entity.NpcAbilityColumn;
import app.db.schema.entity.NpcColumn;
import app.db.schema.entity.NpcRelationColumn;
import app.data.schema.ephemera.EphemeraEffectField;
import app.data.schema.event.EventEffectField;
import app.data.schema.event.EventIndexField;
import app.data.schema.event.EventInstanceField;
import app.data.schema.item.ItemField;
import app.data.schema.item.ItemOriginField;
import app.data.schema.item.ItemOwnerField;
import app.data.schema.keyvalue.KeyIntegerValueField;
import app.data.schema.keyvalue.KeyRealValueField;
import app.data.schema.keyvalue.KeyTextValueField;
import app.data.schema.level.BiomeField;
import app.data.schema.level.LevelProgressField;
import app.data.schema.level.WorldBoundsField;
import com.game.app.data.schema.items.ContainerItemColumn;
import com.game.app.data.schema.items.ModifierDefinitionColumn;
import com.game.app.data.schema.items.ModifierLinkColumn;
import com.game.app.data.schema.items.ModifierStatColumn;
import com.game.app.data.schema.items.ModifierValueColumn;
import app.db.schema.projectile.ProjectileColumn;
import app.db.schema.settings.SettingColumn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every constant has a body, making it an anonymous subclass. Because defineColumns is abstract,
 * each one must override it; each here also overrides getIndexes. Constructor arguments are table
 * name, then spatial, then worldScoped. Reordering constants changes values() order and ordinal()
 * for any code that relies on them.
 */
public enum GameTable implements IndexProvider {
   /**
    * Two columns, no indexes, and both flags false, like every constant whose columns do not begin
    * with the three X/Y/Z index columns.
    */
   ABILITIES("abilities_table", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         // Collections.emptyList returns a shared immutable list, so a caller that tries to add to
         // the result gets UnsupportedOperationException. COSMETICS and CUSTOMIZATIONS instead
         // return a mutable empty ArrayList.
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         // The list order set by these add calls is the column order later returned by getColumns.
         // The constructor wraps this list, so nothing needs copying here.
         List<Column> columns = new ArrayList<>();
         columns.add(AbilityColumn.ACTIVE_ABILITY_NAME);
         columns.add(AbilityColumn.ABILITY_END_TURN);
         return columns;
      }
   },
   /**
    * Built entirely from ProjectileColumn constants: a GUID, source and target world coordinates,
    * a depth, and paired millisecond and turn values for DEAD_AT and CHECK_AT.
    */
   AI_GROUPS("ai_groups", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ProjectileColumn.GUID);
         columns.add(ProjectileColumn.SOURCE_WORLD_X);
         columns.add(ProjectileColumn.SOURCE_WORLD_Y);
         columns.add(ProjectileColumn.TARGET_WORLD_X);
         columns.add(ProjectileColumn.TARGET_WORLD_Y);
         columns.add(ProjectileColumn.DEPTH_Z);
         columns.add(ProjectileColumn.DEAD_AT_MS);
         columns.add(ProjectileColumn.DEAD_AT_TURN);
         columns.add(ProjectileColumn.CHECK_AT_MS);
         columns.add(ProjectileColumn.CHECK_AT_TURN);
         return columns;
      }
   },
   AUDIO("audio_table", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         // Takes every SettingColumn in values() order, which is declaration order. Adding,
         // removing or reordering a SettingColumn constant therefore changes this table's columns
         // with no edit here.
         for (SettingColumn audio : SettingColumn.values()) {
            columns.add(audio);
         }
         return columns;
      }
   },
   /**
    * First of the spatial constants. Like ROOM_CONNECTION, it has seven columns in this order:
    * three indices, then a world start and end pair, here taken from WorldBoundsField.
    */
   BIOME_CONNECTION_INFO("biome_connection", true, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(WorldBoundsField.X_INDEX);
         columns.add(WorldBoundsField.Y_INDEX);
         columns.add(WorldBoundsField.Z_INDEX);
         columns.add(WorldBoundsField.X_WORLD_START);
         columns.add(WorldBoundsField.Y_WORLD_START);
         columns.add(WorldBoundsField.X_WORLD_END);
         columns.add(WorldBoundsField.Y_WORLD_END);
         return columns;
      }
   },
   /**
    * Spatial, with three index columns followed by a world centre, a radius, a biome type GUID and
    * three boolean-named flags.
    */
   BIOME_INFO("biome_info", true, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(BiomeField.X_INDEX);
         columns.add(BiomeField.Y_INDEX);
         columns.add(BiomeField.Z_INDEX);
         columns.add(BiomeField.X_WORLD_CENTER);
         columns.add(BiomeField.Y_WORLD_CENTER);
         columns.add(BiomeField.BIOME_RADIUS);
         columns.add(BiomeField.BIOME_TYPE_GUID);
         columns.add(BiomeField.IS_BACKGROUND_GENERATED);
         columns.add(BiomeField.IS_DROPPED);
         columns.add(BiomeField.IS_INJECTED);
         return columns;
      }
   },
   /**
    * Two columns pairing an ORDER value with a BOSS_GUID, with no index on either.
    */
   BOSS_ORDER("boss_order", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(BossColumn.ORDER);
         columns.add(BossColumn.BOSS_GUID);
         return columns;
      }
   },
   CHARACTER_EFFECT("character_effects_table", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         // Indexes OWNING_CHARACTER_GUID, which is also this table's first column. Every indexed
         // column in this enum is one of its own table's columns, a rule to keep when adding
         // indexes.
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(CharacterEffectColumn.OWNING_CHARACTER_GUID, false));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(CharacterEffectColumn.OWNING_CHARACTER_GUID);
         columns.add(CharacterEffectColumn.EFFECT_GUID);
         columns.add(CharacterEffectColumn.LIFE_TIME_TURN);
         columns.add(CharacterEffectColumn.IS_FOREVER);
         return columns;
      }
   },
   /**
    * Built from ContainerItemColumn: the owning container GUID, which is also the indexed column,
    * plus NAME and CATEGORY.
    */
   CHARACTER_FLAG("character_flags", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(ContainerItemColumn.OWNING_CONTAINER_GUID, false));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ContainerItemColumn.OWNING_CONTAINER_GUID);
         columns.add(ContainerItemColumn.NAME);
         columns.add(ContainerItemColumn.CATEGORY);
         return columns;
      }
   },
   /**
    * Shares the ITEM_GUID, ITEM_DEFINITION, ITEM_LEVEL, ITEM_XP and ENCHANTMENT_GUID names with
    * ITEM, but takes them from ItemColumn rather than ItemField. It replaces ITEM's location
    * columns with OWNER_GUID and GEAR_SLOT, and indexes OWNER_GUID.
    */
   CHARACTER_INVENTORY("character_inventory", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(ItemColumn.OWNER_GUID, false));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ItemColumn.OWNER_GUID);
         columns.add(ItemColumn.GEAR_SLOT);
         columns.add(ItemColumn.ITEM_GUID);
         columns.add(ItemColumn.ITEM_DEFINITION);
         columns.add(ItemColumn.ITEM_LEVEL);
         columns.add(ItemColumn.ITEM_XP);
         columns.add(ItemColumn.ENCHANTMENT_GUID);
         return columns;
      }
   },
   /**
    * Same leading three column names as CHARACTER_FLAG, taken from ModifierValueColumn, plus a
    * VALUE column. Indexed on the owning container GUID.
    */
   CHARACTER_KEY_VALUE("character_key_value", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(ModifierValueColumn.OWNING_CONTAINER_GUID, false));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ModifierValueColumn.OWNING_CONTAINER_GUID);
         columns.add(ModifierValueColumn.NAME);
         columns.add(ModifierValueColumn.CATEGORY);
         columns.add(ModifierValueColumn.VALUE);
         return columns;
      }
   },
   /**
    * Holds a current value split into CUR_VALUE and CUR_DECIMAL, alongside MIN_VALUE and
    * MAX_VALUE. This constant comes first in the list returned by getKeyedTables.
    */
   CONCRETE_RESOURCES("concrete_resources", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(ModifierStatColumn.OWNING_CONTAINER_GUID, false));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ModifierStatColumn.OWNING_CONTAINER_GUID);
         columns.add(ModifierStatColumn.NAME);
         columns.add(ModifierStatColumn.CATEGORY);
         columns.add(ModifierStatColumn.CUR_VALUE);
         columns.add(ModifierStatColumn.CUR_DECIMAL);
         columns.add(ModifierStatColumn.MIN_VALUE);
         columns.add(ModifierStatColumn.MAX_VALUE);
         return columns;
      }
   },
   COSMETICS("cosmetics_list", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         // Returns a new mutable ArrayList on each call, rather than the shared immutable empty
         // list most unindexed tables return.
         return new ArrayList<>();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         // COSMETICS and CUSTOMIZATIONS add the same three shared ColumnName constants in the same
         // order, so their rows have identical shape. Both appear in getKeyedTables.
         columns.add(ColumnName.GUID);
         columns.add(ColumnName.IS_ACTIVE);
         columns.add(ColumnName.ORDINAL);
         return columns;
      }
   },
   CUSTOMIZATIONS("customization_list", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return new ArrayList<>();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ColumnName.GUID);
         columns.add(ColumnName.IS_ACTIVE);
         columns.add(ColumnName.ORDINAL);
         return columns;
      }
   },
   /**
    * Eight columns from ModifierDefinitionColumn: owner, NAME, CATEGORY, a BASE_VALUE, then
    * minimum and maximum pairs for a modifier and a multiplier. Indexed on the owner.
    */
   DYNAMIC_RESOURCES("dynamic_resources", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(ModifierDefinitionColumn.OWNING_CONTAINER_GUID, false));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ModifierDefinitionColumn.OWNING_CONTAINER_GUID);
         columns.add(ModifierDefinitionColumn.NAME);
         columns.add(ModifierDefinitionColumn.CATEGORY);
         columns.add(ModifierDefinitionColumn.BASE_VALUE);
         columns.add(ModifierDefinitionColumn.MODIFIER_MINIMUM);
         columns.add(ModifierDefinitionColumn.MODIFIER_MAXIMUM);
         columns.add(ModifierDefinitionColumn.MULTIPLIER_MINIMUM);
         columns.add(ModifierDefinitionColumn.MULTIPLIER_MAXIMUM);
         return columns;
      }
   },
   KEY_VALUE_INT("key_value_int", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         // KEY is indexed with the flag true. The same flag is used by the other two KEY_VALUE
         // tables, ITEM, ITEM_KNOWN and STAT_LINK's UNIQUE_GUID; every other index in this enum
         // passes false.
         list.add(new ColumnIndex(KeyIntegerValueField.KEY, true));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(KeyIntegerValueField.KEY);
         columns.add(KeyIntegerValueField.VALUE);
         return columns;
      }
   },
   KEY_VALUE_REAL("key_value_real", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(KeyRealValueField.KEY, true));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(KeyRealValueField.KEY);
         columns.add(KeyRealValueField.VALUE);
         return columns;
      }
   },
   /**
    * Same two-column key/value shape and true-flagged key index as KEY_VALUE_INT and
    * KEY_VALUE_REAL. Of these three tables, only KEY_VALUE_INT and KEY_VALUE_REAL appear in
    * getKeyedTables.
    */
   KEY_VALUE_STRING("key_value_string", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(KeyTextValueField.KEY, true));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(KeyTextValueField.KEY);
         columns.add(KeyTextValueField.VALUE);
         return columns;
      }
   },
   /**
    * Spatial, with twenty-five columns. Its index is on GUID, the fourth column, not on any of the
    * three leading index columns.
    */
   NPC_TYPE_LOCATION("npc_type_loc_table", true, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(NpcColumn.GUID, false));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         // Column order here is the order getColumns reports, so inserting a column mid-list
         // shifts the position of every column after it.
         List<Column> columns = new ArrayList<>();
         columns.add(NpcColumn.X_INDEX);
         columns.add(NpcColumn.Y_INDEX);
         columns.add(NpcColumn.Z_INDEX);
         columns.add(NpcColumn.GUID);
         columns.add(NpcColumn.LOCAL_X);
         columns.add(NpcColumn.LOCAL_Y);
         columns.add(NpcColumn.DEFINITION_GUID);
         columns.add(NpcColumn.CHARACTER_STATE);
         columns.add(NpcColumn.LAST_HANDLED_TURN);
         columns.add(NpcColumn.AI_FOCUS);
         columns.add(NpcColumn.IS_PLAYER_KNOWN);
         columns.add(NpcColumn.LAST_PLAYER_X);
         columns.add(NpcColumn.LAST_PLAYER_Y);
         columns.add(NpcColumn.FIND_DECORATOR);
         columns.add(NpcColumn.FIND_ITEM);
         columns.add(NpcColumn.HOME_X);
         columns.add(NpcColumn.HOME_Y);
         columns.add(NpcColumn.FOCUS_X);
         columns.add(NpcColumn.FOCUS_Y);
         columns.add(NpcColumn.IS_EFFECTS_CHANGED);
         columns.add(NpcColumn.IS_ITEMS_CHANGED);
         columns.add(NpcColumn.IS_RUNT);
         columns.add(NpcColumn.IS_ELITE);
         columns.add(NpcColumn.IS_MONSTROUS);
         columns.add(NpcColumn.ELITE_DEFINITION_GUID);
         return columns;
      }
   },
   /**
    * Rows share a HOST_NPC_GUID, which is indexed, and carry a LIST_INDEX plus warm-up, cool-down
    * and charge remaining-count columns.
    */
   NPC_ACTIVITY("npc_activity", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(NpcAbilityColumn.HOST_NPC_GUID, false));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(NpcAbilityColumn.HOST_NPC_GUID);
         columns.add(NpcAbilityColumn.DEFINITION_GUID);
         columns.add(NpcAbilityColumn.LIST_INDEX);
         columns.add(NpcAbilityColumn.WARM_UP_TURNS_REMAINING);
         columns.add(NpcAbilityColumn.COOL_DOWN_TURNS_REMAINING);
         columns.add(NpcAbilityColumn.CHARGES_REMAINING);
         return columns;
      }
   },
   /**
    * Indexed on NPC_GUID, with a friendliness flag, a LIST_INDEX and another NPC definition GUID
    * per row.
    */
   NPC_RELATIONSHIP("npc_relationship", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(NpcRelationColumn.NPC_GUID, false));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(NpcRelationColumn.NPC_GUID);
         columns.add(NpcRelationColumn.IS_FRIENDLY);
         columns.add(NpcRelationColumn.LIST_INDEX);
         columns.add(NpcRelationColumn.OTHER_NPC_DEFINITION_GUID);
         return columns;
      }
   },
   /**
    * First of the four world-scoped constants: CHUNK, CHUNK_SCHEDULE_INFO, DISCOVERED and
    * DISCOVERED_FORCED. Each is also spatial. MAP is the only column after the three indices.
    */
   CHUNK("chunk_table", true, true) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(MapColumn.X_INDEX);
         columns.add(MapColumn.Y_INDEX);
         columns.add(MapColumn.Z_INDEX);
         columns.add(MapColumn.MAP);
         return columns;
      }
   },
   /**
    * World-scoped and spatial, with a STAGE_LEVEL column after the three LevelProgressField
    * indices.
    */
   CHUNK_SCHEDULE_INFO("chunk_schedule", true, true) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(LevelProgressField.X_INDEX);
         columns.add(LevelProgressField.Y_INDEX);
         columns.add(LevelProgressField.Z_INDEX);
         columns.add(LevelProgressField.STAGE_LEVEL);
         return columns;
      }
   },
   /**
    * Spatial but not world-scoped. After the three indices come local X and Y positions and a
    * DECORATOR_GUID.
    */
   DECORATOR("decorator_table", true, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(LocalDecoratorColumn.X_INDEX);
         columns.add(LocalDecoratorColumn.Y_INDEX);
         columns.add(LocalDecoratorColumn.Z_INDEX);
         columns.add(LocalDecoratorColumn.X_LOCAL);
         columns.add(LocalDecoratorColumn.Y_LOCAL);
         columns.add(LocalDecoratorColumn.DECORATOR_GUID);
         return columns;
      }
   },
   DISCOVERED("discovered_table", true, true) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(DiscoveredColumn.X_INDEX);
         columns.add(DiscoveredColumn.Y_INDEX);
         columns.add(DiscoveredColumn.Z_INDEX);
         columns.add(DiscoveredColumn.DISCOVERED);
         return columns;
      }
   },
   /**
    * Same four DiscoveredColumn constants, in the same order and with the same flags, as
    * DISCOVERED; only the table name differs. The two tables therefore hold separate rows of
    * identical shape.
    */
   DISCOVERED_FORCED("forced_discovered_table", true, true) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(DiscoveredColumn.X_INDEX);
         columns.add(DiscoveredColumn.Y_INDEX);
         columns.add(DiscoveredColumn.Z_INDEX);
         columns.add(DiscoveredColumn.DISCOVERED);
         return columns;
      }
   },
   /**
    * Carries both ALIVE_UNTIL_TURN and ALIVE_UNTIL_MS, plus BORN_AT_MS, a host character GUID and
    * a world position with depth.
    */
   EPHEMERA("ephemera_table", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(EphemeraEffectField.EPHEMERA_EFFECT_GUID);
         columns.add(EphemeraEffectField.HOST_CHARACTER_GUID);
         columns.add(EphemeraEffectField.ALIVE_UNTIL_TURN);
         columns.add(EphemeraEffectField.BORN_AT_MS);
         columns.add(EphemeraEffectField.ALIVE_UNTIL_MS);
         columns.add(EphemeraEffectField.WORLD_X);
         columns.add(EphemeraEffectField.WORLD_Y);
         columns.add(EphemeraEffectField.DEPTH_Z);
         return columns;
      }
   },
   /**
    * Like EPHEMERA, carries both a turn and a millisecond ALIVE_UNTIL column. Adds source and
    * target world coordinates and an IS_BLOCK_CHARACTER_UPDATES flag.
    */
   EVENT("event_table", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(EventInstanceField.EVENT_INSTANCE_GUID);
         columns.add(EventInstanceField.DEFINITION_GUID);
         columns.add(EventInstanceField.ALIVE_UNTIL_TURN);
         columns.add(EventInstanceField.ALIVE_UNTIL_MS);
         columns.add(EventInstanceField.DEPTH_Z);
         columns.add(EventInstanceField.WORLD_SOURCE_X);
         columns.add(EventInstanceField.WORLD_SOURCE_Y);
         columns.add(EventInstanceField.WORLD_TARGET_X);
         columns.add(EventInstanceField.WORLD_TARGET_Y);
         columns.add(EventInstanceField.IS_BLOCK_CHARACTER_UPDATES);
         return columns;
      }
   },
   /**
    * Uses START_AT_MS and STOP_AT_MS with no turn column, unlike EVENT and EPHEMERA. Its first
    * column is a GUID list rather than a single GUID.
    */
   FADE_EVENT("fade_event_table", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(EventEffectField.EFFECT_GUID_LIST);
         columns.add(EventEffectField.FADE_FROM_COLOR);
         columns.add(EventEffectField.FADE_TO_COLOR);
         columns.add(EventEffectField.START_AT_MS);
         columns.add(EventEffectField.STOP_AT_MS);
         columns.add(EventEffectField.DEPTH_Z);
         columns.add(EventEffectField.WORLD_SOURCE_X);
         columns.add(EventEffectField.WORLD_SOURCE_Y);
         columns.add(EventEffectField.WORLD_TARGET_X);
         columns.add(EventEffectField.WORLD_TARGET_Y);
         columns.add(EventEffectField.IS_FADE_OUT_EVENT);
         return columns;
      }
   },
   ITEM("item_table", true, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         // ITEM is spatial but not world-scoped, and indexes ITEM_GUID, its sixth column, with the
         // flag true.
         list.add(new ColumnIndex(ItemField.ITEM_GUID, true));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ItemField.X_INDEX);
         columns.add(ItemField.Y_INDEX);
         columns.add(ItemField.Z_INDEX);
         columns.add(ItemField.LOCAL_X);
         columns.add(ItemField.LOCAL_Y);
         columns.add(ItemField.ITEM_GUID);
         columns.add(ItemField.ITEM_DEFINITION);
         columns.add(ItemField.ITEM_LEVEL);
         columns.add(ItemField.ITEM_XP);
         columns.add(ItemField.ENCHANTMENT_GUID);
         return columns;
      }
   },
   ITEM_KNOWN("item_known_table", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         List<ColumnIndex> list = new ArrayList<>();
         // The index is on the second column, ITEM_DEF_GUID_OR_GUID, not on OWNER_GUID, which
         // comes first in the column list.
         list.add(new ColumnIndex(ItemOwnerField.ITEM_DEF_GUID_OR_GUID, true));
         return list;
      }

      @Override
      protected List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ItemOwnerField.OWNER_GUID);
         columns.add(ItemOwnerField.ITEM_DEF_GUID_OR_GUID);
         columns.add(ItemOwnerField.ITEM_TYPE);
         return columns;
      }
   },
   ITEM_RANDOM_GRAPHICS("item_random_graphics", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         // Two columns pairing an ORIGINAL_GUID with a RANDOM_GUID, with no index.
         List<Column> columns = new ArrayList<>();
         columns.add(ItemOriginField.ORIGINAL_GUID);
         columns.add(ItemOriginField.RANDOM_GUID);
         return columns;
      }
   },
   ON_FIRE("on_fire_table", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         // Holds only the three index columns, yet is constructed with spatial false. isSpatial
         // therefore returns false for it, even though its columns match the leading columns of
         // the spatial tables.
         List<Column> columns = new ArrayList<>();
         columns.add(EventIndexField.X_INDEX);
         columns.add(EventIndexField.Y_INDEX);
         columns.add(EventIndexField.Z_INDEX);
         return columns;
      }
   },
   ROOM("room_table", true, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      protected List<Column> defineColumns() {
         // Fourteen columns. After the three indices come a bottom-left world corner, width and
         // height, the owning biome's centre, a definition GUID, a ROOM_TYPE and three
         // boolean-named flags.
         List<Column> columns = new ArrayList<>();
         columns.add(RoomColumn.X_INDEX);
         columns.add(RoomColumn.Y_INDEX);
         columns.add(RoomColumn.Z_INDEX);
         columns.add(RoomColumn.WORLD_BOTTOM_LEFT_X);
         columns.add(RoomColumn.WORLD_BOTTOM_LEFT_Y);
         columns.add(RoomColumn.ROOM_WIDTH);
         columns.add(RoomColumn.ROOM_HEIGHT);
         columns.add(RoomColumn.OWNING_BIOME_CENTER_X);
         columns.add(RoomColumn.OWNING_BIOME_CENTER_Y);
         columns.add(RoomColumn.ROOM_DEFINITION_GUID);
         columns.add(RoomColumn.IS_DEAD_END);
         columns.add(RoomColumn.IS_BIOME_EXIT);
         columns.add(RoomColumn.ROOM_TYPE);
         columns.add(RoomColumn.IS_SHOULD_DECORATE);
         return columns;
      }
   },
   ROOM_CONNECTION("room_connections", true, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         return Collections.emptyList();
      }

      @Override
      public List<Column> defineColumns() {
         // Same seven column names in the same order as BIOME_CONNECTION_INFO, but taken from
         // WorldAreaColumn instead of WorldBoundsField.
         List<Column> columns = new ArrayList<>();
         columns.add(WorldAreaColumn.X_INDEX);
         columns.add(WorldAreaColumn.Y_INDEX);
         columns.add(WorldAreaColumn.Z_INDEX);
         columns.add(WorldAreaColumn.X_WORLD_START);
         columns.add(WorldAreaColumn.Y_WORLD_START);
         columns.add(WorldAreaColumn.X_WORLD_END);
         columns.add(WorldAreaColumn.Y_WORLD_END);
         return columns;
      }
   },
   STAT_LINK("stat_link", false, false) {
      @Override
      public List<ColumnIndex> getIndexes() {
         // The only constant with two indexes: UNIQUE_GUID flagged true, then
         // OWNING_CHARACTER_GUID flagged false, in that order.
         List<ColumnIndex> list = new ArrayList<>();
         list.add(new ColumnIndex(ModifierLinkColumn.UNIQUE_GUID, true));
         list.add(new ColumnIndex(ModifierLinkColumn.OWNING_CHARACTER_GUID, false));
         return list;
      }

      @Override
      public List<Column> defineColumns() {
         List<Column> columns = new ArrayList<>();
         columns.add(ModifierLinkColumn.UNIQUE_GUID);
         columns.add(ModifierLinkColumn.OWNING_CHARACTER_GUID);
         columns.add(ModifierLinkColumn.STAT_GUID);
         return columns;
      }
   };

   /**
    * Enum constants are created before other static fields initialize, so every constant named
    * here already exists. The unmodifiable wrapper over Arrays.asList stops callers from adding,
    * removing or replacing entries. The order is not declaration order, so code iterating this
    * list sees CONCRETE_RESOURCES first and CUSTOMIZATIONS last.
    */
   private static final List<GameTable> KEY_TABLES = Collections.unmodifiableList(
        Arrays.asList(GameTable.CONCRETE_RESOURCES, GameTable.KEY_VALUE_REAL, GameTable.KEY_VALUE_INT,
              GameTable.COSMETICS, GameTable.CUSTOMIZATIONS));

   /**
    * The storage name, distinct from the constant's identifier: name() and valueOf use
    * KEY_VALUE_INT, while this field and toString give key_value_int.
    */
   private final String tableName;

   /**
    * Built once per constant during construction and shared by every getColumns call. Unlike
    * getIndexes, it is never rebuilt.
    */
   private final List<Column> columns;

   /**
    * Set true for eleven constants, each of which begins its columns with X_INDEX, Y_INDEX and
    * Z_INDEX.
    */
   private final boolean spatial;
   /**
    * Set true only for CHUNK, CHUNK_SCHEDULE_INFO, DISCOVERED and DISCOVERED_FORCED.
    */
   private final boolean worldScoped;

   /**
    * Calls the overridden defineColumns while the constant is still being constructed. This works
    * because each override reads only static constants of other column classes, and no field of
    * this enum. An override that read spatial or worldScoped would see false, since both are
    * assigned after that call.
    */
   GameTable(String tableName, boolean spatial, boolean worldScoped) {
      this.tableName = tableName;
      // Wraps the ArrayList the override returned. No other reference to that ArrayList is kept,
      // so the column list cannot change after construction.
      this.columns = Collections.unmodifiableList(defineColumns());
      this.spatial = spatial;
      this.worldScoped = worldScoped;
   }
   /**
    * Returns the same unmodifiable list instance on every call.
    */
   public static List<GameTable> getKeyedTables() {
      return KEY_TABLES;
   }

   /**
    * Returns the same unmodifiable list, in defineColumns order, for the life of the program.
    * Calling add or remove on it throws UnsupportedOperationException.
    */
   public List<Column> getColumns() {
      return columns;
   }

   public String getTableName() {
      return tableName;
   }
   public boolean isWorldScoped() {
      return worldScoped;
   }
   public boolean isSpatial() {
      return spatial;
   }

   /**
    * Should return a fresh list, because the constructor keeps whatever comes back, wrapped, as
    * the constant's column list. The constructor is its only caller shown here.
    */
   protected abstract List<Column> defineColumns();

   @Override
   public String toString() {
      // Returns the table name rather than the constant identifier, so string concatenation and
      // logging produce the storage name.
      return tableName;
   }
}

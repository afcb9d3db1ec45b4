package app.map.generator;

import b.b.a.t.config.ConfigKey;
import app.generate.cellular.CellularRoomOption;
import app.generate.cellular.CellularRoomsGenerator;
import dungeon.room.doublesquare.DoubleSquareParam;
import dungeon.room.doublesquare.DoubleSquareRoom;
import app.generate.mapdesign.MapDesignBiomeGenerator;
import app.generate.mapdesign.MapDesignOption;
import app.map.overlaid.OverlaidOption;
import app.map.overlaid.OverlaidRoomsGenerator;
import dungeon.rooms.packed.PackedRoomsGenerator;
import dungeon.rooms.packed.PackedRoomsOption;
import app.worldgen.prison.HallCellOption;
import app.worldgen.prison.PrisonStructure;
import dungeon.rooms.single.SingleRoomGenerator;
import dungeon.rooms.single.SingleRoomOption;
import app.world.gen.start.StartingAreaType;
import app.world.gen.start.StartingAreas;
import app.world.gen.test.TestGenerator;
import app.world.gen.test.TestGeneratorType;

/**
 * A strategy to be used when generating a map.
 *
 */
public enum LayoutType
{
   /**
    * Each constant holds one generator instance for the whole run. Every map built with a layout
    * type therefore shares it, including any state that initialize leaves in it.
    */
   CELLULAR_ROOM(new CellularRoomsGenerator(), CellularRoomOption.class),
   DOUBLE_SQUARE(new DoubleSquareRoom(), DoubleSquareParam.class),
   MAP_DESIGN(new MapDesignBiomeGenerator(), MapDesignOption.class),
   OVERLAID_ROOMS(new OverlaidRoomsGenerator(), OverlaidOption.class),
   PACKED_ROOMS(new PackedRoomsGenerator(), PackedRoomsOption.class),
   PRISON2(new PrisonStructure(), HallCellOption.class),
   STARTING_AREA(new StartingAreas(), StartingAreaType.class),
   SINGLE_ROOM(new SingleRoomGenerator(), SingleRoomOption.class),
   TEST(new TestGenerator(), TestGeneratorType.class);

   private final MapGenerator<?> generator;
   private final String name;

   /**
    * @param generator The instance that is represented by this value.
    */
   LayoutType(final MapGenerator<?> generator, Class<? extends ConfigKey> type) {
      this.generator = generator;
      // The name is read once here, so the generator's constructor must already have set its name.
      this.name = generator.getName();
   }

   /**
    * Given the text name of a layout type, find the associated enum value. Search is case-insensitive.
    *
    * @param name The name to find.
    * @return The instance or null if it wasn't in the list.
    */
   public static LayoutType fromName(final String name) {
      // The first case-insensitive match wins. A null name matches nothing, so the result is then
      // null.
      for (final LayoutType layoutType : LayoutType.values()) {
         if (layoutType.getName().equalsIgnoreCase(name)) {
            return layoutType;
         }
      }

      return null;
   }

   /**
    * @return The instances that implements the layout type.
    */
   public MapGenerator<?> getGenerator() {
      return generator;
   }

   /**
    * @return The display string from the generator.
    */
   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      return name;
   }
}

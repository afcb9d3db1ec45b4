package app.map.tilecache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Enumeration representing the different stages of a tile in a map generation system.
 */
public enum TileStage {
  /**
   * Represents a tile with no generation stage applied.
   */
  EMPTY("empty", 0),

  /**
   * Represents the first stage of map generation, placing random dots.
   */
  STAGE_ONE_RANDOM_DOTS("stage_1", 1),

  /**
   * Represents the second stage of map generation, setting sizes.
   */
  STAGE_TWO_SET_SIZE("stage_2", 2),

  /**
   * Represents the third stage where biomes are connected to each other.
   */
  STAGE_THREE_CONNECT_BIOMES("stage_3", 3),

  /**
   * Represents the fourth stage of map generation where biomes are generated.
   */
  STAGE_FOUR_GENERATE_BIOMES("stage_4", 4);

  /**
   * Creates an array of TileStage based on the index of each stage, facilitating easy
   * retrieval by index.
   */
  private static final TileStage[] BY_INDEX = new TileStage[TileStage.values().length];

  /**
   * The list of stages that are considered work stages, based on map generation stages
   * with an index higher than 0.
   */
  private static final List<TileStage> WORK_STAGES;

  static {
    // Build the LUT of look ups.
    for (TileStage next : TileStage.values()) {
      // Each index is used as a slot, so indices must be unique and run from 0 up to
      // values().length - 1. A gap leaves a null slot, and a larger index throws during class
      // initialization.
      BY_INDEX[next.getIndex()] = next;
    }

    // The work stages are listed by hand in generation order and leave out EMPTY. A new stage has
    // to be added here as well as to the constants.
    List<TileStage> stages = new ArrayList<>();
    stages.add(STAGE_ONE_RANDOM_DOTS);
    stages.add(STAGE_TWO_SET_SIZE);
    stages.add(STAGE_THREE_CONNECT_BIOMES);
    stages.add(STAGE_FOUR_GENERATE_BIOMES);

    // The list is unmodifiable, so callers cannot change the shared list.
    WORK_STAGES = Collections.unmodifiableList(stages);
  }

  /**
   * The index of the `TileStage` object.
   * The `index` field represents the numeric value associated with a specific `TileStage`.
   * It is used to uniquely identify the different stages of a tile in a map generation system.
   * The `index` field is an integer value in the range [0, 4], where 0 represents the `EMPTY` stage,
   * and 4 represents the `STAGE_FOUR_GENERATE_BIOMES` stage.
   * The `index` field is read-only and can be accessed using the `getIndex()` method.
   */
  private final int index;

  TileStage(String stage, int index) {
    this.index = index;
  }

  /**
   * Returns the TileStage object associated with the given index.
   *
   * @param index the index of the desired TileStage object
   *
   * @return the TileStage object associated with the given index
   */
  public static TileStage fromIndex(int index) {
    // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
    return BY_INDEX[index];
  }

  /**
   * Returns the list of stages associated with the work stages of the tile state in a map
   * generation system.
   *
   * @return The list of work stages.
   */
  public static List<TileStage> getWorkStages() {
    return WORK_STAGES;
  }

  /**
   * Returns the index of the TileStage.
   *
   * @return the index of the TileStage
   */
  public int getIndex() {
    return index;
  }
}

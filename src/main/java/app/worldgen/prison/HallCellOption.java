package app.worldgen.prison;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

/**
 * Config keys for a hall and cell layout, grouped as Hall, Cells, Variation and Chance. Only the
 * key and the default string are stored.
 */
public enum HallCellOption implements ConfigKey {
    /**
     * The minimum hall size for the Cel Structure.
     */
    MIN_HALL_SIZE(
        "min_hall_size",
        "3",
        "Hall",
        AttributeType.INTEGER
    ),

    /**
     * The maximum hall size for the Cel Structure.
     */
    MAX_HALL_SIZE(
        "max_hall_size",
        "5",
        "Hall",
        AttributeType.INTEGER
    ),

    /**
     * The minimum Cell height for the Cel Structure.
     */
    CELL_MIN_HEIGHT(
        "Cell_Height_min",
        "3",
        "Cells",
        AttributeType.INTEGER
    ),

    /**
     * The maximum Cell height for the Cel Structure.
     */
    CELL_MAX_HEIGHT(
        "Cell_Height_max",
        "5",
        "Cells",
        AttributeType.INTEGER
    ),

    /**
     * The minimum Cell width for the Cel Structure.
     */
    CELL_MIN_WIDTH(
        "Cell_Width_min",
        "3",
        "Cells",
        AttributeType.INTEGER
    ),

    /**
     * The maximum Cell width for the Cel Structure.
     */
    CELL_MAX_WIDTH(
        "Cell_Width_max",
        "5",
        "Cells",
        AttributeType.INTEGER
    ),

    /**
     * If the middle room should generate.
     */
    IS_GENERATE_CENTER_ROOM(
        "Generate_Center_Room",
        "false",
        "Variation",
        AttributeType.BOOLEAN
    ),

    /**
     * If the end rooms should generate.
     */
    IS_GENERATE_END_ROOMS(
        "Generate_End_Rooms",
        "false",
        "Variation",
        AttributeType.BOOLEAN
    ),

    /**
     * The fill ratios are clamped percentages, and both the minimum and maximum default to 1.
     */
    CENTER_ROOM_MAX_FILL_RATIO(
        "Center_Room_Max_Fill",
        "1",
        "Variation",
        AttributeType.PERCENT_CLAMPED
    ),

    CENTER_ROOM_MIN_FILL_RATIO(
        "Center_Room_Min_Fill",
        "1",
        "Variation",
        AttributeType.PERCENT_CLAMPED
    ),

    END_ROOM_MAX_FILL_RATIO(
        "End_Room_Max_Fill",
        "1",
        "Variation",
        AttributeType.PERCENT_CLAMPED
    ),

    END_ROOM_MIN_FILL_RATIO(
        "End_Room_Min_Fill",
        "1",
        "Variation",
        AttributeType.PERCENT_CLAMPED
    ),

    /**
     * The chance to drop a room.
     */
    CHANGE_TO_DROP_ROOMS(
        "Chance_To_Drop_Room",
        "0",
        "Chance",
        AttributeType.PERCENT_CLAMPED
    ),

    /**
     * Should end rooms be droppable
     */
    IS_END_ROOMS_DROPPABLE(
        "Make_End_Rooms_Droppable",
        "false",
        "Chance",
        AttributeType.BOOLEAN
    ),

    /**
     * The Chance to merge rooms.
     */
    CHANCE_TO_MERGE_ROOMS(
        "Chance_To_Merge_Rooms",
        "0",
        "Chance",
        AttributeType.PERCENT_CLAMPED
    ),
    /**
     * The direction options are chances rather than booleans; each defaults to 1.
     */
    GENERATE_NORTH(
        "Generate_North",
        "1",
        "Chance",
        AttributeType.PERCENT_CLAMPED
    ),

    GENERATE_SOUTH(
        "Generate_South",
        "1",
        "Chance",
        AttributeType.PERCENT_CLAMPED
    ),

    GENERATE_WEST(
        "Generate_West",
        "1",
        "Chance",
        AttributeType.PERCENT_CLAMPED
    ),

    GENERATE_EAST(
        "Generate_East",
        "1",
        "Chance",
        AttributeType.PERCENT_CLAMPED
    );

    private final String key;
    private final String defaultValue;

    /**
     * The group label and attribute type are accepted but dropped, so getKey and getDefault are
     * all an entry exposes.
     */
    HallCellOption(String key, String defaultVaule, String s, AttributeType attrInteger) {
        this.key = key;
        this.defaultValue = defaultVaule;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }
}

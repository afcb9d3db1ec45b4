/*
 * Columns of the room table. The three shared index columns are followed by integer columns for
 * the room's bottom-left world corner, width, height and owning biome centre, a text room
 * definition guid, and integer columns for the dead end, biome exit, room type and should-decorate
 * values. Each constant carries its own SQL column name and type, which can differ from the
 * constant name, as WORLD_BOTTOM_LEFT_X maps to bottom_left_x.
 */
package app.db.schema.columns;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum RoomColumn implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX),
    WORLD_BOTTOM_LEFT_X("bottom_left_x", ColumnType.INTEGER.getSqlName()),
    WORLD_BOTTOM_LEFT_Y("bottom_left_y", ColumnType.INTEGER.getSqlName()),
    ROOM_WIDTH("room_width", ColumnType.INTEGER.getSqlName()),
    ROOM_HEIGHT("room_height", ColumnType.INTEGER.getSqlName()),
    OWNING_BIOME_CENTER_X("biome_world_x", ColumnType.INTEGER.getSqlName()),
    OWNING_BIOME_CENTER_Y("biome_world_y", ColumnType.INTEGER.getSqlName()),
    ROOM_DEFINITION_GUID("room_def_guid", ColumnType.TEXT.getSqlName()),
    IS_DEAD_END("is_dead_end", ColumnType.INTEGER.getSqlName()),
    IS_BIOME_EXIT("is_biome_exit", ColumnType.INTEGER.getSqlName()),
    ROOM_TYPE("room_type", ColumnType.INTEGER.getSqlName()),
    IS_SHOULD_DECORATE("is_should_decorate", ColumnType.INTEGER.getSqlName());

    private final String name;
    private final String type;

    /**
     * Copies the name and type from the core column so the index columns match the shared ones.
     */
    RoomColumn(CoreColumn coreColumn){
        this(coreColumn.getColumnName(), coreColumn.getSqlType());
    }

    RoomColumn(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getColumnName() {
        return name;
    }

    @Override
    public String getSqlType() {
        return type;
    }
}

/*
 * Lists the columns of one table as Column constants, each holding a column name and an SQL type
 * name. Callers read them through getColumnName and getSqlType when building or querying the
 * table.
 */
package app.data.schema.ephemera;

import app.db.schema.Column;
import app.db.schema.ColumnType;

public enum EphemeraEffectField implements Column {
    EPHEMERA_EFFECT_GUID("ephemera_effect_guid", ColumnType.TEXT),
    ALIVE_UNTIL_TURN("alive_until_turn", ColumnType.INTEGER),
    /**
     * The stored column names for ALIVE_UNTIL_MS and DEPTH_Z ("alive_until_time", "world_z")
     * differ from the constant names, so SQL text must use getColumnName rather than name().
     */
    ALIVE_UNTIL_MS("alive_until_time", ColumnType.INTEGER),
    BORN_AT_MS("born_at_time", ColumnType.INTEGER),
    HOST_CHARACTER_GUID("host_character_guid", ColumnType.TEXT),
    WORLD_X("world_x", ColumnType.INTEGER),
    WORLD_Y("world_y", ColumnType.INTEGER),
    DEPTH_Z("world_z", ColumnType.INTEGER);

    private final String name;
    private final String type;

    EphemeraEffectField(String name, ColumnType columnType) {
        this.name = name;
        // The SQL type name is looked up once here, so getSqlType only returns the cached string.
        this.type = columnType.getSqlName();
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

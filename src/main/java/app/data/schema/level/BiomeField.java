/*
 * Lists the columns of one table as Column constants. Its three index columns copy CoreColumn
 * definitions through the delegating constructor, and the others give their name and type
 * directly. Schema code reads them through getColumnName and getSqlType.
 */
package app.data.schema.level;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum BiomeField implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX),
    /**
     * A world-space centre point and a radius together describe a circle in integer coordinates.
     */
    X_WORLD_CENTER("x_world_center", ColumnType.INTEGER.getSqlName()),
    Y_WORLD_CENTER("y_world_center", ColumnType.INTEGER.getSqlName()),
    BIOME_RADIUS("biome_radius", ColumnType.INTEGER.getSqlName()),
    BIOME_TYPE_GUID("biome_type_guid", ColumnType.TEXT.getSqlName()),
    /**
     * These three flags are held as numbers in INTEGER columns.
     */
    IS_BACKGROUND_GENERATED("is_background_generated", ColumnType.INTEGER.getSqlName()),
    IS_DROPPED("is_dropped", ColumnType.INTEGER.getSqlName()),
    IS_INJECTED("is_injected", ColumnType.INTEGER.getSqlName());

    private final String name;
    private final String type;

    /**
     * Delegating to the second constructor keeps the index columns identical to the shared
     * CoreColumn ones.
     */
    BiomeField(CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    BiomeField(String columnName, String sqlType) {
        name = columnName;
        type = sqlType;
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

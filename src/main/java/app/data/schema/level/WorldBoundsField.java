/*
 * Stores a world-space rectangle per index position, using three index columns copied from
 * CoreColumn and four INTEGER bound columns.
 */
package app.data.schema.level;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum WorldBoundsField implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX),
    /**
     * The start and end bounds are stored under the shorter names "x_start", "y_start", "x_end"
     * and "y_end", not the constant names.
     */
    X_WORLD_START("x_start", ColumnType.INTEGER.getSqlName()),
    Y_WORLD_START("y_start", ColumnType.INTEGER.getSqlName()),
    X_WORLD_END("x_end", ColumnType.INTEGER.getSqlName()),
    Y_WORLD_END("y_end", ColumnType.INTEGER.getSqlName());

    private final String name;
    private final String type;

    /**
     * The name and type come from CoreColumn, so these index columns match other tables keyed the
     * same way.
     */
    WorldBoundsField(CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    WorldBoundsField(String columnName, String sqlType) {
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

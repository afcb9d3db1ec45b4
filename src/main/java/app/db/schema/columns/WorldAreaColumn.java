/*
 * Columns of the world area table: the shared X, Y and Z index columns and four integer columns
 * bounding the area by world start and end coordinates on x and y.
 */
package app.db.schema.columns;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum WorldAreaColumn implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX),
    /**
     * The SQL names are x_start, y_start, x_end and y_end, shorter than the constant names.
     */
    X_WORLD_START("x_start", ColumnType.INTEGER.getSqlName()),
    Y_WORLD_START("y_start", ColumnType.INTEGER.getSqlName()),
    X_WORLD_END("x_end", ColumnType.INTEGER.getSqlName()),
    Y_WORLD_END("y_end", ColumnType.INTEGER.getSqlName());

    private final String name;
    private final String type;

    WorldAreaColumn(CoreColumn coreColumn){
        this(coreColumn.getColumnName(), coreColumn.getSqlType());
    }

    WorldAreaColumn(String name, String type) {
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

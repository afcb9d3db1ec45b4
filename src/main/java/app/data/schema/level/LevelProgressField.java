/*
 * Stores one integer per index position, using index columns copied from CoreColumn plus one level
 * column.
 */
package app.data.schema.level;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum LevelProgressField implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX),
    /**
     * The constant STAGE_LEVEL is stored under the longer name "last_completed_stage_level", so
     * SQL must use getColumnName.
     */
    STAGE_LEVEL("last_completed_stage_level", ColumnType.INTEGER.getSqlName());

    private final String name;
    private final String type;

    /**
     * The name and type are taken from CoreColumn, so the index columns match the shared
     * definitions.
     */
    LevelProgressField(CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    LevelProgressField(String columnName, String sqlType) {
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

/*
 * Columns of the local decorator table: the shared X, Y and Z index columns, two integer local
 * coordinates and a text decorator guid, each giving its SQL name and type through the Column
 * interface.
 */
package app.db.schema.columns;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum LocalDecoratorColumn implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX),
    X_LOCAL("x_local", ColumnType.INTEGER.getSqlName()),
    Y_LOCAL("y_local", ColumnType.INTEGER.getSqlName()),
    DECORATOR_GUID("decorator_guid", ColumnType.TEXT.getSqlName());

    private final String name;
    private final String type;

    /**
     * Reuses the core column's name and SQL type so these index columns match the shared
     * definitions.
     */
    LocalDecoratorColumn(CoreColumn coreColumn){
        this(coreColumn.getColumnName(), coreColumn.getSqlType());
    }

    LocalDecoratorColumn(String name, String type) {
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

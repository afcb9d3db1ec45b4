/*
 * Columns of the map table: the three shared index columns plus a map column stored as a BLOB.
 */
package app.db.schema.columns;

import app.db.schema.Column;
import app.db.schema.CoreColumn;

public enum MapColumn implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX),
    MAP("map", "BLOB");

    private final String name;
    private final String type;

    /**
     * Copies the name and type from the given core column.
     */
    MapColumn(CoreColumn coreColumn){
        this(coreColumn.getColumnName(), coreColumn.getSqlType());
    }

    MapColumn(String name, String type) {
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

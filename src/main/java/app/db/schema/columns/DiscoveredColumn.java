/*
 * Columns of the discovered table. The three index columns copy their name and SQL type from the
 * shared core columns, and DISCOVERED holds a BLOB named discovered.
 */
package app.db.schema.columns;

import app.db.schema.Column;
import app.db.schema.CoreColumn;

public enum DiscoveredColumn implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX),
    DISCOVERED("discovered", "BLOB");

    private final String name;
    private final String type;

    /**
     * Delegates so each index column keeps the same name and type as the core column it wraps.
     */
    DiscoveredColumn(CoreColumn coreColumn){
        this(coreColumn.getColumnName(), coreColumn.getSqlType());
    }

    DiscoveredColumn(String name, String type) {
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

/*
 * Defines the three index columns of one table by copying their name and type from the matching
 * CoreColumn entries.
 */
package app.data.schema.event;

import app.db.schema.Column;
import app.db.schema.CoreColumn;

public enum EventIndexField implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX);

    private final String name;
    private final String type;

    /**
     * Delegating to the second constructor keeps these columns identical in name and type to the
     * shared CoreColumn definitions.
     */
    EventIndexField(CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    EventIndexField(String columnName, String sqlType) {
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

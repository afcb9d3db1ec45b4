/*
 * Defines a key-value table whose key reuses CoreColumn.GUID and whose value is an INTEGER column
 * named "value_field".
 */
package app.data.schema.keyvalue;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum KeyIntegerValueField implements Column {
    KEY(CoreColumn.GUID),
    VALUE("value_field", ColumnType.INTEGER.getSqlName());

    private final String name;
    private final String type;

    /**
     * The key's name and type come from CoreColumn, which keeps it the same as the KEY columns of
     * the real and text key-value tables.
     */
    KeyIntegerValueField(CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    KeyIntegerValueField(String columnName, String sqlType) {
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

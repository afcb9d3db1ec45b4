/*
 * Defines a key-value table whose key reuses CoreColumn.GUID and whose value is a TEXT column
 * named "value_field".
 */
package app.data.schema.keyvalue;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum KeyTextValueField implements Column {
    KEY(CoreColumn.GUID),
    /**
     * The column name matches the integer and real variants, and only the SQL type here differs,
     * as TEXT.
     */
    VALUE("value_field", ColumnType.TEXT.getSqlName());

    private final String name;
    private final String type;

    KeyTextValueField(CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    KeyTextValueField(String columnName, String sqlType) {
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

/*
 * Defines a key-value table whose key reuses CoreColumn.GUID and whose value is a REAL column
 * named "value_field".
 */
package app.data.schema.keyvalue;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum KeyRealValueField implements Column {
    KEY(CoreColumn.GUID),
    /**
     * The column name matches the integer and text variants, and only the SQL type here differs,
     * as REAL.
     */
    VALUE("value_field", ColumnType.REAL.getSqlName());

    private final String name;
    private final String type;

    KeyRealValueField(CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    KeyRealValueField(String columnName, String sqlType) {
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

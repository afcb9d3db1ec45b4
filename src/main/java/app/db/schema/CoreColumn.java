/*
 * Enum of shared columns: three integer coordinate columns and a text guid column, each with a
 * fixed name and SQL type that the other column enums copy through their CoreColumn constructors.
 */
package app.db.schema;

public enum CoreColumn implements Column {
    X_INDEX("x_index", "INTEGER"),
    Y_INDEX("y_index", "INTEGER"),
    Z_INDEX("Z_index", "INTEGER"),
    GUID("guid", ColumnType.TEXT.getSqlName()),
    ;

    private final String columnName;

    private final String sqlType;

    CoreColumn(final String columnName, final String sqlType) {
        this.columnName = columnName;
        this.sqlType = sqlType;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public String getSqlType() {
        return sqlType;
    }
}

package app.db.schema;

/**
 * The SQL column types the column enums take their type names from.
 */
public enum ColumnType {
    INTEGER("INTEGER"),
    TEXT("TEXT"),
    REAL("REAL"),
    ;

    private final String sqlName;

    ColumnType(final String sqlName) {
        this.sqlName = sqlName;
    }

    /**
     * The type as written in CREATE TABLE and ALTER TABLE.
     */
    public String getSqlName() {
        return sqlName;
    }
}

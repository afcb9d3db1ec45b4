/*
 * Immutable pairing of one column with a uniqueness flag; SchemaSql.createIndexSql reads both to
 * choose between CREATE INDEX and CREATE UNIQUE INDEX.
 */
package app.db.schema;

public class ColumnIndex {

    private final Column column;

    private final boolean unique;

    public ColumnIndex(Column column, boolean unique) {
        this.column = column;
        this.unique = unique;
    }

    public Column getColumn() {
        return column;
    }

    public boolean isUnique() {
        return unique;
    }
}

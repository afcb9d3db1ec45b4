/*
 * Column enum for a boss index and a boss guid; the constant ORDER is stored under the name
 * boss_index, and getColumnName returns that stored name.
 */
package app.db.schema.boss;

import app.db.schema.Column;
import app.db.schema.ColumnType;

public enum BossColumn implements Column {
    ORDER("boss_index", ColumnType.INTEGER.getSqlName()),
    BOSS_GUID("boss_guid", ColumnType.TEXT.getSqlName()),
    ;

    private final String columnName;

    private final String sqlType;

    BossColumn(final String columnName, final String sqlType) {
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

/*
 * Enum of two ability-state columns, a text name and an integer end turn; each stores its column
 * name and the SQL type text taken from ColumnType at construction, and returns them through the
 * Column interface.
 */
package app.db.schema.ability;

import app.db.schema.Column;
import app.db.schema.ColumnType;

public enum AbilityColumn implements Column {
    ACTIVE_ABILITY_NAME("active_ability_name", ColumnType.TEXT.getSqlName()),
    ABILITY_END_TURN("ability_end_turn", ColumnType.INTEGER.getSqlName()),
    ;

    private final String columnName;

    private final String sqlType;

    AbilityColumn(final String columnName, final String sqlType) {
        this.columnName = columnName;
        this.sqlType = sqlType;
    }

    @Override
    public String getColumnName() {
        return this.columnName;
    }

    @Override
    public String getSqlType() {
        return this.sqlType;
    }
}

/*
 * Column enum for an NPC's ability rows: the host NPC keyed by the shared guid column, the ability
 * definition, its position in the list, and counters for warm-up, cool-down and charges. The
 * CoreColumn constructor copies name and type from CoreColumn.GUID.
 */
package app.db.schema.entity;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum NpcAbilityColumn implements Column {
    HOST_NPC_GUID(CoreColumn.GUID),
    DEFINITION_GUID("definition_guid", ColumnType.TEXT.getSqlName()),
    LIST_INDEX("list_index", ColumnType.INTEGER.getSqlName()),
    /**
     * The stored names are shortened to warmup_remaining and cooldown_remaining.
     */
    WARM_UP_TURNS_REMAINING("warmup_remaining", ColumnType.INTEGER.getSqlName()),
    COOL_DOWN_TURNS_REMAINING("cooldown_remaining", ColumnType.INTEGER.getSqlName()),
    CHARGES_REMAINING("charges_remaining", ColumnType.INTEGER.getSqlName()),
    ;

    private final String columnName;

    private final String sqlType;

    NpcAbilityColumn(final CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    NpcAbilityColumn(final String columnName, final String sqlType) {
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

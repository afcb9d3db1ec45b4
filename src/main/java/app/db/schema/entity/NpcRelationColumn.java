package app.db.schema.entity;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum NpcRelationColumn implements Column {
    /**
     * The NPC key reuses the CoreColumn guid name and type.
     */
    NPC_GUID(CoreColumn.GUID),
    /**
     * Stored as an INTEGER-typed column, not a boolean type.
     */
    IS_FRIENDLY("is_friendly", ColumnType.INTEGER.getSqlName()),
    LIST_INDEX("list_index", ColumnType.INTEGER.getSqlName()),
    OTHER_NPC_DEFINITION_GUID("other_npc_def_guid", ColumnType.TEXT.getSqlName()),
    ;

    private final String columnName;

    private final String sqlType;

    NpcRelationColumn(final CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    NpcRelationColumn(final String columnName, final String sqlType) {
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

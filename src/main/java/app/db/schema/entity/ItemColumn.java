/*
 * Column enum for item rows: an owner keyed by the shared guid column, plus slot, item identity,
 * definition, level, XP and enchantment fields. Both constructors set the same two fields; the
 * CoreColumn one copies name and type, so OWNER_GUID is stored under the name guid.
 */
package app.db.schema.entity;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum ItemColumn implements Column {
    OWNER_GUID(CoreColumn.GUID),
    GEAR_SLOT("gear_slot", ColumnType.TEXT.getSqlName()),
    ITEM_GUID("item_guid", ColumnType.TEXT.getSqlName()),
    ITEM_DEFINITION("item_definition", ColumnType.TEXT.getSqlName()),
    ITEM_LEVEL("item_level", ColumnType.INTEGER.getSqlName()),
    ITEM_XP("item_xp", ColumnType.INTEGER.getSqlName()),
    /**
     * The constant name and the stored name differ: this column is stored as item_enchant.
     */
    ENCHANTMENT_GUID("item_enchant", ColumnType.TEXT.getSqlName()),
    ;

    private final String columnName;

    private final String sqlType;

    ItemColumn(final CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    ItemColumn(final String columnName, final String sqlType) {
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

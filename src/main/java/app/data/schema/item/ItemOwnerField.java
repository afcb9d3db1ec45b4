/*
 * Lists the columns of one table. Its owner key reuses CoreColumn.GUID, and two TEXT columns
 * follow it.
 */
package app.data.schema.item;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum ItemOwnerField implements Column {
    /**
     * OWNER_GUID takes its column name and type from CoreColumn.GUID, so its stored name is the
     * shared one and not "owner_guid".
     */
    OWNER_GUID(CoreColumn.GUID),
    /**
     * A single TEXT column holds either a definition identifier or an identifier, as its column
     * name states.
     */
    ITEM_DEF_GUID_OR_GUID("item_def_guid_or_guid", ColumnType.TEXT.getSqlName()),
    ITEM_TYPE("item_type", ColumnType.TEXT.getSqlName());

    private final String name;
    private final String type;

    ItemOwnerField(CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    ItemOwnerField(String columnName, String sqlType) {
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

/*
 * Lists the columns of one table as Column constants. Its three index columns copy their
 * definitions from CoreColumn through the delegating constructor, and the rest give their name and
 * SQL type directly. Schema code reads them through getColumnName and getSqlType.
 */
package app.data.schema.item;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum ItemField implements Column {
	/**
	 * These three index entries take their name and type from CoreColumn, so they match other
	 * tables that use the same index columns.
	 */
	X_INDEX(CoreColumn.X_INDEX),
	Y_INDEX(CoreColumn.Y_INDEX),
	Z_INDEX(CoreColumn.Z_INDEX),
	/**
	 * Local coordinates are stored in their own columns next to the index columns.
	 */
	LOCAL_X("local_x", ColumnType.INTEGER.getSqlName()),
	LOCAL_Y("local_y", ColumnType.INTEGER.getSqlName()),
	ITEM_GUID("item_guid", ColumnType.TEXT.getSqlName()),
	ITEM_DEFINITION("item_definition", ColumnType.TEXT.getSqlName()),
	ITEM_LEVEL("item_level", ColumnType.INTEGER.getSqlName()),
	ITEM_XP("item_xp", ColumnType.INTEGER.getSqlName()),
	ENCHANTMENT_GUID("enchantment_guid", ColumnType.TEXT.getSqlName());

	private final String name;
	private final String type;

	ItemField(CoreColumn column) {
		this(column.getColumnName(), column.getSqlType());
	}

	ItemField(String columnName, String sqlType) {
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

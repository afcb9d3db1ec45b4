/*
 * Defines a two-column table pairing an original definition identifier with a random identifier,
 * both stored as TEXT.
 */
package app.data.schema.item;

import app.db.schema.Column;
import app.db.schema.ColumnType;

public enum ItemOriginField implements Column {
	ORIGINAL_GUID("original_def_guid", ColumnType.TEXT.getSqlName()),
	RANDOM_GUID("random_guid", ColumnType.TEXT.getSqlName());

	private final String name;
	private final String type;

	/**
	 * Both values are passed in already resolved, so the constants fix the stored name and type.
	 */
	ItemOriginField(String columnName, String sqlType) {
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

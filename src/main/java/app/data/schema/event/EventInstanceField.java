/*
 * Lists the columns of one table as Column constants with resolved SQL type names. The table holds
 * an identifier, a definition reference, expiry by turn and by milliseconds, depth, source and
 * target coordinates, and a flag. Schema code reads them through getColumnName and getSqlType.
 */
package app.data.schema.event;

import app.db.schema.Column;
import app.db.schema.ColumnType;

public enum EventInstanceField implements Column {
	/**
	 * The identifier column is stored under the bare name "guid", not a name prefixed by the
	 * table.
	 */
	EVENT_INSTANCE_GUID("guid", ColumnType.TEXT.getSqlName()),
    DEFINITION_GUID("definition_guid", ColumnType.TEXT.getSqlName()),
    ALIVE_UNTIL_TURN("alive_until_turn", ColumnType.INTEGER.getSqlName()),
    ALIVE_UNTIL_MS("alive_until_ms", ColumnType.INTEGER.getSqlName()),
	DEPTH_Z("depth_z", ColumnType.INTEGER.getSqlName()),
	WORLD_SOURCE_X("world_source_x", ColumnType.INTEGER.getSqlName()),
	WORLD_SOURCE_Y("world_source_y", ColumnType.INTEGER.getSqlName()),
	WORLD_TARGET_X("world_target_x", ColumnType.INTEGER.getSqlName()),
	WORLD_TARGET_Y("world_target_y", ColumnType.INTEGER.getSqlName()),
	/**
	 * The column name "is_blocks_character_updates" differs from the constant name, so SQL must
	 * use getColumnName.
	 */
	IS_BLOCK_CHARACTER_UPDATES("is_blocks_character_updates", ColumnType.INTEGER.getSqlName());

	private final String name;
	private final String type;

	EventInstanceField(String name, String type) {
		this.name = name;
		this.type = type;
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

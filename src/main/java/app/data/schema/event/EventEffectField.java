/*
 * Lists the columns of one table as Column constants, each holding a column name and an already
 * resolved SQL type name. The table holds start and stop times, a depth, source and target world
 * coordinates, two colour strings and a flag. Schema code reads them through getColumnName and
 * getSqlType.
 */
package app.data.schema.event;

import app.db.schema.Column;
import app.db.schema.ColumnType;

public enum EventEffectField implements Column {
	/**
	 * A whole list of effect identifiers sits in one TEXT column, and this enum fixes no format
	 * for how they are joined.
	 */
	EFFECT_GUID_LIST("effects", ColumnType.TEXT.getSqlName()),
    START_AT_MS("start_at_ms", ColumnType.INTEGER.getSqlName()),
    STOP_AT_MS("stop_at_ms", ColumnType.INTEGER.getSqlName()),
	DEPTH_Z("depth_z", ColumnType.INTEGER.getSqlName()),
	WORLD_SOURCE_X("world_source_x", ColumnType.INTEGER.getSqlName()),
	WORLD_SOURCE_Y("world_source_y", ColumnType.INTEGER.getSqlName()),
	WORLD_TARGET_X("world_target_x", ColumnType.INTEGER.getSqlName()),
	WORLD_TARGET_Y("world_target_y", ColumnType.INTEGER.getSqlName()),
	FADE_FROM_COLOR("fade_from_color", ColumnType.TEXT.getSqlName()),
	FADE_TO_COLOR("fade_to_color", ColumnType.TEXT.getSqlName()),
	/**
	 * The flag is held as a number in an INTEGER column.
	 */
	IS_FADE_OUT_EVENT("is_fade_out", ColumnType.INTEGER.getSqlName());

	private final String name;
	private final String type;

	/**
	 * Unlike EphemeraEffectField, this takes the SQL type as a string already resolved by each
	 * constant.
	 */
	EventEffectField(String name, String type) {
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

/*
 * Configuration keys for the overlaid-rooms generator, each pairing the string key used in a
 * config map with a default value kept as text; the generator parses these strings into numbers
 * and flags when its parameters are stored.
 */
package app.map.overlaid;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum OverlaidOption implements ConfigKey {
	MIN_ROOM_SIZE("min_room_size", "4", "Overlaid", AttributeType.INTEGER),
	MAX_ROOM_SIZE("max_room_size", "8", "Overlaid", AttributeType.INTEGER),
	/**
	 * The stored key string, not the constant name, is what getKey returns, so this option is
	 * looked up as its own key text.
	 */
	CONNECTION_DENSITY("extra_connection_multi", "0.1","Overlaid", AttributeType.DOUBLE),
	ROOM_DENSITY("room_density", "2", "Overlaid", AttributeType.DOUBLE),
	ALLOW_OVERLAP("allow_room_overlap", "true", "Overlaid", AttributeType.BOOLEAN),
	/**
	 * The generator enforces an overlap limit only when this value is above zero, so the default
	 * of -1, or zero, means no limit.
	 */
	MAX_OVERLAPS("max_overlaps_allowed", "-1", "Overlaid", AttributeType.INTEGER),
	TILE_SET_FILL("tile_set_fill", "", "Fill", AttributeType.TILE_SET_GUID),
	TILE_SET_FILL_IS_FLOOR("tile_set_fill_with_floors", "false", "Fill", AttributeType.BOOLEAN),
	IS_RUN_FILL_RESTRICTIONS("is_run_decorators_fill_restrictions", "false", "Fill", AttributeType.BOOLEAN),
	DECORATOR_FILL("decorator_fill", "", "Fill", AttributeType.DECORATOR_TAGS),
	;
	private final String key;
	private final String defaultValue;

	OverlaidOption(final String key, final String defaultValue, final String subCategoryName, final AttributeType attributeType) {
		this.key = key;
		this.defaultValue = defaultValue;
	}
	@Override
	public String getKey() {
		return this.key;
	}
	@Override
	public String getDefault() {
		return defaultValue;
	}
}

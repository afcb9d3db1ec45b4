/*
 * Enumerates the world generator settings, each pairing a lookup key with a default kept as a
 * string. MapRegistry stores the header value found under each key, and its typed getters parse
 * that value, falling back to the default here when the header has no entry.
 */
package app.world.config;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum GeneratorSetting implements ConfigKey {

	/**
	 * MapRegistry seeds from the current time when this value is missing, empty or "now" in any
	 * letter case; any other value must parse as a long.
	 */
	MAP_RANDOM_SEED("random_map_seed",          SettingGroup.GENERAL,   "now", AttributeType.LONG),

	/** Limit of tiles a new game map can be generated at */
	MAX_GENERATION_DEPTH("max_generation_depth",  SettingGroup.GENERAL,   "0", AttributeType.LONG),
	/** Limit of tiles a new game map can be generated at */
	MIN_GENERATION_DEPTH("min_generation_depth",  SettingGroup.GENERAL,   "-20", AttributeType.LONG),
	/**
	 * The four chunk bounds default to -1 and 1, a range centred on chunk 0 on both axes.
	 */
	MIN_GENERATION_CHUNK_X("min_generation_chunk_x",  SettingGroup.GENERAL,   "-1", AttributeType.LONG),
	MIN_GENERATION_CHUNK_Y("min_generation_chunk_y",  SettingGroup.GENERAL,   "-1", AttributeType.LONG),
	MAX_GENERATION_CHUNK_X("max_generation_chunk_x",  SettingGroup.GENERAL,   "1", AttributeType.LONG),
	MAX_GENERATION_CHUNK_Y("max_generation_chunk_y",  SettingGroup.GENERAL,   "1", AttributeType.LONG),

	CHUNKS_TO_GENERATE_ON_MOVE("chunks_to_generate_on_move",    SettingGroup.GENERAL,   "", AttributeType.CHUNKS_RELATIVE),
	IS_DISABLE_ON_MOVE_GENERATION("is_disable_on_move_generation",    SettingGroup.GENERAL,   "false", AttributeType.BOOLEAN),
	WORLD_EDGE_DECORATOR("world_edge_decorator",        SettingGroup.GENERAL,   "", AttributeType.DECORATOR_DEFINITION),

	///////// STAGE 1 - Biome generation //////////////////////////

	MIN_BIOME_PER_CHUNK("min_biome_per_chunk",     SettingGroup.STAGE_1,   "1", AttributeType.INTEGER),
	MAX_BIOME_PER_CHUNK("max_biome_per_chunk",     SettingGroup.STAGE_1,   "3", AttributeType.INTEGER),

	/**
	 * String.valueOf(32) gives the same default as writing "32".
	 */
	MAX_BIOME_RADIUS("max_biome_radius",        SettingGroup.STAGE_2,   String.valueOf(32), AttributeType.INTEGER),
	MIN_BIOME_RADIUS("min_biome_radius",        SettingGroup.STAGE_2,   "3", AttributeType.INTEGER),

	IS_USE_LARGEST_BIOME_RADIUS("is_use_largest_biome_radius", SettingGroup.STAGE_2, "false", AttributeType.BOOLEAN),

	///////// STAGE 4 - Entity spawn points //////////////////////////

	IS_SPAWN_NPC("is_spawn_npcs",    SettingGroup.STAGE_4,   "true", AttributeType.BOOLEAN),

	/**
	 * This semicolon closes the constant list; new settings must be declared above it.
	 */
	;

	private final String key;
	private final String defaultValue;

	private GeneratorSetting(String key, SettingGroup group, String def, AttributeType type) {
		this.key = key;
		group.getLabel();
		this.defaultValue = def;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getDefault() {
		return defaultValue;
	}
}

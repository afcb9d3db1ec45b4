/*
 * Declares every configuration key that the random-in-tile ephemera effect reads, each with its
 * string default. The effect's ParseUtil calls use a key's default as the fallback. Name, event,
 * colour, layer and trigger-type keys are read with a plain map lookup, so their defaults are not
 * applied there. The section and attribute type given to each constant are passed to the
 * constructor but not kept.
 */
package com.brararix.core.effect.ephemera;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum EphemeraSpawnRandomInTileIniField implements ConfigKey {
	/**
	 * Takes its key and default from the shared StandardTileEffectIniField entry instead of
	 * declaring its own.
	 */
	TILE_EFFECT_NAME        (StandardTileEffectIniField.TILE_EFFECT_NAME),
	EPHEMERA_DEFINITION_NAME("ephemera_name",             "",           "config", AttributeType.EPHEMERA_NAME),
	ON_DEATH_EPHEMERA_DEFINITION("death_ephemera_name",   "",           "death", AttributeType.EPHEMERA_NAME),
	ON_DEATH_EPHEMERA_LIFETIME_MS("death_ephemera_lifetime_ms", "100",           "death", AttributeType.LONG),
	EPHEMERA_LAYER("ephemera_layer",           "Foreground Effect", "config", AttributeType.EPHEMERA_LAYER_NAME),
	IS_LIGHT_SINK("is_light_sink",         "true",       "config", AttributeType.BOOLEAN),
	IS_LIGHT_SOURCE("is_light_source",         "false",      "config", AttributeType.BOOLEAN),
	SOURCE_BRIGHTNESS("source_brightness",       "1",          "light",  AttributeType.DOUBLE),
	SOURCE_RADIUS_TILES("source_distance_tiles",   "3",          "light",  AttributeType.LIGHT_RADIUS_TILES),
	SOURCE_LIGHT_SOURCE_COLOR("source_light_color",      "0xffffffff", "light",  AttributeType.COLOR),
	DYNAMIC_BRIGHTNESS("dynamic_brightness",     "4",          "light",  AttributeType.DOUBLE),
	DYNAMIC_RADIUS_TILES("dynamic_distance_tiles", "1",          "light",  AttributeType.LIGHT_RADIUS_TILES),
	DYNAMIC_LIGHT_SOURCE_COLOR("dynamic_light_color",    "0xffffffff", "light",  AttributeType.COLOR),
	LIGHT_TRANSITION        ("light_transition",       "smooth",     "light",  AttributeType.TRANSITION),
	LIGHT_TRANISITION_MS    ("light_transition_time_ms", "200",        "light",  AttributeType.LONG),

	/**
	 * Both lifetime defaults are -1, so an effect configured with neither key set has no lifetime
	 * and applyDirectional skips spawning it.
	 */
	ALIVE_FOR_TIME_MS("alive_for_time_ms", "-1", "configLife", AttributeType.LONG),
	ALIVE_FOR_TURN   ("alive_for_turns",   "-1", "configLife", AttributeType.LONG),
	/**
	 * Both delays default to 0, which leaves the start time at the current clock unless a throw
	 * adds time.
	 */
	DELAY_BIRTH_MS   ("delay_birth_ms",    "0",  "delay",      AttributeType.LONG),
	DELAY_PER_TILE_MS("delay_per_tile_ms", "0",  "delay",      AttributeType.LONG),

	IS_REVERSED      ("is_reversed",       "false", "config", AttributeType.BOOLEAN),
	IS_THROW_TO_TILE ("is_throw_to_tile",  "false", "config", AttributeType.BOOLEAN),
	IS_LOOT          ("is_loot",           "true",  "config", AttributeType.BOOLEAN),	
	THROW_TIME_MS    ("throw_time_ms",     "100",   "config", AttributeType.LONG),

	TRIGGER_TYPE     ("trigger_type",      "onClick", "effects", AttributeType.TRIGGER_TYPE),
	TRIGGER_EVENT    ("trigger_event",     "",        "effects", AttributeType.EVENT_GUID),
	PER_TURN_EVENT   ("per_turn_event",    "",        "effects", AttributeType.EVENT_GUID),
	ON_CREATE_EFFECTS("on_create_effects", "",        "effects", AttributeType.EFFECT_LIST_ORDERABLE),
	ON_DEATH_EFFECTS ("on_death_effects",  "",        "effects", AttributeType.EFFECT_LIST_ORDERABLE),

    IS_ALWAYS_VISIBLE("is_always_visible", "false",   "config",       AttributeType.BOOLEAN),

	/**
	 * The defaults of -1 to 1 on each axis match the initial field values in the effect class.
	 */
	SPAWN_MIN_X("spawn_min_x","-1", "configSpawn",    AttributeType.FLOAT),
	SPAWN_MIN_Y("spawn_min_y","-1", "configSpawn",    AttributeType.FLOAT),
	SPAWN_MAX_X("spawn_max_x","1",  "configSpawn",    AttributeType.FLOAT),
	SPAWN_MAX_Y("spawn_max_y","1",  "configSpawn",    AttributeType.FLOAT);

	private final String key;
	private final String defaultValue;

	/**
	 * Delegates to the main constructor using the standard field's key, default, section and type.
	 */
	private EphemeraSpawnRandomInTileIniField(StandardTileEffectIniField standardField) {
		this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
	}

	/**
	 * Only the key and default are stored; section and valueType are accepted but not kept, so
	 * getKey and getDefault are the only values exposed.
	 */
	private EphemeraSpawnRandomInTileIniField(String key, String defaultValue, String section, AttributeType valueType) {
		this.key          = key;
		this.defaultValue = defaultValue;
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

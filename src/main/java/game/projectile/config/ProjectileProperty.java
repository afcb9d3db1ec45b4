/*
 * Names the configuration keys a projectile definition is read under, each with a default string.
 * Only the key and the default are kept, and ProjectileDef reads both through the ConfigKey
 * methods.
 */
package game.projectile.config;

import app.notice.EphemeraCategory;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

/**
 * Configuration keys of a projectile definition, with their default values.
 */
public enum ProjectileProperty implements ConfigKey {

	PROJECTILE_TYPE_NAME("projectile_name","","id", AttributeType.STRING),
	PROJECTILE_TYPE_GUID("projectile_guid","","id", AttributeType.GUID),

	// Ephemera config
	EPHEMERA_NAME("ephemera","","config", AttributeType.EPHEMERA_NAME),
	/**
	 * The default is FOREGROUND_EFFECT's display name, kept as a string like every other default.
	 */
	EPHEMERA_LAYER("ephemera_layer", EphemeraCategory.FOREGROUND_EFFECT.getDisplayName(), "config", AttributeType.EPHEMERA_LAYER_NAME),
	EVENT_AT_IMPACT("impact_event_guid","","config", AttributeType.EVENT_GUID),
	/**
	 * Defaults are strings here; the reader parses them into booleans.
	 */
	IS_RUN_ON_IMPACT_WALL("run_on_impact_wall","true","config", AttributeType.BOOLEAN),

	IS_TRIGGER_ON_PROJECTILE_IMPACT("is_trigger_on_projectile_impact","true","config", AttributeType.BOOLEAN)

	;

	private final String key;
	private final String defaultValue;

	// section and attribute type are accepted but not stored
	private ProjectileProperty(String key, String defaultValue, String section, AttributeType attributeType) {
		this.key = key;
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

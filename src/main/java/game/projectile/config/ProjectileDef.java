/*
 * Holds the settings of one projectile, read once from a string map keyed by ProjectileProperty
 * keys. Text fields are stored as found, so a missing key leaves null. The layer goes through
 * EphemeraCategory.fromDisplayName. The two flags go through ParseUtil.parseBooleanWithFallback,
 * using each property's default string as the fallback.
 */
package game.projectile.config;

import app.notice.EphemeraCategory;
import app.util2.ParseUtil;

import java.util.Map;

/**
 * Projectile definition read from a map of configuration values.
 */
public class ProjectileDef {
	private final String name;
	private final String guid;

	private final String ephemeraName;
	private final EphemeraCategory ephemeraLayer;
	private final String impactEventGuid;

	private final boolean runOnImpactWall;
	private final boolean triggerOnProjectileImpact;

	public ProjectileDef(final Map<String, String> dto) {
		this.name = dto.get(ProjectileProperty.PROJECTILE_TYPE_NAME.getKey());
		this.guid = dto.get(ProjectileProperty.PROJECTILE_TYPE_GUID.getKey());
		this.ephemeraName = dto.get(ProjectileProperty.EPHEMERA_NAME.getKey());
		// The raw value, which is null when the key is absent, goes straight to fromDisplayName;
		// the property's default display name is not substituted here.
		this.ephemeraLayer = EphemeraCategory.fromDisplayName(dto.get(ProjectileProperty.EPHEMERA_LAYER.getKey()));
		this.impactEventGuid = dto.get(ProjectileProperty.EVENT_AT_IMPACT.getKey());
		// The fallback is the property's default string, "true" for both flags.
		this.runOnImpactWall = ParseUtil.parseBooleanWithFallback(dto.get(ProjectileProperty.IS_RUN_ON_IMPACT_WALL.getKey()), ProjectileProperty.IS_RUN_ON_IMPACT_WALL.getDefault());
		this.triggerOnProjectileImpact = ParseUtil.parseBooleanWithFallback(dto.get(ProjectileProperty.IS_TRIGGER_ON_PROJECTILE_IMPACT.getKey()), ProjectileProperty.IS_TRIGGER_ON_PROJECTILE_IMPACT.getDefault());
	}

	public EphemeraCategory getEphemeraLayer() {
		return ephemeraLayer;
	}

	public String getEphemeraName() {
		return ephemeraName;
	}

	public String getImpactEventGuid() {
		return impactEventGuid;
	}

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	public boolean isRunOnImpactWall() {
		return runOnImpactWall;
	}

	public boolean isTriggerOnProjectileImpact() {
		return triggerOnProjectileImpact;
	}

	/**
	 * Returns the name, which is null when the map lacked the name key.
	 */
	@Override
	public String toString() {
		return getName();
	}
}

/*
 * Holds the fixed description of one boss: identifier, name, biome name, grid position, tier,
 * spawn type and enabled flag. MapRegistry indexes these by id and by position and uses the biome
 * name to build the boss area.
 */
package app.world.spawn;

import app.geometry.GridPoint;

import java.util.UUID;

public class BossDefinition {
	private final String id;
	private final String name;
	private final String biomeName;
	private final GridPoint position;
	private final int tier;
	private final String spawnType;
	private final boolean enabled;

	/**
	 * Position comes before biomeName here, unlike the field order.
	 */
	public BossDefinition(String id, String name, GridPoint position, String biomeName, int tier,
	                      String spawnType, boolean enabled) {
		// A null or empty id becomes a random UUID, so such definitions do not collide in
		// MapRegistry's id map.
		this.id = id==null || id.isEmpty() ? UUID.randomUUID().toString() : id;
		this.name = name;
		this.position = position;
		this.biomeName = biomeName;
		this.tier = tier;
		this.spawnType = spawnType;
		this.enabled = enabled;
	}

	public String getBiomeName() {
		return biomeName;
	}

	public GridPoint getPosition() {
		return position;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSpawnType() {
		return spawnType;
	}

	public int getTier() {
		return tier;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		return name + " (Tier "+tier+")";
	}
}

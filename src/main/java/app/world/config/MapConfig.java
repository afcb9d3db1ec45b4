/*
 * Holds the fixed settings of one map area: its identifier, display name, grid position, biome
 * name, radius and flags for pvp, random biomes, fixed biome and peaceful play. It is built either
 * from a settings record, which delegates to the full constructor, or directly, as MapRegistry
 * does for boss areas.
 */
package app.world.config;

import app.geometry.GridPoint;
import app.config.proto.SettingsProto;

import java.util.UUID;

public class MapConfig {
	private final String id;
	private final GridPoint position;
	private final String name;
	private final String biomeName;
	private final boolean pvpEnabled;
	private final boolean randomBiomes;
	private final boolean fixedBiome;
	private final boolean peaceful;
	private final int radius;

	/**
	 * Mapping from the record: name becomes the id, description the name and tag the biome name.
	 * Flags A to D become pvp, random biomes, fixed biome and peaceful, and level becomes the radius.
	 */
	public MapConfig(SettingsProto.Record entryTable) {
		// The position is made from the record's start time, end time and elapsed time, in that
		// order, as the three GridPoint arguments.
		this(entryTable.getName(), entryTable.getDescription(),
				GridPoint.of(entryTable.getStartTime(), entryTable.getEndTime(), entryTable.getElapsedTime()),
				entryTable.getFlagA(), entryTable.getFlagB(), entryTable.getFlagC(), entryTable.getFlagD(),
				entryTable.getLevel(), entryTable.getTag());
	}

	public MapConfig(String id, String name, GridPoint position, boolean pvp,
	                 boolean randomBiomes, boolean fixedBiome, boolean peaceful, int radius, String biomeName) {
		// A null or empty id is replaced by a random UUID, so every config has a non-empty id.
		this.id = id==null || id.isEmpty() ? UUID.randomUUID().toString() : id;
		this.name = name;
		// position must not be null, since copy() is called on it.
		this.position = position.copy();
		this.pvpEnabled = pvp;
		this.randomBiomes = randomBiomes;
		this.fixedBiome = fixedBiome;
		this.peaceful = peaceful;
		this.radius = radius;
		this.biomeName = biomeName;
	}

	public String getBiomeName() {
		return biomeName;
	}

	public int getRadius() {
		return radius;
	}

	public GridPoint getPosition() {
		return position;
	}

	public String getId() {
		return id;
	}

	public boolean hasRandomBiomes() {
		return randomBiomes;
	}

	public boolean hasFixedBiome() {
		return fixedBiome;
	}

	public boolean isPvpEnabled() {
		return pvpEnabled;
	}

	public boolean isPeaceful() {
		return peaceful;
	}

	@Override
	public String toString() {
		return name +" "+ position;
	}
}

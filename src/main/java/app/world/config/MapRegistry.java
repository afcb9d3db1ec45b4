/*
 * Builds a read-only registry of world map data from one settings batch. The cache header supplies
 * the raw generator settings, its pages become MapConfig objects indexed by position, its entries
 * become spawn points, and each batch entry becomes a BossDefinition. When a biome source and a
 * level catalog are both given, each boss whose biome resolves also gets a boss-area MapConfig
 * that replaces any page config at its position. Every collection is wrapped unmodifiable before
 * the fields are set, and the seed is fixed at construction, so the getters only read.
 */
package app.world.config;

import app.biome.gen.BiomeDefinition;
import app.biome.gen.BiomeSource;
import app.level.map.Level;
import app.level.map.LevelCatalog;
import app.geometry.GridPoint;
import app.util.log.Log2;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.util2.ParseUtil;
import app.map.generator.LayoutType;
import app.generate.mapdesign.MapDesignOption;
import app.world.spawn.BossDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MapRegistry {

	private final Map<GridPoint, MapConfig> configsByPosition;
	private final Map<GeneratorSetting, String> settings;
	private final List<GridPoint> spawnPoints;
	private final List<GridPoint> pvpPositions;
	private final List<GridPoint> peacefulPositions;
	private final List<GridPoint> bossPositions;
	private final long seed;

	private final Map<String, BossDefinition> definitionsByName;
	private final Map<GridPoint, BossDefinition> definitionsByPosition;

	public MapRegistry(SettingsProto.Batch batch, BiomeSource biomeSource, LevelCatalog levelCatalog) {
		SettingsProto.CacheFile cache = batch.getCacheFile();
		SettingsProto.Entry2 mainTable = cache.getHeader();
		Map<GeneratorSetting, String> settings = new HashMap<>();
		Map<String, String> prefs = AnimationParser.toStringMap(mainTable);
		for (GeneratorSetting s : GeneratorSetting.values()) {
			// Keys missing from the header store null, which getSetting and the typed getters turn
			// into the enum default.
			settings.put(s, prefs.get(s.getKey()));
		}

		Map<GridPoint, MapConfig> configsByPosition = new HashMap<>();
		Map<String, MapConfig> configsById = new HashMap<>();
		List<GridPoint> pvpPositions = new ArrayList<>();
		List<GridPoint> peacefulPositions = new ArrayList<>();

		List<SettingsProto.Record> settingsPages = cache.getPagesList();
		if(settingsPages!=null) {
			for (int i = 0, count = settingsPages.size(); i<count; i++) {
				SettingsProto.Record entryTable = settingsPages.get(i);
				MapConfig config = new MapConfig(entryTable);
				// Pages sharing a position leave only the last config in this map, yet each
				// flagged page still adds its position to the pvp or peaceful list.
				configsByPosition.put(config.getPosition(), config);
				configsById.put(config.getId(), config);

				if(config.isPvpEnabled()) {
					pvpPositions.add(config.getPosition().copy());
				}

				if(config.isPeaceful()) {
					peacefulPositions.add(config.getPosition().copy());
				}
			}
		}

		List<GridPoint> spawns = new ArrayList<>();
		List<SettingsProto.LongReading> spawnsList = cache.getEntriesList();
		for (int i = 0, count = spawnsList.size(); i < count; i++) {
			SettingsProto.LongReading table = spawnsList.get(i);
			spawns.add(GridPoint.of(table.getFirstValue(), table.getSecondValue(), table.getThirdValue()));
		}

		Map<String, BossDefinition> definitions = new HashMap<>();
		Map<GridPoint, BossDefinition> definitionsByPosition = new HashMap<>();
		List<GridPoint> bossPositions = new ArrayList<>();

		// Definitions are recorded before the biome checks, so a boss skipped below can still be
		// found with getDefinition.
		for (int i = 0, count = batch.getEntryCount(); i < count; i++) {
			SettingsProto.RecordEntry entryTable = batch.getEntry(i);
			// Argument mapping: name is the id, label the name, title the biome name, priority
			// the tier and tag the spawn type. It is later looked up with getBiome.
			BossDefinition definition = new BossDefinition(
					entryTable.getName(),
					entryTable.getLabel(),
					GridPoint.of(entryTable.getCreatedAt(),
							entryTable.getUpdatedAt(), entryTable.getExpiresAt()),
					entryTable.getTitle(),
					entryTable.getPriority(),
					entryTable.getTag(),
					entryTable.getActive());
			definitions.put(definition.getId(), definition);
			definitionsByPosition.put(definition.getPosition(), definition);

			// Without both a biome source and a level catalog no boss areas are made and
			// bossPositions stays empty.
			if(biomeSource!=null && levelCatalog!=null) {
				BiomeDefinition biome = biomeSource.getBiome(definition.getBiomeName());
				if(biome==null) {
					Log2.errorWith("**** Bad biome config for boss definition "+definition.getName(), this);
				} else {
					// Radius starts at 32; for a map-design biome whose params name a design, it
					// becomes the integer half of that level's size, for example size 65 gives 32.
					int radius = 32;
					if(biome.getLayer()!=null && LayoutType.MAP_DESIGN==biome.getLayer().getLayoutType()) {
						String value = (String) biome.getLayer().getParams().get(MapDesignOption.MAP_DESIGN_GUID.getKey());
						if(value != null) {
							Level level = levelCatalog.findLevel(value);
							if (level == null) {
								Log2.errorWith("**** Bad map design for boss definition " + definition.getName(), this);
								// Skips this boss's area config and boss position; its definition
								// stays registered.
								continue;
							}
							radius = level.getSize() / 2;
						}
					}


					// Boss areas allow pvp, fix the boss biome, add no random biomes and are not peaceful. The
					// config replaces any page config at the same position, and it is not added to
					// pvpPositions.
					MapConfig config = new MapConfig(UUID.randomUUID().toString(), definition.getName(),
							definition.getPosition(), true, false, true, false, radius, biome.getName());
					configsById.put(config.getId(), config);
					configsByPosition.put(config.getPosition(), config);
					// The boss position list holds the config's position, which is also its key in
					// configsByPosition; a replaced page's entry in the peaceful list is not
					// removed.
					bossPositions.add(config.getPosition());
				}
			}
		}

		// The local maps and lists are wrapped before assignment, so the getters hand out views
		// that callers cannot modify.
		configsById = Collections.unmodifiableMap(configsById);
		configsByPosition = Collections.unmodifiableMap(configsByPosition);
		settings = Collections.unmodifiableMap(settings);
		pvpPositions = Collections.unmodifiableList(pvpPositions);
		peacefulPositions = Collections.unmodifiableList(peacefulPositions);
		spawns = Collections.unmodifiableList(spawns);

		definitions = Collections.unmodifiableMap(definitions);
		bossPositions = Collections.unmodifiableList(bossPositions);
		definitionsByPosition = Collections.unmodifiableMap(definitionsByPosition);

		this.configsByPosition = configsByPosition;
		this.settings = settings;
		this.pvpPositions = pvpPositions;
		this.peacefulPositions = peacefulPositions;
		this.spawnPoints = spawns;

		this.definitionsByName = definitions;
		this.bossPositions = bossPositions;
		this.definitionsByPosition = definitionsByPosition;

		// create seed
		String seedValue = settings.get(GeneratorSetting.MAP_RANDOM_SEED);
		if(seedValue==null || seedValue.isEmpty() || seedValue.equalsIgnoreCase("now")) {
			seed = System.currentTimeMillis();
		} else {
			// A value that is not a valid long throws NumberFormatException, and the registry is
			// not built.
			seed = Long.parseLong(seedValue);
		}
	}

	public List<GridPoint> getBossPositions() {
		return bossPositions;
	}

	public BossDefinition getDefinition(String id) {
		return definitionsByName.get(id);
	}

	/**
	 * Returns the definition for the first boss position, in insertion order, whose z coordinate
	 * equals time, or null if none does; only bosses that received an area config are searched.
	 */
	public BossDefinition getDefinitionAt(long time) {
		for (int i = 0, size = bossPositions.size(); i<size; i++) {
			GridPoint point = bossPositions.get(i);
			if(point.getZ()==time) {
				return definitionsByPosition.get(point);
			}
		}

		return null;
	}

	public List<BossDefinition> getDefinitions() {
		// Returns a new list on each call, so callers may modify it; its order follows the hash
		// map.
		return new ArrayList<>(definitionsByName.values());
	}

	public MapConfig getConfig(GridPoint position) {
		return configsByPosition.get(position);
	}

	public String getSetting(GeneratorSetting setting) {
		String value = settings.get(setting);
		return value==null ? setting.getDefault() : value;
	}

	public boolean getBoolean(GeneratorSetting setting) {
		// The raw value, possibly null, and the enum default are both handed to ParseUtil, which
		// decides the fallback.
		return ParseUtil.parseBooleanWithFallback(settings.get(setting), setting.getDefault());
	}

	public int getInt(GeneratorSetting setting) {
		return ParseUtil.parseIntWithFallback(settings.get(setting), setting.getDefault());
	}

	public long getLong(GeneratorSetting setting) {
		return ParseUtil.parseLongWithFallback(settings.get(setting), setting.getDefault());
	}

	public List<GridPoint> getSpawnPoints() {
		return spawnPoints;
	}

	public List<GridPoint> getPvpPositions() {
		return pvpPositions;
	}

	public List<GridPoint> getPeacefulPositions() {
		return peacefulPositions;
	}

	/**
	 * With the "now" default the seed is the construction time in milliseconds, so it differs
	 * between registries built at different times.
	 */
	public long getSeed() {
		return seed;
	}
}

package app.biome.gen;

import world.dungeon.RoomLayout;
import app.biome.gen.restriction.Restriction;
import app.biome.gen.restriction.RestrictionType;
import app.biome.gen.restriction.param.RestrictionParam;
import app.tileset.TileLibrary;
import app.util.log.Log2;
import app.map.connect.ConnectType;
import app.map.generator.LayoutType;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.util2.ListCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of biome definitions allowed to appear in one map.
 */
public class BiomeSource {

    private final List<BiomeDefinition> biomes;
    private final Map<String, BiomeDefinition> biomesByName;
    private final List<BiomeDefinition> spawnBiomes;

    /**
     * Initialize the source from a protobuffer containing source and reference data.
     *
     * @param source A data structure containing a list of biomes and their properties, and
     *               a list of biomes to be created on a specific map.
     * @param tiles  A library of tilesets, looked up by name.
     * @param rooms  A library of room sets which can be loaded and used at generation time.
     */
    public BiomeSource(final SettingsProto.Batch source, final TileLibrary tiles, final RoomLayout rooms) {
        // Built as local collections and only wrapped as read-only at the end of the constructor.
        final Map<String, BiomeDefinition> biomesByName = new HashMap<>();
        final List<BiomeDefinition> biomes = new ArrayList<>();

        final int biomesSize = source.getPageCount();
        for (int i = 0; i < biomesSize; i++) {
            final SettingsProto.Account biomeDefinition = source.getPage(i);


            // Stays null when the definition has no details, and BiomeDefinition accepts a null
            // layer.
            BiomeLayer baseLayer = null;
            final SettingsProto.Settings genLayer = biomeDefinition.hasDetails() ? biomeDefinition.getDetails() : null;
            if (genLayer != null) {
                // The field order here must match BiomeLayer's parameters: version is base,
                // description is upper, url is lower, license is detail and path is edge.
                baseLayer = new BiomeLayer(
                        LayoutType.fromName(genLayer.getName()),
                        AnimationParser.toStringMap(genLayer.getDetails()),
                        tiles.getTileSetByName(genLayer.getAuthor()),
                        rooms.getRoomSet(genLayer.getVersion()),
                        rooms.getRoomSet(genLayer.getDescription()),
                        rooms.getRoomSet(genLayer.getUrl()),
                        rooms.getRoomSet(genLayer.getLicense()),
                        rooms.getRoomSet(genLayer.getPath())
                );
            }

            final List<Restriction<?>> restrictions = new ArrayList<>();
            final int restrictionCount = biomeDefinition.getItemCount();
            for (int j = 0; j < restrictionCount; j++) {
                final Map<String, String> settings = AnimationParser.toStringMap(biomeDefinition.getItem(j));
                // The handler is chosen by the value under the RestrictionTypeName key.
                final String restrictionName = settings.get(RestrictionParam.RESTRICTION_TYPE_NAME.getKey());

                final RestrictionType restrictionType = RestrictionType.fromName(restrictionName);
                // An unknown or missing type is logged and dropped. The biome still loads without
                // that restriction.
                if (restrictionType == null) {
                    Log2.errorWith("Unknown biome restriction type '" + restrictionName + "', can't load.", this);
                    continue;
                }

                // The enum holds one shared handler per type. Copying first keeps load() from
                // configuring that shared instance for every biome.
                final Restriction<?> restriction = restrictionType.getHandler().copy();
                restriction.load(settings);
                restrictions.add(restriction);
            }

            // Tags are decoded from the code field.
            final List<String> tags = ListCodec.decode(biomeDefinition.getCode());

            final BiomeDefinition biome = new BiomeDefinition(biomeDefinition.getNickname(), biomeDefinition.getName(), biomeDefinition.getTag(),
                    ConnectType.fromLabel(biomeDefinition.getTitle()), ConnectType.fromLabel(biomeDefinition.getDescription()),
                    biomeDefinition.getRank(), biomeDefinition.getFlagCount(), biomeDefinition.getActive(), baseLayer,
                    restrictions, biomeDefinition.getNote(), tags, biomeDefinition.getMaxLevel(), biomeDefinition.getLevel());
            biomes.add(biome);

            // On a duplicate name, the later biome replaces the earlier one in the map, but both
            // stay in the list.
            biomesByName.put(biome.getName(), biome);
        }

        // Populate the biomes that will spawn on this map
        final List<BiomeDefinition> spawnDefinitions = new ArrayList<>();
        // Spawn order follows the name list. Unknown names are skipped, and a repeated name adds
        // the same definition twice.
        final int spawnCount = source.getNameCount();
        for (int i = 0; i < spawnCount; i++) {

            final BiomeDefinition biome = biomesByName.get(source.getName(i));
            if (biome == null) {
                continue;
            }

            spawnDefinitions.add(biome);
        }

        // Read-only views over the local lists, which no other code holds.
        this.biomes = Collections.unmodifiableList(biomes);
        this.biomesByName = Collections.unmodifiableMap(biomesByName);
        spawnBiomes = Collections.unmodifiableList(spawnDefinitions);
    }


    /**
     * Get a biome by its name.
     *
     * @param name The biome name.
     * @return A biome with the matching name, or null if not found.
     */
    public BiomeDefinition getBiome(final String name) {
        return biomesByName.get(name);
    }


    public List<BiomeDefinition> getSpawnBiomes() {
        return spawnBiomes;
    }
}

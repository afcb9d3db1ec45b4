/*
 * Lays out the biomes of one chunk key as a state machine, advanced one sub-step per step call.
 * onStart, reached through attach, gathers the key's unlocked regions, the deduplicated
 * connections of the key and its neighbours, and the neighbour regions and rooms, and it counts
 * connections per region center. step then takes each region through biome choice, algorithm
 * setup, running and copying into buffered chunks. It goes on to fill connections and background,
 * apply room sets, populate the buffered chunks and decorate rooms, and then stops at STEP_X_DONE.
 * complete hands regions, chunks, rooms and segments to the configured populators inside one
 * transaction, then clears every buffer and releases the key.
 */
package app.biome.layout;

import app.biome.gen.BiomeDefinition;
import app.biome.gen.BiomeLayer;
import app.creature.AnimationKey;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.character.action.CharacterActionLib;
import app.config.GameSettings;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.game.session.GameSession2;
import app.generator.fill.ConnectionFiller;
import app.generator.fill.DecorationPlacer;
import app.generator.fill.RoomSetPlacer;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.graph.geometry.Line;
import app.item.Item;
import app.item.ItemDatabase;
import app.item.ItemGroup;
import app.level.zone.Zone;
import app.map.gen.MapGen;
import app.map.gen.MapTile;
import app.map.generator.MapGenerator;
import app.map.tilecache.TileBounds;
import app.map.tilecache.TileCache;
import app.map.tilecache.TileSnapshot;
import app.map.tilecache.TileStage;
import app.pathing.search.ChunkPathService;
import app.state.BiomeSelector;
import app.state.DecorationCache;
import app.state.ItemState;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.state.StateCache;
import app.state.WorldRandom;
import app.tileset.TileLibrary;
import app.tileset.TileSet;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.TileMap;
import world.BlockChunk;
import world.chunk.DiscoveryMask;
import world.chunk.base.BaseChunk;
import app.world.config.MapRegistry;
import world.dungeon.Room;
import world.dungeon.RoomSetTriple;
import world.npc.NpcChunk;
import app.world.populate.GeneratorProviders;
import app.world.populate.Populator;
import app.world.populate.ProviderSuppliers;
import npc.ScriptedNpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BiomeJob extends AbstractJob {
    /**
     * Scratch list that onStart fills through key.addNeighbors, recycles entry by entry and clears
     * before returning.
     */
    private final List<GridPoint> neighbors = new ArrayList<>();
    private final GameSession2<?> session;
    private final GameSettings seedProvider;

    // data providers for doing work
    private final BiomeSelector theme;
    private final DecorationCache context;
    private final NpcCache registry;
    private final ItemState store;
    private final PlayerSave playerSave;
    private final StateCache dungeonCache;
    private final ProviderSuppliers provider;

    // store biome information from generated biome map
    private final MapGen biomeMap;
    private final MapRegistry mapRegistry;
    private final TileCache tileStore;
    private final ChunkPathService pathService;

    // raw biome information
    private final List<TileSnapshot> regions;
    private final List<TileBounds> connections;
    /**
     * Count of connection ends at each region center, built in onStart; a connection adds one to
     * both its from tile and its to tile.
     */
    private final Map<Tile, Integer> connectionCounts;
    /**
     * Rooms per region center: runAlgorithm appends each region's features here, while onStart
     * files neighbour rooms under each room's max corner.
     */
    private final TileMap<List<Room>> decoratorsByRegion;
    /**
     * Copied segments per region center, gathered by runAlgorithm and read back in complete.
     */
    private final TileMap<List<Line>> spawnsByRegion;
    /**
     * Tiles that the biome map reports as duplicates after each region run, gathered across
     * regions and passed to the room set placer in writeDisk.
     */
    private final Set<Tile> coveredKeys;
    /**
     * Each tile here is released before the list is cleared in resetState.
     */
    private final List<Tile> queuedKeys;
    /**
     * Holds this key's unlocked regions and every neighbour region, locked ones included, by
     * center; setupBiome swaps in the renamed snapshot.
     */
    private final TileMap<TileSnapshot> regionByKey;

    // per region results of the biome algorithms
    private final TileMap<RoomSetTriple> biomeInfo;
    private final TileMap<TileSet> biomeTileSets;
    private final TileMap<Boolean> biomeActive;
    /**
     * Names of the biomes chosen so far for this key, passed to theme.select.
     */
    private final List<String> biomeNames;

    // layout algorithms that write into the buffered chunks
    private final RoomSetPlacer cacheWriter;
    private final DecorationPlacer roomDecorator;
    private final ConnectionFiller backgroundFiller;

    // worker state
    private BiomeStep subStage;
    private TileSnapshot currentRegion;
    private BiomeDefinition biome;
    private MapGenerator<?> algorithm;
    /**
     * One past the position in regions of the region being worked on; setupBiome writes back at
     * index - 1.
     */
    private int index;
    /**
     * Set by complete and cleared by saveResults. It is separate from the finished flag that
     * cancel sets.
     */
    private boolean completed;

    public BiomeJob(GameSession2<?> session,
                    MapRegistry mapRegistry,
                    BiomeSelector theme,
                    DecorationCache context,
                    NpcCache registry,
                    ItemState store,
                    PlayerSave playerSave,
                    StateCache dungeonCache,
                    ProviderSuppliers provider,
                    GeneratorProviders config,
                    GameSettings seedProvider) {
        // The stage is fixed; only the config comes from the caller.
        super(TileStage.STAGE_FOUR_GENERATE_BIOMES, config);

        this.session = session;
        this.seedProvider = seedProvider;
        this.theme = theme;
        this.context = context;
        this.registry = registry;
        this.store = store;
        this.playerSave = playerSave;
        this.dungeonCache = dungeonCache;
        this.provider = provider;

        biomeMap = new MapGen(mapRegistry);
        // This tileStore is handed to pathService, cacheWriter, roomDecorator and backgroundFiller
        // below, so all of them work on the same buffered chunks that writeCache and complete
        // later populate.
        tileStore = new TileCache(provider);

        this.mapRegistry = mapRegistry;

        pathService = new ChunkPathService(
                tileStore,
                context,
                seedProvider);

        regions = new ArrayList<>();
        connections = new ArrayList<>();
        connectionCounts = new HashMap<>();
        decoratorsByRegion = new TileMap<>();
        spawnsByRegion = new TileMap<>();
        coveredKeys = new HashSet<>();
        queuedKeys = new ArrayList<>();
        regionByKey = new TileMap<>();
        biomeInfo = new TileMap<>();
        biomeTileSets = new TileMap<>();
        biomeActive = new TileMap<>();
        biomeNames = new ArrayList<>();

        // layout algorithms that will write into our buffered data
        cacheWriter = new RoomSetPlacer(
                theme.getTileLibrary(),
                tileStore);

        // used to decorate the rooms
        roomDecorator = new DecorationPlacer(
                this.session,
                context,
                registry,
                playerSave,
                theme.getTileLibrary(),
                theme.getRoomLayout(),
                store.getItemDefinitions(),
                mapRegistry,
                pathService,
                tileStore,
                this.seedProvider);

        // used to fill the biome connections
        backgroundFiller = new ConnectionFiller(
                theme.getTileLibrary(),
                theme.getBiomeSource(),
                context.getDecorationIndex(),
                tileStore,
                roomDecorator);
    }

    /**
     * Called from complete and, through cancel and reset, from AbstractJob. It empties every
     * per-key buffer so that the next attach starts from nothing, because onStart only appends.
     */
    private void resetState() {
        // reset raw biome regions
        regions.clear();
        connections.clear();
        biomeNames.clear();
        connectionCounts.clear();
        decoratorsByRegion.clear();
        spawnsByRegion.clear();

        // release the queued tiles
        for (int i = 0, s = queuedKeys.size(); i < s; ++i) {
            queuedKeys.get(i).release();
        }

        queuedKeys.clear();
        coveredKeys.clear();
        regionByKey.clear();

        // reset the per region biome results
        biomeTileSets.clear();

        // The room set triples were obtained in startAlgorithm; each one is released before the
        // map is cleared.
        final List<Tile> tiles = biomeInfo.getTiles();

        for (int i = 0, s = tiles.size(); i < s; ++i) {
            biomeInfo.get(tiles.get(i)).release();
        }

        biomeInfo.clear();
        biomeActive.clear();
        // Rewinding to STEP_0 with index 0 lets the next key's regions be picked from the start.
        subStage = BiomeStep.STEP_0_POP_BIOME;
        algorithm = null;
        index = 0;
        currentRegion = null;

        // reset the work buffers - clear
        biomeMap.reset();
        // Buffered chunks are dropped here, which is why complete populates them before calling
        // this method.
        tileStore.clear();
    }

    /**
     * Hand every buffered chunk to the chunk populator
     */
    private void writeCache() {
        // beginTransaction and commitTransaction bracket the population, as they do in complete.
        getConfig().beginTransaction();

        // Each buffered chunk goes to the chunk populator inside one transaction, and then the
        // buffer is cleared, so complete populates only chunks buffered after this point.
        final List<GridPoint> keys = tileStore.getKeys();

        for (int i = 0, s = keys.size(); i < s; ++i) {
            BaseChunk cache = tileStore.resolve(keys.get(i));

            ((Populator) getConfig().getChunkPopulator()).populate(cache.getPos(), cache);
        }

        getConfig().commitTransaction();
        tileStore.clear();

        subStage = BiomeStep.STEP_9_DECORATE_ROOMS;
    }

    private void fillConnections(WorldRandom reference) {
        // Connections, rooms per region and the region map go to backgroundFiller together with
        // this key.
        backgroundFiller.fillConnections(
                reference,
                context,
                registry,
                getKey(),
                connections,
                decoratorsByRegion,
                regionByKey);

        subStage = BiomeStep.STEP_6_BACKGROUND_FILL;
    }

    /**
     * Copy generated values to output buffers
     */
    private void applyBiomes(WorldRandom reference) {
        // The z level comes from the region that the biome map was initialised with.
        final long z = biomeMap.getRegion().getZ();
        List<Tile> local = biomeMap.getPending();

        if (local.size() > 0) {
            for (int i = 0, s = local.size(); i < s; ++i) {
                Tile world = local.get(i);
                GridPoint key = GridPoint.fromPosition(
                        world,
                        z);
                DiscoveryMask visit = dungeonCache.getState(key);
                // markPending runs before the null check, so a key is marked even when it has no
                // discovery mask.
                dungeonCache.markPending(key);

                if (visit == null) {
                    Log2.errorWith("No discovered map for " + key, this);
                } else {
                    // Each world tile is mapped to its chunk key and to local coordinates, and
                    // both are handed back with recycle and release once used.
                    final Tile pos = CoordinateUtil.toLocalCoords(world);

                    // mark the tile as discovered on the map
                    visit.setDiscovered(true, (int) pos.getX(), (int) pos.getY());
                    pos.release();
                }

                key.recycle();
            }
        }

        // throw the decoration map into the decorator cache
        final Map<Tile, List<DecoratorDefinition>> mapDecorators = biomeMap.getTileCandidates();

        for (Iterator<Map.Entry<Tile, List<DecoratorDefinition>>> it = mapDecorators.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<Tile, List<DecoratorDefinition>> entry = it.next();
            final Tile loc = entry.getKey();
            final GridPoint key = GridPoint.fromPosition(loc, z);
            DecoratorStore store = context.getStore(key);

            // A missing decorator store is created from the key's bounds and registered, with a
            // warning, so the decorators still have a target.
            if (store == null) {
                Log2.warnWith("Copy content generating decorator map for " + key, this);

                store = DecoratorStore.fromBounds(key);

                context.putStore(key, store);
            }

            // The key is recorded in the context chunk list before it is recycled.
            context.getChunkList().add(key);
            key.recycle();

            final Tile pos = CoordinateUtil.toLocalCoords(loc);

            // inject the biome decorators
            store.setDecorators(pos, entry.getValue());
            pos.release();
        }

        // throw the item overlay into the item store
        final ItemDatabase defs = (this.store.getItemDefinitions());
        final Map<Tile, Item> overlay = biomeMap.getOverlays();

        for (Iterator<Map.Entry<Tile, Item>> it = overlay.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<Tile, Item> entry = it.next();

            (this.store).placeItem(
                    null,
                    defs.createItem(playerSave,
                            reference,
                            entry.getValue(),
                            z),
                    entry.getKey(),
                    z,
                    false);
        }

        // throw the enemy map into the enemy cache
        final CharacterRegistry characterState = registry.getCharacterRegistry();

        for (Iterator<Map.Entry<Tile, MapTile>> it = biomeMap.getTiles().entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<Tile, MapTile> entry = it.next();
            final MapTile def = entry.getValue();
            CharacterDefinition def2 = def.getCharacter();

            AnimationKey state;

            // If either state or direction is missing, the character falls back to IDLE_DOWN.
            if (def.getState() == null || def.getDirection() == null) {
                // leaves the default state and direction the same
                state = AnimationKey.IDLE_DOWN;
            } else {
                state = AnimationKey.fromStateAndDirection(def.getState(),
                        def.getDirection());
            }

            // load the enemy using the stored tile data
            ScriptedNpc npc = characterState.createCharacter(
                    playerSave,
                    reference,
                    def2,
                    state,
                    def.getId(),
                    entry.getKey(),
                    z,
                    def.isVisible(),
                    def.hasLabel(),
                    def.isFlagged(),
                    def.getLabel());

            // hand the named item group to aggressive characters
            if (def2.isAggressive() && def.getItemGroupName() != null) {
                final ItemGroup group = defs.getAmmunition(
                        def.getItemGroupName());

                // An unknown group name yields null, and the NPC then gets no items.
                if (group != null) {
                    CharacterActionLib.distributeItemGroup(
                            playerSave,
                            reference,
                            defs,
                            npc,
                            group);
                }
            }

            final GridPoint key = GridPoint.fromPosition(
                    entry.getKey(),
                    z);
            NpcChunk chunk = registry.getOrLoadEntry(key);

            // As with decorators, a missing NPC chunk is created and registered with a warning.
            if (chunk == null) {
                Log2.warnWith("Copy content generating npc map for " + key, this);

                chunk = NpcChunk.obtainFromArea(key);

                registry.putEntry(key, chunk);
            }

            // mark the chunk dirty
            (registry.getDirtyKeys()).add(key);
            key.recycle();

            final Tile pos = CoordinateUtil.toLocalCoords(entry.getKey());

            // replace the entry
            chunk.setNpc(
                    pos,
                    npc);

            // apply npc effects during map generation
            if (this.session != null) {
                final List<EffectDefinition> modifiers = def.getModifiers();

                for (int i = 0, s = modifiers.size(); i < s; ++i) {
                    npc.addEffect(
                            this.session,
                            ActiveEffect.create(
                                    npc.getUniqueId(),
                                    modifiers.get(i)));
                }
            }
        }
    }

    private void copyBackground(WorldRandom reference) {
        // copy the generated content when the algorithm is transient or produced decorators
        if (algorithm.isTransient() || !biomeMap.getTileCandidates().isEmpty()) {
            applyBiomes(reference);
        }

        final Tile center = currentRegion.getPos();
        final long z = getKey().getZ();
        int size = currentRegion.getValue();
        // Cells are tested against the radius squared, to match distanceSquaredTo. With value 3 at
        // center (10,10), x and y run from 7 to 13 for 49 cells. (13,13) has distance squared 18,
        // which is over 9, so it is skipped unless the algorithm uses custom fill, while (13,10)
        // at exactly 9 is kept.
        final double maximum = currentRegion.getValue() * currentRegion.getValue();
        long i;

        for (i = -size; i <= size; ++i) {
            final long x = (long) (center.getX() + i);

            // k runs from -size to -size + 2 * size, which is +size, the same span as the outer
            // loop.
            for (int k, s2 = (k = -size) + (size * 2); k <= s2; ++k) {
                final long y = (long) (center.getY() + k);
                final Tile local = Tile.of(x, y);
                byte type;

                // algorithm is free to ignore circular cropping at region originator
                if (!algorithm.usesCustomFill() && (local.distanceSquaredTo(center)) > maximum) {
                    // finished - next
                    local.release();
                } else if ((type = biomeMap.getTileValue(x, y)) != 0) {
                    // tileStore hands back the buffered chunk that holds this world tile on the
                    // key's z level, and the value is written at the tile's local coordinates.
                    BlockChunk chunk = tileStore.getTile(local, z);
                    Tile pos = CoordinateUtil.toLocalCoords(local);

                    chunk.set(type, (int) pos.getX(), (int) pos.getY());

                    // flag the chunk as modified
                    chunk.setModified(true);

                    local.release();
                    pos.release();
                } else {
                    // finished - next
                    local.release();
                }
            }
        }

        // the whole region has been copied, move on
        if (i > size) {
            // reset the biome buffer
            biomeMap.reset();

            // next region, or the connections once no regions are left
            subStage = regions.isEmpty() ? BiomeStep.STEP_5_FILL_BIOME_CONNECTIONS : BiomeStep.STEP_0_POP_BIOME;
        }
    }

    private void decorateRooms(WorldRandom reference) {
        // The room decorator sees each region's active flag, rooms and tile set, all keyed by
        // region center.
        roomDecorator.decorateChunk(
                reference,
                regions,
                biomeActive,
                decoratorsByRegion,
                biomeTileSets,
                getKey());

        // this chunk is now ready
        subStage = BiomeStep.STEP_X_DONE;
    }

    /**
     * Determine the appropriate biome for this placement
     */
    private void setupBiome(TileSnapshot region, int i) {
        // Cleared first, so that a failed name lookup falls through to theme selection.
        biome = null;

        // override for theming
        if (region.getName() != null) {
            // A region that already carries a name uses that biome directly; if the lookup finds
            // nothing, the selection below runs as it does for an unnamed region.
            biome = theme.getBiomeSource().getBiome(
                    region.getName());
        }

        // determine which theme algorithm(s) to apply
        if (biome == null) {
            final Tile pos = region.getPos();
            final GridPoint key = getKey();
            // number of connections touching this region
            final Integer number = connectionCounts.get(pos);
            final int connections = number == null ? 0 : number;

            // Selection gets the key, the center, the region's radius value, its connection count
            // and the names already used. A center that is the from end of two connections and the
            // to end of one is passed 3.
            if ((biome = theme.select(
                    key,
                    pos,
                    region.getValue(),
                    connections,
                    biomeNames)) == null) {
                // With no biome to lay out, generation stops here by throwing.
                throw new NullPointerException("*** FAILED TO FIND APPROPRIATE BIOME - GOING TO CRASH - " + key + " " + pos);
            }

            biomeNames.add(biome.getName());

            // The replacement snapshot carries the chosen name at the key's z level and is written
            // to both regions and regionByKey, so complete and the region populator see the name.
            region = TileSnapshot.createAt(
                    pos,
                    key.getZ(),
                    region.getValue(),
                    biome.getName(),
                    false,
                    false,
                    region.isReady());

            regions.set(i, region);
            regionByKey.put(pos, region);
        }

        // biome, which startAlgorithm reads in the next sub-step, is set on both paths.
        subStage = BiomeStep.STEP_2_SETUP_BIOME_ALGORITHM;
    }

    /**
     * Fill output buffers with room set tile configurations
     */
    private void writeDisk(WorldRandom reference) {
        // The room set placer gets every per-region map plus the connections and covered tiles,
        // and it writes into the shared buffered chunks.
        cacheWriter.applyRoomSets(
                reference,
                regions,
                biomeActive,
                decoratorsByRegion,
                biomeTileSets,
                biomeInfo,
                connections,
                coveredKeys,
                getKey());

        subStage = BiomeStep.STEP_8_WRITE_CACHED_CHUNKS_DISK;
    }

    /**
     * Write background into the biome buffer at depth appropriate zone tile styles
     */
    private void fillBackground(WorldRandom reference) {
        final TileLibrary tileLibrary = theme.getTileLibrary();
        final GridPoint key = getKey();
        // The zone follows from the key's depth, and its fill tile set is looked up by name.
        final Zone zone = Zone.zoneForDepth(key);
        final String fillLevelTileSet = tileLibrary.getFillLevelName(zone);

        // Either a missing name or a missing tile set skips the fill, but the job still moves on
        // to the next sub-step.
        if (fillLevelTileSet == null) {
            // did not find a tile set to fill the background with
            Log2.errorWith("Missing file tile set name for " + zone.getLabel() + ", skipping fill background", this);
        } else {
            final TileSet tileSet = tileLibrary.getTileSetByName(fillLevelTileSet);

            if (tileSet != null) {
                final BlockChunk db = tileStore.resolve(key);
                final Random r = reference.getMapRandom();

                // Only the key's own chunk is filled, 64 by 64 cells, and only cells still at 0,
                // so tiles already copied from the biomes are kept.
                for (int x = 0; x < 64; ++x) {
                    for (int y = 0; y < 64; ++y) {
                        if (db.get(x, y) == 0) {
                            db.set(zone.fillTile(tileLibrary, r, tileSet), x, y);
                        }
                    }
                }
            }
        }

        subStage = BiomeStep.STEP_7_SET_ROOM_DEFINITION_AND_REPLACE_WALLS;
    }

    /**
     * Run the biome algorithm until it has finished placing
     */
    private void runAlgorithm(WorldRandom reference) {
        // tryPlace is called until it returns true, all within a single step call, so one call can
        // run a whole region's algorithm.
        while (!algorithm.tryPlace(
                reference,
                theme.getTileLibrary(),
                context.getDecorationIndex(),
                biome)) ;

        biomeMap.computeDuplicates();
        // Duplicates are computed once placement finishes and are gathered across regions.
        coveredKeys.addAll(biomeMap.getDuplicates());
        List<Room> decorator = decoratorsByRegion.get(currentRegion.getPos());

        if (decorator == null) {
            decorator = new ArrayList<>();

            decoratorsByRegion.put(
                    currentRegion.getPos(),
                    decorator);
        }

        // Features are appended to the region's list, which may already hold neighbour rooms filed
        // under the same tile in onStart.
        decorator.addAll(biomeMap.getFeatures());

        List<Line> spawns = spawnsByRegion.get(currentRegion.getPos());

        if (spawns == null) {
            spawns = new ArrayList<>();

            spawnsByRegion.put(
                    currentRegion.getPos(),
                    spawns);
        }

        final List<Line> branches = biomeMap.getSegments();

        // store copies of the generated segments
        for (int i = 0; i < branches.size(); ++i) {
            // Each segment is stored as a copy; the biome map is reset in copyBackground and
            // reused for the next region.
            spawns.add(branches.get(i).copy());
        }

        // ready to copy
        subStage = BiomeStep.STEP_4_COPY_BACKGROUND_TO_CHUNKS;
    }

    /**
     * Setup the biome algorithm
     */
    private void startAlgorithm(TileSnapshot region, BiomeDefinition definition) {
        // Called with the region and the biome set by the two previous sub-steps.
        final BiomeLayer def = definition.getLayer();
        final TileSet tileSet = def.getTileSet();

        // biomeInfo, biomeTileSets and biomeActive are keyed by region center. writeDisk and
        // decorateRooms receive these maps.
        biomeInfo.put(region.getPos(), RoomSetTriple.obtain(
                def.getBase(),
                def.getUpper(),
                def.getLower()));
        biomeTileSets.put(region.getPos(), def.getTileSet());
        // init with tile set
        biomeMap.init(
                region,
                tileSet,
                def.getBase(),
                def.getLower(),
                def.getUpper(),
                definition.getRoomConnectType(),
                definition.getDecoratorName(),
                definition.getTags(),
                definition.getDecoratorSpacing(),
                def.getEdge());

        // The generator comes from the layer's layout type; its parameters are loaded before
        // initialize, which receives the biome map that it writes into.
        algorithm = def.getLayoutType().getGenerator();
        algorithm.loadParams(def.getParams());

        algorithm.initialize(
                theme.getTileLibrary(),
                context.getDecorationIndex(),
                mapRegistry,
                registry.getCharacterRegistry(),
                registry.getEffectRegistry(),
                theme.getLevelCatalog(),
                biomeMap,
                seedProvider);

        // writeDisk and decorateRooms later read each region's opaque flag through biomeActive.
        biomeActive.put(region.getPos(), algorithm.isOpaque());

        subStage = BiomeStep.STEP_3_WORK_BIOME_ALGORITHM;
    }

    /**
     * Get the next incomplete region in the list
     */
    private void pickNextRegion() {
        // Locked regions are skipped by moving index past them. With regions [A locked, B], A
        // moves index to 1, B is taken and index becomes 2, so setupBiome writes back at 1, which
        // is B's slot.
        TileSnapshot region = null;

        // find a region that is not locked yet
        while (region == null && index < regions.size()) {
            region = regions.get(index);
            ++index;

            // skip locked regions
            if (region.isLocked()) {
                region = null;
            }
        }

        // progress to the next step
        if (region == null && index >= regions.size()) {
            // When no region is left, work moves on to the connections.
            subStage = BiomeStep.STEP_5_FILL_BIOME_CONNECTIONS;
        } else {
            currentRegion = region;
            subStage = BiomeStep.STEP_1_SET_BIOME_TYPE;
        }
    }

    @Override
    public void complete() {
        // The completed flag is set first, and every populator below runs inside the one
        // transaction opened here.
        completed = true;

        getConfig().beginTransaction();

        final GridPoint key = getKey();

        // The region populator runs before the chunk, room and segment populators.
        getConfig().getRegionPopulator().populate(
                key,
                regions);

        // Only chunks buffered since writeCache cleared the store are left to populate here.
        final List<GridPoint> keys = tileStore.getKeys();

        for (int i = 0, s = keys.size(); i < s; ++i) {
            BaseChunk cache = tileStore.resolve(keys.get(i));

            ((Populator) getConfig().getChunkPopulator()).populate(cache.getPos(), cache);
        }

        final List<Room> decorations = new ArrayList<>();
        final List<Line> generatedItemMap = new ArrayList<>();

        // Rooms and segments are gathered only under this key's own region centers, so lists kept
        // under other tiles in decoratorsByRegion, such as neighbour rooms under a different
        // corner, are not passed on.
        for (int i = 0, s = regions.size(); i < s; ++i) {
            // collect the generated data of each region
            final Tile room = regions.get(i).getPos();
            final List<Room> dungeonFeatureMap = decoratorsByRegion.get(room);

            if (dungeonFeatureMap != null) {
                decorations.addAll(dungeonFeatureMap);
            }

            final List<Line> map = spawnsByRegion.get(room);

            if (map != null) {
                generatedItemMap.addAll(map);
            }
        }

        getConfig().getRoomPopulator().populate(
                key,
                decorations);

        getConfig().getSegmentPopulator().populate(
                key,
                generatedItemMap);

        // reset data references to save memory
        resetState();
        // commitTransaction runs after resetState. releaseKey then makes isDone true.
        getConfig().commitTransaction();
        releaseKey();
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void saveResults() {
        // In this class only the completed flag is cleared; population already took place in
        // complete.
        completed = false;
    }

    @Override
    public boolean step(WorldRandom reference) {
        // step needs a prior attach, because subStage is null until onStart sets it and a switch
        // on null throws NullPointerException. Each call runs one sub-step.
        switch (subStage) {
            case STEP_0_POP_BIOME:
                pickNextRegion();

                break;

            case STEP_1_SET_BIOME_TYPE:
                // pickNextRegion has already moved index past the current region, hence index - 1.
                setupBiome(
                        currentRegion,
                        index - 1);

                break;

            case STEP_2_SETUP_BIOME_ALGORITHM:
                startAlgorithm(
                        currentRegion,
                        biome);

                break;

            case STEP_3_WORK_BIOME_ALGORITHM:
                runAlgorithm(reference);

                break;

            case STEP_4_COPY_BACKGROUND_TO_CHUNKS:
                copyBackground(reference);

                break;

            case STEP_5_FILL_BIOME_CONNECTIONS:
                fillConnections(reference);

                break;

            case STEP_6_BACKGROUND_FILL:
                fillBackground(reference);

                break;

            case STEP_7_SET_ROOM_DEFINITION_AND_REPLACE_WALLS:
                writeDisk(reference);

                break;

            case STEP_8_WRITE_CACHED_CHUNKS_DISK:
                writeCache();

                break;

            case STEP_9_DECORATE_ROOMS:
                decorateRooms(reference);

                break;

            case STEP_X_DONE:
                // Once the job is done, further calls do nothing and keep returning true.
                break;

            default:
                Log2.errorWith("Unknown sub stage: " + subStage, this);

                // An unknown sub-step ends the job by reporting it finished.
                return true;
        }

        // return true when we've finished generating content
        return subStage == BiomeStep.STEP_X_DONE;
    }

    @Override
    protected void reset() {
        // Reached through cancel, this clears every buffer just as complete does.
        resetState();
    }

    @Override
    protected void onStart() {
        // onStart appends to the buffers without clearing them, so a previous run must have ended
        // through complete or cancel, both of which call resetState.
        final GridPoint key = getKey();
        // collect the neighbouring keys
        key.addNeighbors(neighbors);
        final List<TileSnapshot> centers = provider.getRegionSupplier().resolve(key);

        if (centers != null) {
            for (int i = 0, s = centers.size(); i < s; ++i) {
                final TileSnapshot region = centers.get(i);

                // only add if not locked
                if (!region.isLocked()) {
                    regions.add(region);
                    regionByKey.put(
                            region.getPos(),
                            region);
                }
            }
        }

        // a set drops connections shared with the neighbours
        final Set<TileBounds> edgeDataSet = new HashSet<>();
        // Deduplication relies on TileBounds equality, so a connection reported by both this key
        // and a neighbour is kept once.
        final List<TileBounds> connections = provider.getConnectionSupplier().resolve(key);

        if (connections != null) {
            edgeDataSet.addAll(connections);
        }

        // gather regions, connections and rooms of the neighbours
        for (int i = 0, s = neighbors.size(); i < s; ++i) {
            final GridPoint neighbor = neighbors.get(i);
            final List<TileSnapshot> neighborRegions = provider.getRegionSupplier().resolve(neighbor);

            if (neighborRegions != null) {
                for (int k = 0, s2 = neighborRegions.size(); k < s2; ++k) {
                    final TileSnapshot centered = neighborRegions.get(k);

                    regionByKey.put(
                            centered.getPos(),
                            centered);
                }
            }

            final List<TileBounds> edges = provider.getConnectionSupplier().resolve(neighbor);

            if (edges != null) {
                edgeDataSet.addAll(edges);
            }

            final List<Room> regionRooms = provider.getRoomSupplier().resolve(neighbor);

            if (regionRooms != null) {
                for (int k = 0, s2 = regionRooms.size(); k < s2; ++k) {
                    final Room decorator = regionRooms.get(k);
                    // Neighbour rooms are filed under each room's max corner tile.
                    final Tile center = decorator.getMaxCorner();
                    List<Room> decorators = decoratorsByRegion.get(center);

                    if (decorators == null) {
                        decorators = new ArrayList<>();

                        decoratorsByRegion.put(
                                center,
                                decorators);
                    }

                    decorators.add(decorator);
                }
            }

            // Each neighbour key is recycled once it has been read.
            neighbor.recycle();
        }

        neighbors.clear();
        this.connections.addAll(edgeDataSet);

        // check how many edges each biome center has
        for (int i = 0; i < this.connections.size(); ++i) {
            final Tile from = this.connections.get(i).getFrom();
            Integer number = connectionCounts.get(from);

            if (number == null) {
                connectionCounts.put(from, 1);
            } else {
                connectionCounts.put(from, number + 1);
            }

            final Tile to = this.connections.get(i).getTo();

            number = connectionCounts.get(to);

            if (number == null) {
                connectionCounts.put(to, 1);
            } else {
                connectionCounts.put(to, number + 1);
            }
        }

        // regions loaded, start new task
        subStage = BiomeStep.STEP_0_POP_BIOME;
    }

    /**
     * Sub-steps in the order step visits them, except that after each region is copied the walk
     * returns to STEP_0_POP_BIOME until the regions run out; STEP_X_DONE is final.
     */
    public enum BiomeStep {
        STEP_0_POP_BIOME,
        STEP_1_SET_BIOME_TYPE,
        STEP_2_SETUP_BIOME_ALGORITHM,
        STEP_3_WORK_BIOME_ALGORITHM,
        STEP_4_COPY_BACKGROUND_TO_CHUNKS,
        STEP_5_FILL_BIOME_CONNECTIONS,
        STEP_6_BACKGROUND_FILL,
        STEP_7_SET_ROOM_DEFINITION_AND_REPLACE_WALLS,
        STEP_8_WRITE_CACHED_CHUNKS_DISK,
        STEP_9_DECORATE_ROOMS,
        STEP_X_DONE
    }
}

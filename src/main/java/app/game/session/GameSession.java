package app.game.session;

import app.config.GameSettings;
import app.state.SceneStore;
import app.geometry.TileKey;
import app.graph.geometry.Line;
import app.map.tilecache.TileBounds;
import app.map.tilecache.TileSnapshot;
import app.map.tilecache.TileState;
import app.npc.mode.ModeLevel;
import app.storage.paths.SaveSlot;
import app.store.ObjectStore;
import app.store.StringKeyedStore;
import app.store.ValueStore;
import app.store.ai.AiTriggerGroupStore;
import app.store.entity.AchievementListStore;
import app.store.entity.StatisticStore;
import app.memory.MemoryHeaderRepository;
import app.memory.MemoryStore;
import app.db.schema.GameTable;
import app.store.spell.SpellStore;
import app.persist.tables.AbilityLoader;
import app.persist.tables.AiGroupsLoader;
import app.persist.tables.BossOrderLoader;
import app.persist.tables.CharacterEffectLoader;
import app.persist.tables.CharacterFlagLoader;
import app.persist.tables.ConcreteResourceStore;
import app.persist.tables.CosmeticStore;
import app.persist.tables.DynamicResourceStore;
import app.persist.tables.EphemeraStore;
import app.persist.tables.EventStore;
import app.persist.tables.FadeEventStore;
import app.persist.tables.InventoryStore;
import app.persist.tables.KeyValueStore;
import app.persist.tables.KnownItemTable;
import app.persist.tables.NpcActivityTable;
import app.persist.tables.NpcRelationshipTable;
import app.persist.tables.NpcTable;
import app.persist.tables.OnFireTable;
import app.persist.tables.RandomGraphicsTable;
import app.persist.tables.SavedItemTable;
import app.persist.tables.StatLinkTable;
import app.storage.jdbc.dao.SingleRowDao;
import app.storage.jdbc.api.SqlConnection;
import b.b.a.e0.k.keyvalue.KeyValueIntCodec;
import b.b.a.e0.k.keyvalue.KeyValueRealCodec;
import b.b.a.e0.k.keyvalue.KeyValueStringCodec;
import b.b.a.e0.k.structure.BiomeCodec;
import b.b.a.e0.k.structure.BiomeConnectionCodec;
import b.b.a.e0.k.structure.ChunkCodec;
import b.b.a.e0.k.structure.ChunkScheduleCodec;
import b.b.a.e0.k.structure.DecoratorCodec;
import b.b.a.e0.k.structure.DiscoveredCodec;
import b.b.a.e0.k.structure.RoomCodec;
import b.b.a.e0.k.structure.RoomConnectionCodec;
import world.chunk.DiscoveryMask;
import world.BlockChunk;
import world.dungeon.Room;

import com.brararix.core.effect.ephemera.storage.StoredEphemera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An abstract implementation of {@link SceneStore} backed by a local and a remote connection.
 */
public abstract class GameSession
implements SceneStore
{
    private boolean active = false;

    private volatile boolean loaded = false;

    private final SqlConnection store;
    private final SqlConnection remote;
    private final boolean eraseWorldOnStart;
    private final List<String> pragmas;
    // Block data
    private final ObjectStore<BlockChunk> chunks;
    private final ObjectStore<DiscoveryMask> discovered;
    private final ObjectStore<DiscoveryMask> discoveredForced;
    private final ObjectStore<TileState> chunkSchedule;
    private final ObjectStore<List<TileSnapshot>> biomeInfo;
    private final ObjectStore<List<TileBounds>> biomeConnections;
    private final ObjectStore<List<Room>> rooms;
    private final ObjectStore<List<Line>> roomConnections;
    // Other terrain data
    private final DecoratorCodec decorators;
    // Inventory data
    private final SavedItemTable items;
    private final RandomGraphicsTable itemGraphics;
    // Other item data
    private final KeyValueStringCodec stringValues;
    private final KeyValueIntCodec intValues;
    private final KeyValueRealCodec realValues;
    // Effect and person data
    private final CharacterEffectLoader effects;
    private final KnownItemTable itemKnown;
    private final InventoryStore inventory;
    private final NpcActivityTable npcActivity;
    private final NpcRelationshipTable npcRelationships;
    private final AbilityLoader abilities;
    private final CharacterFlagLoader characterFlags;
    private final KeyValueStore characterKeyValues;
    private final ConcreteResourceStore concreteResources;
    private final DynamicResourceStore dynamicResources;
    private final MemoryStore resources;
    private final SingleRowDao<List<StoredEphemera>> ephemera;
    private final NpcTable npcTypeLocations;
    private final StatLinkTable statLinks;
    // Other events
    private final SingleRowDao<List<String>> bossOrder;
    private final OnFireTable onFire;
    private final EventStore events;
    private final FadeEventStore fadeEvents;
    // Cross-game data
    private final ConcreteResourceStore remoteResources;
    private final KeyValueRealCodec remoteRealValues;
    private final KeyValueIntCodec remoteIntValues;
    private final CosmeticStore remoteCosmetics;
    private final CosmeticStore remoteCustomizations;
    private final AiGroupsLoader aiGroups;
    // Stores by table, prepared when the data is loaded
    private final Map<GameTable, StringKeyedStore<?>> stores;
    private final Map<GameTable, ObjectStore<?>> collections;
    private final Map<GameTable, SingleRowDao<?>> singleRowStores;
    private final Map<GameTable, StringKeyedStore<?>> remoteStores;
    private final Map<GameTable, ObjectStore<?>> remoteCollections;
    private final Map<GameTable, SingleRowDao<?>> remoteCustomizationStores;

    /**
     * Initializes a GameSession with the given connections and settings.
     * @param localData the database containing game data
     * @param remoteData the database containing cross-game data
     * @param config the settings to apply to this game
     */
    public GameSession(final SqlConnection localData, final SqlConnection remoteData, final GameSettings config)
    {
        store = localData;
        remote = remoteData;
        // eraseWorldOnStart takes its setting. It is OR-ed into the openSlotDatabase flag
        // and passed alone to openAccountDatabase.
        eraseWorldOnStart = config.isEraseWorldOnStart();
        final List<String> pragmaList = new ArrayList<>();
        if (!"none".equalsIgnoreCase(config.getPragma1()))
        {
            pragmaList.add(config.getPragma1());
        }
        if (!"none".equalsIgnoreCase(config.getPragma2()))
        {
            pragmaList.add(config.getPragma2());
        }
        if (!"none".equalsIgnoreCase(config.getPragma3()))
        {
            pragmaList.add(config.getPragma3());
        }
        if (!"none".equalsIgnoreCase(config.getPragma4()))
        {
            pragmaList.add(config.getPragma4());
        }
        if (!"none".equalsIgnoreCase(config.getPragma5()))
        {
            pragmaList.add(config.getPragma5());
        }
        // The same unmodifiable list is handed to both openSlotDatabase and openAccountDatabase.
        pragmas = Collections.unmodifiableList(pragmaList);
        // Block data
        chunks = new ChunkCodec(localData);
        discovered = new DiscoveredCodec(localData, false);
        discoveredForced = new DiscoveredCodec(localData, true);
        chunkSchedule = new ChunkScheduleCodec(localData);
        biomeInfo = new BiomeCodec(localData);
        biomeConnections = new BiomeConnectionCodec(localData);
        rooms = new RoomCodec(localData);
        roomConnections = new RoomConnectionCodec(localData);
        // Other terrain data
        decorators = new DecoratorCodec(localData);
        // Inventory data
        items = new SavedItemTable(localData);
        itemGraphics = new RandomGraphicsTable(localData);
        // Other item data
        stringValues = new KeyValueStringCodec(localData);
        intValues = new KeyValueIntCodec(localData);
        realValues = new KeyValueRealCodec(localData);
        // Effect and person data
        effects = new CharacterEffectLoader(localData);
        itemKnown = new KnownItemTable(localData, config);
        inventory = new InventoryStore(localData);
        npcActivity = new NpcActivityTable(localData);
        npcRelationships = new NpcRelationshipTable(localData);
        abilities = new AbilityLoader(localData);
        characterFlags = new CharacterFlagLoader(localData);
        characterKeyValues = new KeyValueStore(localData);
        concreteResources = new ConcreteResourceStore(localData, false);
        dynamicResources = new DynamicResourceStore(localData);
        statLinks = new StatLinkTable(localData);
        // resources wraps the four stores assigned just above, so they must exist before this
        // line. npcTypeLocations in turn needs resources, npcActivity, npcRelationships and
        // statLinks, which fixes this order.
        resources = new MemoryStore(characterFlags, characterKeyValues, concreteResources, dynamicResources);
        npcTypeLocations = new NpcTable(localData, npcActivity, npcRelationships, resources, statLinks);
        ephemera = new EphemeraStore(localData);
        // Other events
        onFire = new OnFireTable(localData);
        events = new EventStore(localData);
        fadeEvents = new FadeEventStore(localData);
        bossOrder = new BossOrderLoader(localData);
        // Cross-game data
        remoteResources = new ConcreteResourceStore(remoteData, true);
        remoteRealValues = new KeyValueRealCodec(remoteData);
        remoteIntValues = new KeyValueIntCodec(remoteData);
        remoteCosmetics = new CosmeticStore(remoteData, true);
        remoteCustomizations = new CosmeticStore(remoteData, false);
        // aiGroups is built on localData and registered with the local single-row stores, so
        // loadSlot prepares it, not loadAccount.
        aiGroups = new AiGroupsLoader(localData);
        // Stores by table, prepared when the data is loaded
        final Map<GameTable, StringKeyedStore<?>> storeMap = new HashMap<>();
        storeMap.put(GameTable.CHARACTER_FLAG, characterFlags);
        storeMap.put(GameTable.CHARACTER_KEY_VALUE, characterKeyValues);
        storeMap.put(GameTable.CONCRETE_RESOURCES, concreteResources);
        storeMap.put(GameTable.DYNAMIC_RESOURCES, dynamicResources);
        storeMap.put(GameTable.KEY_VALUE_STRING, stringValues);
        storeMap.put(GameTable.KEY_VALUE_INT, intValues);
        storeMap.put(GameTable.KEY_VALUE_REAL, realValues);
        storeMap.put(GameTable.CHARACTER_EFFECT, effects);
        storeMap.put(GameTable.ITEM_KNOWN, itemKnown);
        storeMap.put(GameTable.CHARACTER_INVENTORY, inventory);
        storeMap.put(GameTable.NPC_ACTIVITY, npcActivity);
        storeMap.put(GameTable.NPC_RELATIONSHIP, npcRelationships);
        storeMap.put(GameTable.STAT_LINK, statLinks);
        stores = Collections.unmodifiableMap(storeMap);
        final Map<GameTable, ObjectStore<?>> collectionMap = new HashMap<>();
        collectionMap.put(GameTable.CHUNK, chunks);
        collectionMap.put(GameTable.CHUNK_SCHEDULE_INFO, chunkSchedule);
        collectionMap.put(GameTable.BIOME_INFO, biomeInfo);
        collectionMap.put(GameTable.BIOME_CONNECTION_INFO, biomeConnections);
        collectionMap.put(GameTable.DECORATOR, decorators);
        collectionMap.put(GameTable.DISCOVERED, discovered);
        collectionMap.put(GameTable.DISCOVERED_FORCED, discoveredForced);
        collectionMap.put(GameTable.ROOM, rooms);
        collectionMap.put(GameTable.ROOM_CONNECTION, roomConnections);
        collectionMap.put(GameTable.ITEM, items);
        collectionMap.put(GameTable.NPC_TYPE_LOCATION, npcTypeLocations);
        collections = Collections.unmodifiableMap(collectionMap);
        final Map<GameTable, SingleRowDao<?>> singleRowMap = new HashMap<>();
        singleRowMap.put(GameTable.ON_FIRE, onFire);
        singleRowMap.put(GameTable.EVENT, events);
        singleRowMap.put(GameTable.FADE_EVENT, fadeEvents);
        singleRowMap.put(GameTable.ITEM_RANDOM_GRAPHICS, itemGraphics);
        singleRowMap.put(GameTable.EPHEMERA, ephemera);
        singleRowMap.put(GameTable.ABILITIES, abilities);
        singleRowMap.put(GameTable.BOSS_ORDER, bossOrder);
        singleRowMap.put(GameTable.AI_GROUPS, aiGroups);
        singleRowStores = Collections.unmodifiableMap(singleRowMap);
        final Map<GameTable, StringKeyedStore<?>> remoteStoreMap = new HashMap<>();
        remoteStoreMap.put(GameTable.CONCRETE_RESOURCES, remoteResources);
        remoteStoreMap.put(GameTable.KEY_VALUE_REAL, remoteRealValues);
        remoteStoreMap.put(GameTable.KEY_VALUE_INT, remoteIntValues);
        remoteStores = Collections.unmodifiableMap(remoteStoreMap);
        final Map<GameTable, ObjectStore<?>> remoteCollectionMap = new HashMap<>();
        remoteCollections = Collections.unmodifiableMap(remoteCollectionMap);
        final Map<GameTable, SingleRowDao<?>> remoteCustomizationMap = new HashMap<>();
        remoteCustomizationMap.put(GameTable.COSMETICS, remoteCosmetics);
        remoteCustomizationMap.put(GameTable.CUSTOMIZATIONS, remoteCustomizations);
        remoteCustomizationStores = Collections.unmodifiableMap(remoteCustomizationMap);
    }

    @Override
    public SqlConnection getAccountConnection() { return remote; }

    @Override
    public ObjectStore<List<TileSnapshot>> getBiomeInfo() { return biomeInfo; }

    @Override
    public ValueStore<List<String>> getBossOrder() { return bossOrder; }

    @Override
    public MemoryHeaderRepository getStatLinks() { return statLinks; }

    @Override
    public ObjectStore<DiscoveryMask> getDiscovered() { return discovered; }

    @Override
    public ValueStore<List<TileKey>> getOnFire() { return onFire; }

    @Override
    public ObjectStore<TileState> getChunkSchedule() { return chunkSchedule; }

    /**
     * Both cosmetic getters return remote CosmeticStore instances. They differ only by the flag
     * given at construction, true here and false for customizations.
     */
    @Override
    public CosmeticStore getCosmetics() { return remoteCosmetics; }

    @Override
    public CosmeticStore getCustomizations() { return remoteCustomizations; }

    @Override
    public KeyValueIntCodec getRemoteIntValues() { return remoteIntValues; }

    @Override
    public void runCleanup()
    {
        // When no transaction is open, the cleanup runs inside one: beginTransaction() sets active
        // to true and begins it, and commitTransaction() clears active and commits.
        // When one is already open, neither call is made and active is left as it was.
        final boolean needsRefresh = !isInTransaction();
        if (needsRefresh)
        {
            beginTransaction();
        }
        statLinks.cleanup();
        inventory.cleanup();
        effects.runCleanup();
        npcRelationships.cleanup();
        npcActivity.cleanup();
        // resources is cleaned up after the five single-store cleanups. It spans characterFlags,
        // characterKeyValues, concreteResources and dynamicResources, none of which is cleaned
        // individually here.
        resources.cleanupAll();
        if (needsRefresh)
        {
            commitTransaction();
        }
    }

    @Override
    public void closeAccount()
    {
        // Only closes the remote connection. No transaction is begun or committed on the remote
        // connection in this class.
        remote.close();
    }

    @Override
    public ObjectStore<List<Room>> getRooms() { return rooms; }

    @Override
    public boolean isInTransaction() { return active; }

    @Override
    public AchievementListStore getNpcActivity() { return npcActivity; }

    @Override
    public ConcreteResourceStore getRemoteResources() { return remoteResources; }

    @Override
    public SingleRowDao<List<StoredEphemera>> getEphemera() { return ephemera; }

    /**
     * Reports whether the local connection is open, regardless of the remote one.
     */
    @Override
    public boolean isSlotOpen() { return store.isOpen(); }

    @Override
    public void closeSlot() { store.close(); }

    @Override
    public void beginTransaction()
    {
        // active is set before the transaction begins, so it stays true if beginTransaction throws.
        active = true;
        store.beginTransaction();
    }

    @Override
    public void commitTransaction()
    {
        // active is cleared before the commit, so it stays false if commitTransaction throws.
        active = false;
        store.commitTransaction();
    }

    @Override
    public FadeEventStore getFadeEvents() { return fadeEvents; }

    @Override
    public void loadSlot(final SaveSlot slot, final boolean eraseFirst)
    {
        // The flag passed on is true if the argument or eraseWorldOnStart is. openSlotDatabase runs
        // before any store is touched. Then every local collection and keyed store and
        // every single-row store is prepared. Map iteration order is not defined, so no store may
        // rely on another being readied first.
        store.openSlotDatabase(slot, eraseFirst || eraseWorldOnStart, pragmas);
        for (final ObjectStore<?> c : collections.values())
        {
            c.prepare();
        }
        for (final StringKeyedStore<?> m : stores.values())
        {
            m.prepare();
        }
        for (final SingleRowDao<?> r : singleRowStores.values())
        {
            r.prepare();
        }
        // loaded is set only after every prepare returns, so an exception above leaves
        // isLoaded() false. Because the field is volatile, a thread that reads true also sees the
        // writes made before this assignment.
        loaded = true;
    }

    @Override
    public CharacterEffectLoader getCharacterEffects() { return effects; }

    @Override
    public EventStore getEvents() { return events; }

    @Override
    public InventoryStore getInventory() { return inventory; }

    @Override
    public SavedItemTable getItems() { return items; }

    @Override
    public KnownItemTable getKnownItems() { return itemKnown; }

    @Override
    public ObjectStore<List<Line>> getRoomConnections() { return roomConnections; }

    @Override
    public KeyValueIntCodec getIntValues() { return intValues; }

    @Override
    public ValueStore<Map<String, String>> getItemGraphics() { return itemGraphics; }

    @Override
    public KeyValueRealCodec getRealValues() { return realValues; }

    @Override
    public ObjectStore<DiscoveryMask> getDiscoveredForced() { return discoveredForced; }

    @Override
    public KeyValueStringCodec getStringValues() { return stringValues; }

    @Override
    public NpcTable getNpcTypeLocations() { return npcTypeLocations; }

    @Override
    public ObjectStore<BlockChunk> getChunks() { return chunks; }

    @Override
    public SpellStore getDecorators() { return decorators; }

    @Override
    public ValueStore<List<ModeLevel>> getAbilities() { return abilities; }

    @Override
    public ObjectStore<List<TileBounds>> getBiomeConnections() { return biomeConnections; }

    @Override
    public void loadAccount()
    {
        // Readies the remote stores the way loadSlot readies the local ones. openAccountDatabase
        // receives eraseWorldOnStart alone, without an extra flag, and loaded is not changed here.
        remote.openAccountDatabase(eraseWorldOnStart, pragmas);
        for (final ObjectStore<?> c : remoteCollections.values())
        {
            c.prepare();
        }
        for (final StringKeyedStore<?> m : remoteStores.values())
        {
            m.prepare();
        }
        for (final SingleRowDao<?> r : remoteCustomizationStores.values())
        {
            r.prepare();
        }
    }

    @Override
    public AiTriggerGroupStore getAiGroups() { return aiGroups; }

    @Override
    public boolean isLoaded() { return loaded; }

    @Override
    public MemoryStore getMemoryStore() { return resources; }

    @Override
    public StatisticStore getNpcRelationships() { return npcRelationships; }

    @Override
    public KeyValueRealCodec getRemoteRealValues() { return remoteRealValues; }
}

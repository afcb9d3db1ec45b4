/*
 * Declares one accessor per persisted store, plus calls that open, load, close, delete and
 * transact on an account and on save slots. The generic stores carry their content in the type
 * argument, such as List<Room> or BlockChunk, and several accessors share a type, so callers pick
 * a store by accessor name. The interface itself states no call order.
 */
package app.state;

import app.avatar.Variant;
import app.geometry.TileKey;
import app.graph.geometry.Line;
import app.map.tilecache.TileBounds;
import app.map.tilecache.TileSnapshot;
import app.map.tilecache.TileState;
import app.memory.MemoryHeaderRepository;
import app.memory.MemoryStore;
import app.metrics.entry.RangedValue;
import app.npc.mode.ModeLevel;
import app.storage.jdbc.api.SqlConnection;
import app.storage.paths.SaveSlot;
import app.store.ObjectStore;
import app.store.StringKeyedStore;
import app.store.ValueStore;
import app.store.ai.AiTriggerGroupStore;
import app.store.effect.EffectListStore;
import app.store.effect.EffectStore;
import app.store.entity.AchievementListStore;
import app.store.entity.HeroStore;
import app.store.entity.ItemRecordListStore;
import app.store.entity.MonsterStore;
import app.store.entity.StatisticStore;
import app.store.map.MapStore;
import app.store.spell.SpellStore;
import app.util2.KeyValue;
import com.brararix.core.effect.ephemera.storage.StoredEphemera;
import game.item.discovery.KnownItems;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import world.BlockChunk;
import world.chunk.DiscoveryMask;
import world.dungeon.Room;

/**
 * Accessors for the individual persisted stores plus lifecycle calls.
 */
public interface SceneStore {
    /**
     * Gives the account's SQL connection directly, alongside the typed store accessors.
     */
    SqlConnection getAccountConnection();

    ObjectStore<List<TileSnapshot>> getBiomeInfo();

    ValueStore<List<String>> getBossOrder();

    MemoryHeaderRepository getStatLinks();

    /**
     * getDiscoveredForced returns the same type; the two are separate accessors and not
     * interchangeable.
     */
    ObjectStore<DiscoveryMask> getDiscovered();

    StringKeyedStore<KeyValue<String>> getStringValues();

    /**
     * Takes the slot to delete as an argument, whereas closeSlot takes none and acts on the open
     * slot.
     */
    void deleteSlot(SaveSlot slot);

    HeroStore getNpcTypeLocations();

    ValueStore<List<Variant>> getCustomizations();

    ValueStore<List<TileKey>> getOnFire();

    ObjectStore<TileState> getChunkSchedule();

    ValueStore<List<Variant>> getCosmetics();

    /**
     * getIntValues has the same type and is a separate accessor.
     */
    StringKeyedStore<KeyValue<Long>> getRemoteIntValues();

    /**
     * The interface fixes no ordering among runCleanup, closeAccount, closeSlot, beginTransaction,
     * commitTransaction and loadAccount.
     */
    void runCleanup();

    void closeAccount();

    EffectStore getFadeEvents();

    StringKeyedStore<List<RangedValue>> getRemoteResources();

    ObjectStore<List<Room>> getRooms();

    ValueStore<List<StoredEphemera>> getEphemera();

    /**
     * Query paired with beginTransaction and commitTransaction, so callers can check for a
     * transaction before opening one.
     */
    boolean isInTransaction();

    AchievementListStore getNpcActivity();

    boolean isSlotOpen();

    void closeSlot();

    void beginTransaction();

    void commitTransaction();

    /**
     * Only this method and loadAccount declare the checked SQLException, so their callers must
     * catch it or declare it.
     */
    void loadSlot(SaveSlot slot, boolean eraseFirst) throws SQLException;

    /**
     * Takes an explicit slot, so it can be asked about a slot other than the open one.
     */
    boolean containsItem(SaveSlot slot);

    StringKeyedStore<KnownItems> getKnownItems();

    ObjectStore<List<Line>> getRoomConnections();

    ValueStore<Map<String, String>> getItemGraphics();

    ObjectStore<DiscoveryMask> getDiscoveredForced();

    /**
     * getRemoteRealValues returns the same type; pick by name, not by type.
     */
    StringKeyedStore<KeyValue<Double>> getRealValues();

    MapStore getItems();

    ObjectStore<BlockChunk> getChunks();

    StringKeyedStore<KeyValue<Double>> getRemoteRealValues();

    SpellStore getDecorators();

    ValueStore<List<ModeLevel>> getAbilities();

    ItemRecordListStore getCharacterEffects();

    ObjectStore<List<TileBounds>> getBiomeConnections();

    void loadAccount() throws SQLException;

    MonsterStore getInventory();

    AiTriggerGroupStore getAiGroups();

    /**
     * Separate from isSlotOpen, so a caller can check loaded state and slot state on their own.
     */
    boolean isLoaded();

    EffectListStore getEvents();

    MemoryStore getMemoryStore();

    StatisticStore getNpcRelationships();

    StringKeyedStore<KeyValue<Long>> getIntValues();
}

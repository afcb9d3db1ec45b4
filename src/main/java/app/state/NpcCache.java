/*
 * Keeps a bounded in-memory map of NPC chunks keyed by grid point, loading each chunk from the
 * scene store on demand and writing changed ones back. Callers reach chunks through
 * getOrLoadEntry, which calls onSave to flush once the map holds cacheLimit chunks. onSave writes
 * every dirty chunk and its npcs' stats, status-effect memories, inventories and effects inside a
 * transaction, and drops those chunks from the map. restoreAfterClear then rebinds the active and
 * visible lists and host-aware ephemera to the reloaded instances. moveNpc, refreshNpc, putEntry
 * and loadEntry mark chunks dirty, and onInit resets all cached state.
 */
package app.state;

import app.character.action.CombatCalculator;
import app.config.GameSettings;
import app.effects.ActiveEffect;
import app.effects.EffectRegistry;
import app.creature.CharacterRegistry;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.memory.MemoryHeader;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.aggregate.MetricIndex;
import app.notice.EphemeraCategory;
import app.notice.ephemera.Ephemera;
import app.notice.impl.HostAware;
import app.services.GameServices;
import app.store.key.FlagKey;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.ChunkList;
import app.util2.KeyValue;
import com.brararix.core.ai.manager.AiManager;
import entity.CharacterBase;
import game.item.equip.Inventory;
import game.item.stack.ItemStack;
import npc.ScriptedNpc;
import world.npc.NpcChunk;
import world.npc.NpcChunkEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NpcCache implements SessionListener {

    /**
     * Npcs currently treated as active; these are references into cached chunks, so every flush
     * has to rebuild the list from the reloaded chunks.
     */
    private final List<ScriptedNpc> activeNpcs;
    /**
     * Npcs currently visible; rebuilt after a flush in the same way as activeNpcs.
     */
    private final List<ScriptedNpc> visibleNpcs;
    private final CombatCalculator combatCalculator;
    private final GameServices worldContext;
    /**
     * Number of cached chunks at which getOrLoadEntry flushes through onSave before loading
     * another one.
     */
    private final int cacheLimit;
    private final SceneStore context;
    private final EphemeraManager ephemera;
    /**
     * Chunk cache. New keys are stored as copies because callers recycle the GridPoint they pass
     * in.
     */
    private final Map<GridPoint, NpcChunk> entries;
    /**
     * Keys of chunks changed since the last save; onSave writes only these chunks and removes only
     * them from entries.
     */
    private final ChunkList dirtyKeys;

    public NpcCache(GameServices worldContext, SceneStore context, WorldRandom random, EphemeraManager ephemera, GameSettings properties) throws IOException {
        this.worldContext = worldContext;
        this.activeNpcs = new ArrayList<>();
        this.visibleNpcs = new ArrayList<>();
        this.combatCalculator = new CombatCalculator(random, properties);
        this.cacheLimit = properties.getChunkCacheSize();
        this.context = context;
        this.ephemera = ephemera;
        this.entries = new HashMap<>();
        this.dirtyKeys = new ChunkList();
    }

    // After a flush the tracked npcs point at stale instances; rebind them to the reloaded chunks.
    private void restoreAfterClear() {
        // loadCount is shared by all three passes, so the cacheLimit - 1 budget covers the active,
        // visible and ephemera rebinding together.
        int size = activeNpcs.size();
        int loadCount = 0;
        if (size > 0) {
            // The list is copied and cleared so that only npcs found again in the reloaded chunks
            // are added back.
            List<ScriptedNpc> activeNpcsCopy = new ArrayList<>(activeNpcs);
            activeNpcs.clear();

            for (int i = 0; i < size; i++) {
                ScriptedNpc npc = activeNpcsCopy.get(i);
                GridPoint key = GridPoint.fromPosition(npc.getLocation(), npc.getCreatedAt());
                NpcChunk entry = entries.get(key);

                if (entry == null) {
                    // Loads stop one short of the limit. With cacheLimit 8, seven missing chunks
                    // can be loaded, and an npc needing an eighth is dropped from the list.
                    if (loadCount >= cacheLimit - 1) {
                        Log2.errorWith("*** Dropping active npc " + npc.getTypeName() + " on cache clear. Loading would exceed cache limit.", this);
                        // The key is recycled on every path, including this skip.
                        key.recycle();
                        continue;
                    }
                    // loadEntry stores through putEntry rather than getOrLoadEntry, so reloading
                    // here cannot start another flush, but it does mark the chunk dirty again.
                    loadEntry(key);
                    entry = entries.get(key);
                    loadCount++;
                }

                Tile localCoords = CoordinateUtil.toLocalCoords(npc.getLocation());
                CharacterBase existing = entry.getNpc(localCoords);
                key.recycle();
                localCoords.release();
                // The tracked npc is kept only if the reloaded chunk holds an npc with the same
                // unique id at its tile; a missing or different npc is logged and left out.
                if (existing == null) {
                    Log2.errorWith("Lost active npc " + npc.getTypeName() + " on cache clear. Not found at " + npc.getLocation() + " @ " + npc.getCreatedAt(), this);
                } else if(existing.getUniqueId().equals(npc.getUniqueId())) {
                    activeNpcs.add((ScriptedNpc) existing);
                } else {
                    Log2.errorWith("Lost active npc " + npc.getTypeName() + " on cache clear. " + existing.getTypeName() + " npc with different guid found at " + npc.getLocation() + " @ " + npc.getCreatedAt(), this);
                }
            }
        }

        // Same rebinding as the active pass, using the remaining load budget.
        size = visibleNpcs.size();
        if (size > 0) {
            List<ScriptedNpc> visibleNpcsCopy = new ArrayList<>(visibleNpcs);
            visibleNpcs.clear();

            for (int i = 0; i < size; i++) {
                ScriptedNpc npc = visibleNpcsCopy.get(i);
                GridPoint key = GridPoint.fromPosition(npc.getLocation(), npc.getCreatedAt());
                NpcChunk entry = entries.get(key);

                if (entry == null) {
                    if (loadCount >= cacheLimit - 1) {
                        Log2.errorWith("*** Dropping visible npc " + npc.getTypeName() + " on cache clear. Loading would exceed cache limit.", this);
                        key.recycle();
                        continue;
                    }
                    loadEntry(key);
                    entry = entries.get(key);
                    loadCount++;
                }

                Tile localCoords = CoordinateUtil.toLocalCoords(npc.getLocation());
                CharacterBase existing = entry.getNpc(localCoords);
                key.recycle();
                localCoords.release();
                if (existing == null) {
                    Log2.errorWith("Lost visible npc " + npc.getTypeName() + " on cache clear. Not found at " + npc.getLocation() + " @ " + npc.getCreatedAt(), this);
                } else if(existing.getUniqueId().equals(npc.getUniqueId())) {
                    visibleNpcs.add((ScriptedNpc) existing);
                } else {
                    Log2.errorWith("Lost visible npc " + npc.getTypeName() + " on cache clear. " + existing.getTypeName() + " npc with different guid found at " + npc.getLocation() + " @ " + npc.getCreatedAt(), this);
                }
            }
        }
        // Host-aware ephemera also hold npc references, so each host is replaced by the npc now
        // cached at the host's tile.
        if (ephemera != null) {
            EphemeraCategory[] categories = EphemeraCategory.getDefaults();
            for (EphemeraCategory category : categories) {
                List<Ephemera> layer = ephemera.getLayer(category);
                if (layer != null) {
                    for (int i = 0, layerSize = layer.size(); i < layerSize; i++) {
                        Ephemera e = layer.get(i);
                        if (e instanceof HostAware) {
                            HostAware h = ((HostAware) e);
                            CharacterBase host = h.getHost();
                            if (host != null) {
                                GridPoint key = GridPoint.fromPosition(host.getLocation(), host.getCreatedAt());
                                NpcChunk entry = entries.get(key);
                                if (entry == null) {
                                    if (loadCount >= cacheLimit - 1) {
                                        Log2.errorWith("*** Dropping ephemera npc " + host.getTypeName() + " on cache clear. Loading would exceed cache limit.", this);
                                        // When no chunk can be loaded, the ephemera loses its host
                                        // instead of keeping a reference to a stale instance.
                                        h.setHost(null);
                                        key.recycle();
                                        continue;
                                    }
                                    loadEntry(key);
                                    entry = entries.get(key);
                                    loadCount++;
                                }
                                Tile localCoords = CoordinateUtil.toLocalCoords(host.getLocation());
                                // Unlike the list passes, there is no unique-id check here; the
                                // host becomes whatever npc the chunk holds at that tile, possibly
                                // null.
                                h.setHost(entry.getNpc(localCoords));
                                key.recycle();
                                localCoords.release();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onInit(GameSession2<?> session) {
        Log2.infoWith("Loading npc state from databsae", this);
        // Restores the AI manager schedule saved by onSave. A missing value becomes -1.
        KeyValue<Long> timeValue = (KeyValue<Long>) context.getIntValues().get(FlagKey.AI_MANAGER_NEXT_TIME_CHECK.getKey());
        KeyValue<Long> turnValue = (KeyValue<Long>) context.getIntValues().get(FlagKey.AI_MANAGER_NEXT_TURN_CHECK.getKey());
        long nextTime = timeValue == null ? -1 : timeValue.getValue();
        long nextTurn = turnValue == null ? -1 : turnValue.getValue();
        getAiManager().setPendingActivation(true);
        getAiManager().scheduleNextEvent(nextTime, nextTurn);
        // Cached state is discarded without saving; chunks are loaded from the store again on
        // first access.
        entries.clear();
        dirtyKeys.clearAll();
        activeNpcs.clear();
        visibleNpcs.clear();
    }

    /**
     * Removes the npc from the chunk at fromLocation and places it at its current location; both
     * chunks are marked dirty, even when they are the same chunk.
     */
    public void moveNpc(ScriptedNpc npc, Tile fromLocation) {
        GridPoint fromKey = GridPoint.fromPosition(fromLocation, npc.getCreatedAt());
        NpcChunk entry = getOrLoadEntry(fromKey);
        dirtyKeys.add(fromKey);
        Tile localCoords = CoordinateUtil.toLocalCoords(fromLocation);
        CharacterBase removedValue = entry.removeNpc(localCoords);
        localCoords.release();
        // A missing or different npc at the old tile is only logged; the npc is still placed at
        // its new tile.
        if (removedValue == null || !removedValue.getUniqueId().equals(npc.getUniqueId())) {
            Log2.errorWith(removedValue == null ? "Moving npc but destination is MISSING npc!" : "Moving npc but destination has DIFFERENT npc!", this);
        }
        fromKey.recycle();

        GridPoint key = GridPoint.fromPosition(npc.getLocation(), npc.getCreatedAt());
        NpcChunk targetEntry = getOrLoadEntry(key);
        dirtyKeys.add(key);
        localCoords = CoordinateUtil.toLocalCoords(npc.getLocation());
        targetEntry.setNpc(localCoords, npc);
        localCoords.release();
        key.recycle();
    }

    /**
     * Removes this exact npc instance from the chunk at its location; the chunk is marked dirty
     * only when something was removed.
     */
    public void refreshNpc(ScriptedNpc npc) {
        GridPoint key = GridPoint.fromPosition(npc.getLocation(), npc.getCreatedAt());
        NpcChunk entry = getOrLoadEntry(key);
        if (entry.removeSpecificNpc(npc)) {
            dirtyKeys.add(key);
        }
        key.recycle();
    }

    public void putEntry(GridPoint key, NpcChunk entry) {
        // When the key is already present the map keeps its existing key object; otherwise a copy
        // is stored so the caller may recycle its own key.
        if (entries.containsKey(key)) {
            entries.put(key, entry);
        } else {
            entries.put(key.copy(), entry);
        }
        // An already dirty key means the replaced chunk had unsaved changes, which this put
        // discards.
        if (dirtyKeys.contains(key)) {
            Log2.warnWith("Overwriting changes in " + this + " at " + key, this);
        } else {
            dirtyKeys.add(key);
        }
    }

    @Override
    public void onStart(GameSession2<?> session) {

    }

    @Override
    public void onPreSave(GameSession2<?> session) {

    }

    /**
     * This only raises the spentTurns of active npcs and never lowers it.
     */
    public void delayUntil(double delayTime) {
        // The speed modifier is treated as spent turns. With delayTime 5.0, an npc at 3.0 becomes
        // 5.0 and one at 7.0 is left unchanged.
        int max = activeNpcs.size();
        for (int i = 0; i < max; i++) {
            ScriptedNpc n = activeNpcs.get(i);
            double spentTurns = n.getSpeedModifier();
            if(spentTurns < delayTime) {
                Log2.info("delaying " + n.getTypeName() + " until " + delayTime);
                n.setSpeedModifier(delayTime);
            } else {
                Log2.error("Skip " + n.getTypeName() + " " + spentTurns + " >= " + delayTime);
            }
        }
    }

    /**
     * Drops every cached chunk and tracked npc without saving pending changes.
     */
    public void clearAll() {
        activeNpcs.clear();
        visibleNpcs.clear();
        entries.clear();
        dirtyKeys.clearAll();
    }

    public NpcChunk getOrLoadEntry(GridPoint key) {
        NpcChunk entry = entries.get(key);
        if(entry == null){
            // With cacheLimit 16 and 16 cached chunks, a miss first flushes. The map is checked
            // again because restoreAfterClear may already have reloaded the requested chunk.
            if (entries.size() >= cacheLimit) {
                Log2.infoWith("Flushing npc cache: " + entries.size() + " >= " + cacheLimit, this);
                onSave(null);
                entry = entries.get(key);
                if (entry != null) return entry;
            }
            loadEntry(key);
            entry = entries.get(key);
        }
        return entry;
    }

    public List<ScriptedNpc> getActiveNpcs() {
        return activeNpcs;
    }

    public AiManager getAiManager() {
        return worldContext.getAiManager();
    }

    @Override
    public void onSave(GameSession2<?> session) {
        // Joins a transaction that is already open, and commits only a transaction it began
        // itself.
        boolean exists = context.isInTransaction();
        if(!exists){
            context.beginTransaction();
        }

        // Persists the AI manager's next event time and turn so that onInit can reschedule them.
        context.getIntValues().replace(FlagKey.AI_MANAGER_NEXT_TIME_CHECK.getKey(), new KeyValue<>(FlagKey.AI_MANAGER_NEXT_TIME_CHECK.getKey(), getAiManager().getNextEventTime()));
        context.getIntValues().replace(FlagKey.AI_MANAGER_NEXT_TURN_CHECK.getKey(), new KeyValue<>(FlagKey.AI_MANAGER_NEXT_TURN_CHECK.getKey(), getAiManager().getNextEventTurn()));

        // The first pass removes every dirty key from the store. The second writes back the chunks
        // still cached, so a dirty key with no cached chunk ends up with no stored chunk.
        List<GridPoint> keys = dirtyKeys.getChunks();
        for (int i_keys = 0, keysSize = keys.size(); i_keys < keysSize; i_keys++) {
            GridPoint key = keys.get(i_keys);
            context.getNpcTypeLocations().remove(key);
        }

        for (int i_keys = 0, keysSize = keys.size(); i_keys < keysSize; i_keys++) {
            GridPoint key = keys.get(i_keys);

            // Removing the chunk from entries is what frees cache space; chunks that are not dirty
            // stay cached.
            NpcChunk entry = entries.remove(key);

            if (entry != null) {
                context.getNpcTypeLocations().put(key, entry);
                List<NpcChunkEntry> npcs = entry.getEntries();
                for (int i_npcs = 0, npcsSize = npcs.size(); i_npcs < npcsSize; i_npcs++) {
                    ScriptedNpc npc =  npcs.get(i_npcs).getNpc();
                    // Stats are stored under the npc's unique id.
                    context.getMemoryStore().store(npc.getUniqueId(), npc.getStats());
                    MetricIndex statusEffects = npc.getStatusEffects();
                    List<MemoryHeader> memories = new ArrayList<>();
                    // Each long status-effect entry is stored under a fresh random UUID, and a
                    // MemoryHeader records that id, the npc and the effect key; the headers
                    // replace the npc's previous stat links.
                    for (String longKey : statusEffects.getLongKeys()) {
                        GameDataRegistry longEntry = statusEffects.getLongEntry(longKey);
                        String memoryUid = UUID.randomUUID().toString();
                        context.getMemoryStore().store(memoryUid, longEntry);
                        memories.add(new MemoryHeader(memoryUid, npc, longKey));
                    }

                    context.getStatLinks().replace(npc.getUniqueId(), memories);

                    // Inventory is written only for active npcs, matching loadEntry, which reads
                    // it back only for active npcs.
                    if (npc.isActive()) {
                        context.getInventory().replace(npc.getUniqueId(), npc.getAnimator());
                    }
                    // Effects are written only for npcs that were attacked, matching loadEntry,
                    // which restores them under the same condition.
                    if (npc.wasAttacked()) {
                        context.getCharacterEffects().replace(npc.getUniqueId(), npc.getEffects());
                    }
                }
            }
        }
        if(!exists){
            context.commitTransaction();
        }

        // Dirty keys are cleared before restoreAfterClear, so chunks it reloads start a new dirty
        // set through putEntry.
        dirtyKeys.clearAll();
        restoreAfterClear();
    }

    public EffectRegistry getEffectRegistry() {
        return worldContext.getEffectRegistry();
    }

    public CharacterRegistry getCharacterRegistry() {
        return worldContext.getCharacterRegistry();
    }

    public CombatCalculator getCombatCalculator() {
        return combatCalculator;
    }

    public ChunkList getDirtyKeys() {
        return dirtyKeys;
    }

    public ScriptedNpc getNpcAt(Tile location, long createdAt) {
        GridPoint key = GridPoint.fromPosition(location, createdAt);
        NpcChunk chunk = getOrLoadEntry(key);
        // The key is recycled right after the lookup because only the chunk is needed from here
        // on.
        key.recycle();
        if (chunk != null) {
            Tile localCoords = CoordinateUtil.toLocalCoords(location);
            ScriptedNpc npc = chunk.getNpc(localCoords);
            localCoords.release();
            return npc;
        }
        return null;
    }

    public List<NpcChunkEntry> getEntryNpcs(GridPoint key) {
        NpcChunk entry = getOrLoadEntry(key);
        // A null chunk yields an empty list rather than null.
        if (entry == null) {
            return Collections.emptyList();
        }
        return entry.getEntries();
    }

    public List<ScriptedNpc> getVisibleNpcs() {
        return this.visibleNpcs;
    }

    protected void loadEntry(GridPoint key) {
        // When the store has no chunk for the key, NpcChunk.obtainFromArea supplies one.
        NpcChunk value = context.getNpcTypeLocations().get(key);
        if(value == null){
            value = NpcChunk.obtainFromArea(key);
        }
        List<NpcChunkEntry> npcs = value.getEntries();
        for (int i_npcs = 0, npcsSize = npcs.size(); i_npcs < npcsSize; i_npcs++) {
            ScriptedNpc npc = npcs.get(i_npcs).getNpc();
            if (npc.wasAttacked()) {
                // Effects saved for an attacked npc are appended to the effects the npc already
                // holds.
                List<ActiveEffect> effects = (List<ActiveEffect>) context.getCharacterEffects().get(npc.getUniqueId());
                if (effects != null) {
                    npc.getEffects().addAll(effects);
                }
            }
            if (npc.isActive()) {
                // Active npcs take their stored inventory. Equipment is replaced wholesale, and
                // stacks are cleared and refilled item by item, with any item that cannot be added
                // logged and left out.
                Inventory inventory = context.getInventory().get(npc.getUniqueId());
                npc.getAnimator().getEquipment().replaceAll(inventory.getEquipment());
                npc.getAnimator().getStacks().clear();
                for (int i = 0, size = inventory.getStacks().getStackCount(); i < size; i++) {
                    ItemStack stack = inventory.getStacks().getStack(i);
                    int size1 = stack.size();
                    for (int j = 0; j < size1; j++) {
                        if (!npc.getAnimator().getStacks().add(stack.get(j))) {
                            Log2.errorWith("Failed to add item back to inventory on load for npc!", this);
                        }
                    }
                }
            }
        }

        // Loaded chunks go through putEntry, so they are marked dirty and written back on the next
        // save.
        putEntry(key, value);
    }
}

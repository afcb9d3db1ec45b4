/*
 * Loads and saves the NPCs of one world chunk, one row per NPC with its tile, character guid,
 * animation, AI focus, remembered player tile, home and last target tiles, and several flags.
 * readChunk turns rows into ScriptedNpc objects and places them in an NpcChunk. It pulls their
 * stats and stat links from the memory stores and their relationship and activity lists from the
 * two list stores. bindChunk writes the rows back and refreshes the activity and relationship
 * stores per NPC, but writes no stats or links. Both methods need setServices to have supplied the
 * character registry first.
 */
package app.persist.tables;

import app.creature.AnimationKey;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.aggregate.MetricIndex;
import npc.ScriptedNpc;
import npc.activity.ActivityInstance;
import entity.pairs.ListPair;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.memory.MemoryHeader;
import app.memory.MemoryHeaderRepository;
import app.memory.MemoryStore;
import app.db.schema.GameTable;
import app.store.entity.AchievementListStore;
import app.store.entity.HeroStore;
import app.store.entity.StatisticStore;
import app.storage.jdbc.dao.ChunkDao;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.services.GameServices;
import world.npc.NpcChunk;
import world.npc.NpcChunkEntry;
import com.brararix.core.ai.AiFocus;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class NpcTable extends ChunkDao<NpcChunk> implements HeroStore {



    private GameServices game;

    /**
     * These side stores are keyed by the NPC's unique id, the same guid that goes into column 3.
     */
    private final AchievementListStore activityStore;
    private final StatisticStore relationshipStore;
    /**
     * Serves both the NPC's own stats, keyed by its guid, and the stats of each linked entry,
     * keyed by the link id.
     */
    private final MemoryStore statStore;
    private final MemoryHeaderRepository statLinkStore;



    public NpcTable(final SqlConnection connection, final AchievementListStore activityStore,
                    final StatisticStore relationshipStore, final MemoryStore statStore, final MemoryHeaderRepository linkStore) {
        super(connection, GameTable.NPC_TYPE_LOCATION);
        this.activityStore = activityStore;
        this.relationshipStore = relationshipStore;
        this.statStore = statStore;
        this.statLinkStore = linkStore;
    }



    @Override
    public void setServices(final GameServices services) {
        this.game = services;
    }

    @Override
    protected NpcChunk readChunk(final SqlResultRows rows) {
        NpcChunk chunk = null;
        final CharacterRegistry manager = this.game.getCharacterRegistry();

        long npcChunkX;
        long npcChunkY;
        long npcChunkZ;
        String npcGuid;
        Tile npcTile;
        String characterGuid;
        CharacterDefinition definition;
        String animationName;
        AnimationKey animationKey;
        double spentTurns;
        String aiFocusName;
        AiFocus aiFocus;
        Tile defaultTile;
        GameDataRegistry stats;
        Tile location;
        ScriptedNpc npc;
        long targetX;
        long targetY;
        List<MemoryHeader> linkList;
        MemoryHeader link;
        MetricIndex index;
        GameDataRegistry linkStats;
        ListPair pair;
        List<ActivityInstance> activityList;


        if (rows.moveToFirst()) {
            do {
                npcChunkX = rows.getLong(0);
                npcChunkY = rows.getLong(1);
                npcChunkZ = rows.getLong(2);
                npcGuid = rows.getString(3);

                // The chunk is built from the first row's coordinates before any row can be
                // dropped. If every row is dropped the result is still an empty chunk; only a
                // result with no rows returns null.
                if (chunk == null) {
                    chunk = NpcChunk.obtain(npcChunkX, npcChunkY, npcChunkZ);
                }

                npcTile = Tile.of(rows.getLong(4), rows.getLong(5));
                characterGuid = rows.getString(6);
                definition = manager.getCharacter(characterGuid);
                if (definition == null) {
                    Log2.error( "Unknown character definition '" + characterGuid + "', dropping.");
                    // Tiles from Tile.of are released on every way out of an iteration: here, in
                    // the stats drop below, and after setNpc.
                    npcTile.release();
                    continue;
                }
                animationName = rows.getString(7);
                animationKey = AnimationKey.fromKey(animationName);
                if (animationKey == null) {
                    // An unknown animation falls back to IDLE_DOWN with a log, while an unknown AI
                    // focus below falls back to WAIT without one.
                    animationKey = AnimationKey.IDLE_DOWN;
                    Log2.error( "Unknown character state '" + animationName + "', defaulting to " +
                            animationKey.getKey());
                }
                spentTurns = rows.getDouble(8);
                aiFocusName = rows.getString(9);
                aiFocus = AiFocus.fromLabel(aiFocusName);
                if (aiFocus == null) {
                    aiFocus = AiFocus.WAIT;
                }
                // Column 10 flags whether columns 11 and 12 hold a remembered player tile;
                // bindChunk writes 0 and two zeros when there is none.
                if (rows.getInt(10) != 0) {
                    defaultTile = Tile.of(rows.getLong(11), rows.getLong(12));
                } else {
                    defaultTile = null;
                }
                stats = this.statStore.gather(npcGuid);
                // Stats come from the store first and from the character's definition second; the
                // NPC is dropped only when both are missing.
                if (stats == null) {
                    Log2.warnWith("Loaded null stat container for npc " + npcGuid +
                                  ", replacing with definition stats.", this);
                    stats = manager.getStats(characterGuid);
                }
                if (stats == null) {
                    Log2.warnWith("Dropping npc. No stats defined for '" + characterGuid + "'", this);
                    npcTile.release();
                    if (defaultTile != null) {
                        defaultTile.release();
                    }
                    continue;
                }
                // chunk-relative tile to world tile
                location = Tile.of(npcTile.getX() + npcChunkX * 64L,
                        npcTile.getY() + npcChunkY * 64L);
                // Worked example: chunk x 2 and stored tile x 5 give world x 5 + 2 * 64 = 133. The
                // NPC gets the world tile while the chunk keeps the stored local tile. Columns 21
                // to 23 are the runt, elite and monstrous flags, and 24 is the spawn type name.
                npc = new ScriptedNpc(npcGuid, definition, location, npcChunkZ,
                        animationKey, stats, manager, (rows.getInt(21) == 1), (rows.getInt(22) == 1),
                        (rows.getInt(23) == 1), rows.getString(24));
                npc.setSpeedModifier(spentTurns);
                npc.setAiFocus(aiFocus);
                npc.setKnownPlayerTile(defaultTile);
                // Each stat link adds the stats gathered for its id to the status-effect index
                // under the link's label.
                linkList = this.statLinkStore.get(npcGuid);
                if (linkList != null) {
                    index = npc.getStatusEffects();
                    for (int i = 0, s = linkList.size(); i < s; i++) {
                        link = linkList.get(i);
                        linkStats = this.statStore.gather(link.getId());
                        index.putLongEntry(link.getLabel(), linkStats);
                    }
                }
                targetX = rows.getLong(15);
                targetY = rows.getLong(16);
                // Home and last target are restored only when both coordinates are non-zero, so a
                // stored pair such as (0, 7) counts as absent. bindChunk writes zeros for a
                // missing last target.
                if (targetX != 0L && targetY != 0L) {
                    npc.setHomeTile(Tile.of(targetX, targetY));
                }
                targetX = rows.getLong(17);
                targetY = rows.getLong(18);
                if (targetX != 0L && targetY != 0L) {
                    npc.setLastTarget(Tile.of(targetX, targetY));
                }
                // The attacked and active flags are only ever switched on here; otherwise the
                // ScriptedNpc keeps its own initial values.
                if (rows.getInt(19) == 1) {
                    npc.setWasAttacked(true);
                }
                if (rows.getInt(20) == 1) {
                    npc.setActive(true);
                }

                pair = this.relationshipStore.get(npcGuid);
                if (pair != null) {
                    npc.setAllowedTargets(pair.getFirst());
                    npc.setBlockedTargets(pair.getSecond());
                }

                // Activities load only for definitions with a title, the same check bindChunk
                // applies; an empty list leaves the NPC's activities untouched.
                if (definition.getTitle() != null) {
                    activityList = this.activityStore.get(npcGuid);
                    if (activityList != null && !activityList.isEmpty()) {
                        npc.setActivities(activityList);
                    }
                }

                chunk.setNpc(npcTile, npc);
                npcTile.release();
            }
            while (rows.moveToNext());
        }

        return chunk;
    }

    @Override
    protected void bindChunk(final SqlStatement statement, final GridPoint key, final NpcChunk chunk) throws SQLException {
        final CharacterRegistry manager = this.game.getCharacterRegistry();
        int i = 0;
        ScriptedNpc npc;
        CharacterDefinition definition;
        Tile location;
        Tile currentAction;
        Tile lastTarget;
        Set<String> allowed;
        Set<String> blocked;
        List<NpcChunkEntry> entries;
        int entryCount;
        NpcChunkEntry entry;
        Tile defaultTile;
        List<ActivityInstance> activities;

        // Chunk coordinates and columns 13 and 14 are bound once before the loop, and each
        // executeUpdate reuses them while the per-NPC columns are bound again. Columns 13 and 14
        // are always written empty, and readChunk doesn't read them.
        statement.setLong(0, key.getX());
        statement.setLong(1, key.getY());
        statement.setLong(2, key.getZ());
        statement.setString(13, "");
        statement.setString(14, "");
        entries = chunk.getEntries();
        entryCount = entries.size();

        for (; i < entryCount; i++) {
            entry = entries.get(i);
            location = entry.getTile();
            npc = entry.getNpc();

            definition = manager.getCharacter(npc.getOwnerName());
            // An NPC whose owner name no longer resolves is skipped entirely, so it gets no row
            // and is gone on the next load.
            if (definition == null) {
                Log2.errorWith( "Dropping unknown npc on save with guid: " + npc.getOwnerName(), this);
                continue;
            }
            statement.setString(3, npc.getUniqueId());
            statement.setLong(4, location.getX());
            statement.setLong(5, location.getY());
            statement.setString(6, npc.getOwnerName());
            statement.setString(7, npc.getBehavior().getKey());
            statement.setDouble(8, npc.getSpeedModifier());
            statement.setString(9, npc.getAiFocus().getLabel());
            defaultTile = npc.getKnownPlayerTile();
            if (defaultTile == null) {
                statement.setInt(10, 0);
                statement.setLong(11, 0);
                statement.setLong(12, 0);
            } else {
                statement.setInt(10, 1);
                statement.setLong(11, defaultTile.getX());
                statement.setLong(12, defaultTile.getY());
            }
            // With no home tile the current location is saved instead, so after a reload that
            // location becomes the home tile unless one of its coordinates is zero.
            currentAction = npc.getHomeTile();
            if (currentAction == null) {
                currentAction = npc.getLocation();
            }
            statement.setLong(15, currentAction.getX());
            statement.setLong(16, currentAction.getY());
            lastTarget = npc.getLastTarget();
            if (lastTarget == null) {
                statement.setLong(17, 0);
                statement.setLong(18, 0);
            } else {
                statement.setLong(17, lastTarget.getX());
                statement.setLong(18, lastTarget.getY());
            }
            statement.setInt(19, npc.wasAttacked() ? 1 : 0);
            statement.setInt(20, npc.isActive() ? 1 : 0);
            statement.setInt(21, npc.isRunt() ? 1 : 0);
            statement.setInt(22, npc.isElite() ? 1 : 0);
            statement.setInt(23, npc.isMonstrous() ? 1 : 0);
            statement.setString(24, npc.getSpawnTypeName());
            statement.executeUpdate();

            if (definition.getTitle() != null) {
                // The stored list is removed before the put, so an NPC whose list is now empty
                // ends up with no stored activities.
                this.activityStore.remove(npc.getUniqueId());
                activities = npc.getActivities();
                if (activities != null && !activities.isEmpty()) {
                    this.activityStore.put(npc.getUniqueId(), activities);
                }
            }

            // Relationships are rewritten only for dirty NPCs; stored rows of the others stay as
            // they were. A dirty NPC with both sets empty loses its stored rows.
            if (npc.isDirty()) {
                this.relationshipStore.remove(npc.getUniqueId());
                allowed = npc.getAllowedTargets();
                blocked = npc.getBlockedTargets();
                if (!(allowed.isEmpty() && blocked.isEmpty())) {
                    this.relationshipStore.put(npc.getUniqueId(), new ListPair(npc.getUniqueId(),
                            allowed, blocked));
                }
            }
        }
    }
}

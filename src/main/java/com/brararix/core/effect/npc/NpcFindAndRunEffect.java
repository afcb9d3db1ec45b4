/*
 * Finds scripted NPCs whose owner name equals a configured value, then for each one runs a list of
 * tile effects and schedules a list of events between that NPC's tile and the source tile.
 * loadParams fills the flags, the name and the two decoded lists. applyDirectional takes
 * candidates either from the session's active list or from the chunk holding the source tile,
 * optionally with its neighbors. It gathers the matching tiles, then runs everything. Only the
 * source tile is read; the target argument plays no part. Each tile's effects run before its
 * events.
 */
package com.brararix.core.effect.npc;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import npc.ScriptedNpc;
import world.npc.NpcChunkEntry;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Locates NPCs matching the configured NPC and runs effects and/or events between each NPC's tile and the source tile.
 */
public class NpcFindAndRunEffect extends TileEffectBase<NpcFindAndRunEffectIniField> implements DirectionalTileEffectDefinition<NpcFindAndRunEffectIniField> {

    private final List<String> eventsToRun = new ArrayList<>();
    private final List<String> effectsToRun = new ArrayList<>();
    private String npcToFind;
    private boolean isRunSingle, isNpcTileSource, isOnlyRunOnActive, isIncludeAdjacentChunks;

    public NpcFindAndRunEffect() {
        super(NpcFindAndRunEffect.class.getSimpleName(), "c03d04e8-9262-4bd2-b67c-00ab49b2d6b3", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);

        // These flags fall back to a literal false rather than to the enum default.
        isRunSingle = ParseUtil.parseBooleanOrDefault(params.get(NpcFindAndRunEffectIniField.IS_RUN_SINGLE.getKey()), false);
        isNpcTileSource = ParseUtil.parseBooleanOrDefault(params.get(NpcFindAndRunEffectIniField.IS_NPC_TILE_SOURCE.getKey()), false);
        isRunSingle = ParseUtil.parseBooleanOrDefault(params.get(NpcFindAndRunEffectIniField.IS_RUN_SINGLE.getKey()), false);
        // The active-only and adjacent-chunk flags fall back to their enum defaults, true and
        // false.
        isOnlyRunOnActive = ParseUtil.parseBooleanWithFallback(params.get(NpcFindAndRunEffectIniField.IS_ONLY_RUN_ON_ACTIVE.getKey()), NpcFindAndRunEffectIniField.IS_ONLY_RUN_ON_ACTIVE.getDefault());
        isIncludeAdjacentChunks = ParseUtil.parseBooleanWithFallback(params.get(NpcFindAndRunEffectIniField.IS_INCLUDE_ADJACENT_CHUNKS.getKey()), NpcFindAndRunEffectIniField.IS_INCLUDE_ADJACENT_CHUNKS.getDefault());

        // There is no fallback here; a missing npc_to_find leaves this null, and applyDirectional
        // then logs an error and returns.
        this.npcToFind = params.get(NpcFindAndRunEffectIniField.NPC_TO_FIND.getKey());

        eventsToRun.clear();
        effectsToRun.clear();

        eventsToRun.addAll(ListCodec.decode(params.get(NpcFindAndRunEffectIniField.EVENTS_TO_RUN.getKey())));
        effectsToRun.addAll(ListCodec.decode(params.get(NpcFindAndRunEffectIniField.EFFECTS_TO_RUN.getKey())));
    }

    @Override
    public TileEffectDefinition<NpcFindAndRunEffectIniField> copy() {
        return new NpcFindAndRunEffect();
    }

    @Override
    public void applyDirectional(final GameSession2<?> session, final Tile source, final Tile target, final long triggerTime) {
        if (null == npcToFind || "".equals(npcToFind)) {
            Log2.errorWith("**** Trying to run find npc with no npc definition set! " + getName(), this);
            return;
        }

        final int nE = effectsToRun.size();
        final int nV = eventsToRun.size();

        // With both lists empty, no NPC search is done.
        if (nE == 0 && nV == 0) {
            Log2.errorWith("**** Trying to run find npc with no events or effects set! " + getName(), this);
            return;
        }

        final List<ScriptedNpc> allNpcs;
        // Matching tiles are gathered before any effect runs, and the final loop then acts on this
        // fixed list.
        final List<Tile> tiles = new ArrayList<>();

        if (isOnlyRunOnActive) {
            allNpcs = session.getNpcState().getActiveNpcs();
        } else {
            allNpcs = new ArrayList<>();
            // The chunk key comes from the source tile and the trigger time. Only NPC entries in
            // that chunk, loaded if needed, are considered.
            final GridPoint key = GridPoint.fromPosition(source, triggerTime);
            final List<NpcChunkEntry> entries = session.getNpcState().getOrLoadEntry(key).getEntries();

            for (int i = 0, n = entries.size(); i < n; i++) {
                allNpcs.add(entries.get(i).getNpc());
            }

            if (isIncludeAdjacentChunks) {
                // Neighbor chunks are appended after the source chunk; each neighbor key is
                // recycled once its entries have been copied.
                final List<GridPoint> adjacents = key.neighbors();

                for (int i = 0, n = adjacents.size(); i < n; i++) {
                    final GridPoint g = adjacents.get(i);
                    final List<NpcChunkEntry> list = session.getNpcState().getOrLoadEntry(g).getEntries();

                    for (int m = 0, c = list.size(); m < c; m++) {
                        allNpcs.add(list.get(m).getNpc());
                    }

                    g.recycle();
                }
            }

            // The source chunk key is recycled only after the neighbor lookups that needed it are
            // done.
            key.recycle();
        }

        for (int i = 0; i < allNpcs.size(); i++) {
            final ScriptedNpc npc = allNpcs.get(i);

            // Matching compares npcToFind with the NPC's owner name using String.equals, so case
            // must match exactly.
            if (npcToFind.equals(npc.getOwnerName())) {
                tiles.add(npc.getLocation().copy());

                // isRunSingle stops at the first match in list order; in chunk mode, NPCs in the
                // source chunk therefore come before those in its neighbors.
                if (isRunSingle) {
                    break;
                }
            }
        }

        for (int i = 0; i < tiles.size(); i++) {
            final Tile tile = tiles.get(i);

            // isNpcTileSource makes the NPC tile the source and the original source the target;
            // otherwise the NPC tile is the target. Example: with source S and a match at T,
            // effects run as (T, S) when the flag is set and as (S, T) when it is not.
            if (isNpcTileSource) {
                for (int n = 0; n < nE; n++) {
                    session.getEffectState().runTileEffect(session, effectsToRun.get(n), tile, source, triggerTime);
                }

                for (int n = 0; n < nV; n++) {
                    session.getEffectState().scheduleEvent(session, eventsToRun.get(n), tile, source, triggerTime);
                }
            } else {
                for (int n = 0; n < nE; n++) {
                    session.getEffectState().runTileEffect(session, effectsToRun.get(n), source, tile, triggerTime);
                }

                for (int n = 0; n < nV; n++) {
                    session.getEffectState().scheduleEvent(session, eventsToRun.get(n), source, tile, triggerTime);
                }
            }
        }
    }

}

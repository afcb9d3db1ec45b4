/*
 * Checks whether any NPC listed in the chunk entries at the origin tile's grid point is one of a
 * configured set of characters. It then runs the "found" or "not found" effects and events.
 * loadParams fills the ignore-dead flag, the character set and four name lists from a parameter
 * map. applyDirectional looks up the entries for the point built from origin and depth and scans
 * them until the first match. It then runs the chosen branch with the unchanged origin, target and
 * depth.
 */
package com.brararix.core.effect.character.check;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import entity.CharacterBase;
import world.npc.NpcChunkEntry;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NpcCheckInChunkForEffect extends TileEffectBase<NpcCheckInChunkForIniField>
        implements DirectionalTileEffectDefinition<NpcCheckInChunkForIniField> {

    /**
     * Starts false but is overwritten by loadParams, whose field default is true.
     */
    private boolean ignoreDead;
    /**
     * Each NPC's owner name is compared against this set. An empty set makes applyDirectional warn
     * and return without running either branch.
     */
    private Set<String> charactersToCheckFor;

    private final List<String> eventsIfFound;
    private final List<String> effectsIfFound;
    private final List<String> eventsNotFound;
    private final List<String> effectsNotFound;

    public NpcCheckInChunkForEffect() {
        super(NpcCheckInChunkForEffect.class.getSimpleName(),
                "05bd878a-9255-4377-a1e1-f3ff615f2b42",
                EffectPerformType.DIRECTIONAL_TILE);
        ignoreDead = false;
        charactersToCheckFor = new HashSet<>();
        eventsIfFound = new ArrayList<>();
        effectsIfFound = new ArrayList<>();
        eventsNotFound = new ArrayList<>();
        effectsNotFound = new ArrayList<>();
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        NpcCheckInChunkForIniField field = NpcCheckInChunkForIniField.IS_IGNORE_DEAD;
        ignoreDead = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

        // Clearing before refilling makes repeated loadParams calls replace, not merge, the
        // earlier names.
        charactersToCheckFor.clear();
        eventsIfFound.clear();
        effectsIfFound.clear();
        eventsNotFound.clear();
        effectsNotFound.clear();

        field = NpcCheckInChunkForIniField.CHARACTERS_TO_CHECK_FOR;
        List<String> csv = ListCodec.decode(params.get(field.getKey()));
        charactersToCheckFor.addAll(csv);

        field = NpcCheckInChunkForIniField.EVENTS_IF_FOUND;
        List<String> paramList = ListCodec.decode(params.get(field.getKey()));
        eventsIfFound.addAll(paramList);

        field = NpcCheckInChunkForIniField.EFFECTS_IF_FOUND;
        paramList = ListCodec.decode(params.get(field.getKey()));
        effectsIfFound.addAll(paramList);

        field = NpcCheckInChunkForIniField.EVENTS_NOT_FOUND;
        paramList = ListCodec.decode(params.get(field.getKey()));
        eventsNotFound.addAll(paramList);

        field = NpcCheckInChunkForIniField.EFFECTS_NOT_FOUND;
        paramList = ListCodec.decode(params.get(field.getKey()));
        effectsNotFound.addAll(paramList);
    }

    @Override
    public TileEffectDefinition<NpcCheckInChunkForIniField> copy() {
        return new NpcCheckInChunkForEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session, Tile origin, Tile target, long depth) {
        if (charactersToCheckFor.isEmpty()) {
            Log2.warnWith("No npcs set to search for, can't run: " + getName(), this);
            return;
        }

        // The lookup point is derived from origin and depth only; target plays no part in the
        // search.
        GridPoint destPoint = GridPoint.fromPosition(origin, depth);
        List<NpcChunkEntry> npcEntries = session.getNpcState().getEntryNpcs(destPoint);
        // The point is released right after the lookup because the loop below only uses the
        // returned entries.
        destPoint.recycle();

        boolean isMatchFound = false;

        int count = npcEntries.size();
        for (int i = 0; i < count; i++) {
            NpcChunkEntry entry = npcEntries.get(i);
            CharacterBase npc = entry.getNpc();
            // Example: with ignoreDead set and entries [dead A, live B], where A and B are both in
            // the set, A is skipped and B produces the match.
            if (ignoreDead && (npc.isDead() || npc.isInitialized())) {
                continue;
            }

            // The first owner name found in the set ends the scan. With no entries, or none
            // matching, the not-found branch runs.
            if (charactersToCheckFor.contains(npc.getOwnerName())) {
                // We have a match!
                isMatchFound = true;
                break;
            }
        }

        // In each branch, effects run first in list order and then events are scheduled in list
        // order.
        if (isMatchFound) {
            for (int i = 0; i < effectsIfFound.size(); i++) {
                session.getEffectState().runTileEffect(session, effectsIfFound.get(i), origin, target, depth);
            }

            for (int i = 0; i < eventsIfFound.size(); i++) {
                session.getEffectState().scheduleEvent(session, eventsIfFound.get(i), origin, target, depth);
            }
        } else {
            for (int i = 0; i < effectsNotFound.size(); i++) {
                session.getEffectState().runTileEffect(session, effectsNotFound.get(i), origin, target, depth);
            }

            for (int i = 0; i < eventsNotFound.size(); i++) {
                session.getEffectState().scheduleEvent(session, eventsNotFound.get(i), origin, target, depth);
            }
        }
    }
}

/*
 * Edits the allowed-target or blocked-target ID lists of the scripted NPC on the source or target
 * tile. loadParams reads five flags, each falling back to its enum default, plus a decoded list of
 * character IDs. applyDirectional then optionally empties one list, and adds or removes either the
 * configured IDs or every registered character ID. isFriendly selects the allowed list and
 * otherwise the blocked list; isAdd selects adding and otherwise removing.
 */
package com.brararix.core.effect.npc;

import app.creature.CharacterDefinition;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import entity.CharacterBase;
import npc.ScriptedNpc;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adjusts the npc's hate list at a given position.
 */
public class NpcChangeHateListEffect extends TileEffectBase<NpcChangeHateListIniField> implements DirectionalTileEffectDefinition<NpcChangeHateListIniField> {

    /**
     * isClear empties the chosen list before the add or remove pass; with isClear and isAdd both
     * true, the list ends up holding only the IDs added in this call.
     */
    private boolean isSource, isFriendly, isAdd, isClear, isAll;
    private final List<String> npcList = new ArrayList<>();

    public NpcChangeHateListEffect() {
        super(NpcChangeHateListEffect.class.getSimpleName(), "90d8c1f6-ed1d-4f9e-8a79-9408ec79eb0b", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        isAdd = ParseUtil.parseBooleanWithFallback(params.get(NpcChangeHateListIniField.IS_ADD.getKey()), NpcChangeHateListIniField.IS_ADD.getDefault());
        isClear = ParseUtil.parseBooleanWithFallback(params.get(NpcChangeHateListIniField.IS_CLEAR.getKey()), NpcChangeHateListIniField.IS_CLEAR.getDefault());
        isFriendly = ParseUtil.parseBooleanWithFallback(params.get(NpcChangeHateListIniField.IS_FRIENDLY.getKey()), NpcChangeHateListIniField.IS_FRIENDLY.getDefault());
        isSource = ParseUtil.parseBooleanWithFallback(params.get(NpcChangeHateListIniField.IS_SOURCE.getKey()), NpcChangeHateListIniField.IS_SOURCE.getDefault());
        isAll = ParseUtil.parseBooleanWithFallback(params.get(NpcChangeHateListIniField.IS_ALL.getKey()), NpcChangeHateListIniField.IS_ALL.getDefault());

        // Cleared before refilling, so loading parameters twice does not keep IDs from the earlier
        // load.
        this.npcList.clear();
        this.npcList.addAll(ListCodec.decode(params.get(NpcChangeHateListIniField.NPC_LIST.getKey())));
    }

    @Override
    public TileEffectDefinition<NpcChangeHateListIniField> copy() {
        return new NpcChangeHateListEffect();
    }

    @Override
    public void applyDirectional(final GameSession2<?> session, final Tile source, final Tile target, final long triggerTime) {
        // isSource, which defaults to true, searches the source tile; when it is false, the target
        // tile is searched instead.
        final CharacterBase character = findCharacterAt(session, !isSource ? target : source, triggerTime);

        // Only a ScriptedNpc is changed; a null result or any other kind of character ends the
        // effect.
        if (null == character || !(character instanceof ScriptedNpc)) {
            return;
        }

        ScriptedNpc npc = (ScriptedNpc) character;

        // Clearing replaces the whole list with an empty one. setDirty is called only in this
        // branch, not after the per-ID changes below.
        if (isClear) {
            if (isFriendly) {
                npc.setAllowedTargets(Collections.emptyList());
            } else {
                npc.setBlockedTargets(Collections.emptyList());
            }

            npc.setDirty(true);
        }

        // isAll ignores npcList and walks every character definition in the registry, using each
        // definition's ID.
        if (isAll) {
            final List<CharacterDefinition> all = session.getNpcState().getCharacterRegistry().getAllCharacters();

            CharacterDefinition def;

            for (int i = 0, n = all.size(); i < n; i++) {
                def = all.get(i);

                String id = def.getId();

                if (isFriendly) {
                    if (isAdd) {
                        npc.allowTarget(id);
                    } else {
                        npc.removeAllowedTarget(id);
                    }
                } else {
                    if (isAdd) {
                        npc.blockTarget(id);
                    } else {
                        npc.removeBlockedTarget(id);
                    }
                }
            }
        } else {
            String id;

            // Same add or remove choice as the isAll branch, applied only to the IDs decoded from
            // npc_list; an empty list makes this loop do nothing.
            for (int i = 0, n = npcList.size(); i < n; i++) {
                id = npcList.get(i);

                if (isFriendly) {
                    if (isAdd) {
                        npc.allowTarget(id);
                    } else {
                        npc.removeAllowedTarget(id);
                    }
                } else {
                    if (isAdd) {
                        npc.blockTarget(id);
                    } else {
                        npc.removeBlockedTarget(id);
                    }
                }
            }
        }
    }
}

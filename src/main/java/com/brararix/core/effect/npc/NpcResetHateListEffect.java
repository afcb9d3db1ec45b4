/*
 * Resets an npc's target lists back to those of its character definition. After loadParams sets
 * the flags, applyDirectional picks a tile and finds a ScriptedNpc there. It then looks up the
 * npc's definition by owner name and replaces the blocked targets with the definition's forbidden
 * list, the allowed targets with its allowed list, or both.
 */
package com.brararix.core.effect.npc;

import entity.CharacterBase;
import app.creature.CharacterDefinition;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import npc.ScriptedNpc;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

import static com.brararix.core.effect.npc.NpcResetHateListIniField.*;

/**
 * This resets the npc's hate or friend list, based on their associated definition.
 */
public class NpcResetHateListEffect extends TileEffectBase<NpcResetHateListIniField> implements DirectionalTileEffectDefinition<NpcResetHateListIniField> {

    /**
     * True selects originTile; the ini default is "true", so the origin tile is used unless
     * configured otherwise.
     */
    private boolean isSource;
    /**
     * Each list flag is applied on its own; both default to false, so with the default config the
     * npc is found but nothing changes.
     */
    private boolean isHateList;
    private boolean isFriendList;

    public NpcResetHateListEffect() {
        super(NpcResetHateListEffect.class.getSimpleName(), "0ab8db7b-19eb-4b2b-9c37-c23322732bea", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> ini) {
        super.loadParams(ini);
        isSource = ParseUtil.parseBooleanWithFallback(ini.get(IS_SOURCE.getKey()), IS_SOURCE.getDefault());
        isFriendList = ParseUtil.parseBooleanWithFallback(ini.get(IS_FRIEND_LIST.getKey()), IS_FRIEND_LIST.getDefault());
        isHateList = ParseUtil.parseBooleanWithFallback(ini.get(IS_HATE_LIST.getKey()), IS_HATE_LIST.getDefault());
    }

    @Override
    public TileEffectDefinition<NpcResetHateListIniField> copy() {
        return new NpcResetHateListEffect();
    }

    /**
     * Resets the hate and/or friend list of the npc on the chosen tile to the ones of its definition.
     */
    @Override
    public void applyDirectional(GameSession2<?> stats, Tile originTile, Tile targetTile, long turnNumber){
        Tile effectToTile = targetTile;
        // The target tile is the starting choice and isSource switches to the origin, the reverse
        // of an is_run_in_target flag.
        if (isSource) effectToTile = originTile;
        CharacterBase targetNpc = TileEffectBase.findCharacterAt(stats, effectToTile, turnNumber);
        if (targetNpc != null && targetNpc instanceof ScriptedNpc) {
            CharacterDefinition charDef = stats.getNpcState().getCharacterRegistry().getCharacter(targetNpc.getOwnerName());
            // With no definition, the guid and type name are logged and both lists stay unchanged.
            if (charDef == null) {
                String errText = "*** No Character definition found for guid '" + targetNpc.getOwnerName() +
                        "' named '" + targetNpc.getTypeName() + "'";
                Log2.errorWith(errText, this);
                return;
            }
            // The instanceof check above guarantees this cast succeeds.
            ScriptedNpc teleportedNpc = (ScriptedNpc) targetNpc;
            if (isHateList) teleportedNpc.setBlockedTargets(charDef.getForbidden());
            if (isFriendList) teleportedNpc.setAllowedTargets(charDef.getAllowed());
        }
    }
}

/*
 * Gives the character on a source tile a move task toward a destination tile. applyDirectional
 * plans the route through the session's purchase state. It uses cardinal routing when the
 * character's owner name equals the player type key and tile routing otherwise. It then replaces
 * the character's current action with a MOVE task that holds the plan.
 */
package com.brararix.core.effect.character.path;

import app.path.plan.PossiblePlan;
import entity.CharacterBase;
import app.creature.CharacterType;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.character.action.ActionTask;
import app.character.action.NpcAction;
import npc.ScriptedNpc;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class CharacterSetPathEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements DirectionalTileEffectDefinition<NameOnlyTileEffectIniField> {

    public CharacterSetPathEffect() {
        super(CharacterSetPathEffect.class.getSimpleName(), "18358a42-dd20-4400-b176-6530c5fb51b3", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new CharacterSetPathEffect();
    }

    @Override
    public EffectPerformType getPerformType() {
        // Matches the perform type passed to the constructor, so both report directional use.
        return EffectPerformType.DIRECTIONAL_TILE;
    }

    @Override
    public void applyDirectional(GameSession2<?> gameSession, Tile source, Tile dest, long depth) {
        CharacterBase player = TileEffectBase.findCharacterAt(gameSession, source, depth);
        // With no character on the source tile, nothing is planned and only the error is logged.
        if (player == null) {
            Log2.errorWith("*** No character in " + source + " to set path on", this);
            return;
        }
        // SET CHARACTER PATH TO TARGET
        PossiblePlan plan;
        // A player gets a cardinal route; every other character is routed tile by tile and treated
        // as a ScriptedNpc.
        if (CharacterType.PLAYER.getKey().equals(player.getOwnerName())) {
            plan = gameSession.getPurchaseState().findRouteCardinal(gameSession, player, source, dest, depth);
        } else {
            // The cast expects non-player characters here to be ScriptedNpc, and the value from
            // dest.copy() is what gets stored as the last target.
            plan = gameSession.getPurchaseState().findRouteForTile(gameSession, player, source, dest, depth);
            ((ScriptedNpc) player).setLastTarget(dest.copy());
        }
        // The MOVE task carries the plan, the destination and the depth.
        player.resetAction(gameSession.getEphemeralStore(), new ActionTask(NpcAction.MOVE, plan, dest, depth));
    }
}

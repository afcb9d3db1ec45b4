/*
 * Tells the scripted NPC on the target tile where the player is, by storing the player entity's
 * location as the NPC's known player tile. The effect takes no settings beyond the shared effect
 * name, so it has no loadParams override.
 */
package com.brararix.core.effect.npc;

import npc.ScriptedNpc;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class NpcSetPlayerKnownEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements SingleTileEffectDefinition<NameOnlyTileEffectIniField> {
  public NpcSetPlayerKnownEffect() {
    super(NpcSetPlayerKnownEffect.class.getSimpleName(), "6b4d50e0-e713-4343-8148-096468b60a33", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
    return new NpcSetPlayerKnownEffect();
  }

  @Override
  public void applySingle(GameSession2<?> game2, Tile targetTile, long timestamp) {
    CharacterBase targetCharacter = findCharacterAt(game2, targetTile, timestamp);
    // instanceof also rejects null, so an empty tile or a non-scripted character leaves everything
    // unchanged.
    if (!(targetCharacter instanceof ScriptedNpc)) {
      // Only scripted NPCs are affected
      return;
    }

    ScriptedNpc scriptedMonster = (ScriptedNpc) targetCharacter;
    // The location is read when the effect fires, so it is the player's position at that moment.
    Tile action = game2.getItemState().getPlayerEntity().getLocation();

    scriptedMonster.setKnownPlayerTile(action);
  }
}

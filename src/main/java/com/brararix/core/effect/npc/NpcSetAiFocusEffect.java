/*
 * Sets the AI focus of the scripted NPC on the target tile to the focus read from the ai_focus
 * config key. loadParams has to run before applySingle. With no focus loaded, applySingle logs an
 * error and changes nothing.
 */
package com.brararix.core.effect.npc;

import npc.ScriptedNpc;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.ai.AiFocus;
import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class NpcSetAiFocusEffect extends TileEffectBase<NpcSetAiFocusEffectIniField> implements SingleTileEffectDefinition<NpcSetAiFocusEffectIniField> {
  private AiFocus focus;

  public NpcSetAiFocusEffect() {
    super(NpcSetAiFocusEffect.class.getSimpleName(), "d7c7d4b8-4da9-42b5-b337-776b2e343402", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);

    this.focus = AiFocus.fromLabel(params.get(NpcSetAiFocusEffectIniField.AI_FOCUS.getKey()));
  }

  @Override
  public TileEffectDefinition<NpcSetAiFocusEffectIniField> copy() {
    return new NpcSetAiFocusEffect();
  }

  @Override
  public void applySingle(GameSession2<?> game2, Tile targetTile, long timestamp) {
    if (this.focus == null) {
      Log2.errorWith("No focus set for " + getDisplayName() + ", skipping.", this);
      return;
    }

    CharacterBase targetCharacter = findCharacterAt(game2, targetTile, timestamp);
    // instanceof is false for a null result too, so an empty tile and a non-scripted character
    // both end the call here.
    if (!(targetCharacter instanceof ScriptedNpc)) {
      // Only scripted NPCs are affected
      return;
    }

    ScriptedNpc npc = (ScriptedNpc) targetCharacter;
    npc.setAiFocus(this.focus);
  }
}

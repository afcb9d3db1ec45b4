/*
 * Adds a configured amount to a named control stat of the character standing on one tile.
 * loadParams reads the resource name and amount from a key–value map. applySingle later finds the
 * character at the given tile and time, offsets that stat and writes it back, so it relies on
 * loadParams having set the name first.
 */
package com.brararix.core.effect.resource;

import app.geometry.Tile;
import app.game.session.GameSession2;
import app.metrics.entry.ScaledStat;
import app.util.log.Log2;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class DynamicResourceAddEffect extends TileEffectBase<DynamicResourceAddEffectIniField> implements SingleTileEffectDefinition<DynamicResourceAddEffectIniField> {


  private String resourceName;
  private double amount;

  public DynamicResourceAddEffect() {
    super(DynamicResourceAddEffect.class.getSimpleName(), "477f5df7-c534-49f6-a2ac-0e6bbd0c0f75", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    this.resourceName = params.get(DynamicResourceAddEffectIniField.RESOURCE_NAME.getKey());
    // A missing amount falls back to 0, so the stat is written back unchanged.
    this.amount = ParseUtil.parseDoubleOrDefault(params.get(DynamicResourceAddEffectIniField.AMOUNT.getKey()), 0);
  }

  @Override
  public TileEffectDefinition<DynamicResourceAddEffectIniField> copy() {
    return new DynamicResourceAddEffect();
  }

  @Override
  public void applySingle(GameSession2<?> session, Tile targetTile, long createdAt) {
    // Without a name there is no stat to look up, so the call logs an error and changes nothing.
    if (resourceName == null || resourceName.isEmpty()) {
      Log2.errorWith("Have null dynamic resource. Can't add for " + getName(), this);
      return;
    }

    CharacterBase targetCharacter = TileEffectBase.findCharacterAt(session, targetTile, createdAt);
    // An empty tile at that time is not an error; the effect simply has no one to act on.
    if (targetCharacter == null) {
      return;
    }

    // The control stat found under resourceName is offset by amount, and the result only reaches
    // the character once putControl stores it.
    ScaledStat modifiedStat = targetCharacter.getStats().findControl(resourceName).withOffset(this.amount);
    targetCharacter.getStats().putControl(modifiedStat);
  }
}

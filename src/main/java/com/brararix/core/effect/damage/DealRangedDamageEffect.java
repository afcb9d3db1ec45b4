/*
 * Ranged variant of the character damage effect; only the amount source differs from its siblings.
 */
package com.brararix.core.effect.damage;

import app.character.action.HitResult;
import entity.CharacterBase;
import app.game.session.GameSession2;

import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Hits whatever character is on the selected tile, if any, with ranged damage
 */
public class DealRangedDamageEffect extends DealCharacterDamageBase {
  public DealRangedDamageEffect() {
    super(DealRangedDamageEffect.class.getSimpleName(), "116d768b-2d4b-4463-bf99-ec93fc633a7f");
  }

  @Override
  public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
    return new DealRangedDamageEffect();
  }

  @Override
  protected double calculateDamage(GameSession2<?> session, CharacterBase attacker) {
    // Takes the attacker's ranged damage from the session's combat calculator, always as a plain
    // HIT, with no roll or resist applied at this point.
    return session.getNpcState().getCombatCalculator().calculateRangedDamage(attacker, HitResult.HIT);
  }
}

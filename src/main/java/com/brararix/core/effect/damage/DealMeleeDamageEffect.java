/*
 * Melee variant of the character damage effect; only the amount source differs from its siblings.
 */
package com.brararix.core.effect.damage;

import app.character.action.HitResult;
import entity.CharacterBase;
import app.game.session.GameSession2;

import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Hits whatever character is on the selected tile, if any, with melee damage
 */
public class DealMeleeDamageEffect extends DealCharacterDamageBase {
  public DealMeleeDamageEffect() {
    super(DealMeleeDamageEffect.class.getSimpleName(), "300ff857-1e40-4217-b6e4-47e84aead4ff");
  }

  @Override
  public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
    return new DealMeleeDamageEffect();
  }

  @Override
  protected double calculateDamage(GameSession2<?> session, CharacterBase attacker) {
    // Asks the session's combat calculator for the attacker's melee damage, always as a plain HIT
    // with no miss or critical roll here.
    return session.getNpcState().getCombatCalculator().calculateMeleeDamage(attacker, HitResult.HIT);
  }
}

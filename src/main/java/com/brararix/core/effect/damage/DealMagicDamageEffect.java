/*
 * Applies configured magic damage from the character on the origin tile to the character on the
 * target tile, and changes nothing if either tile is empty. loadParams turns config strings into a
 * damage range, a per-level scale, a resist toggle, a line-of-sight requirement, a log label and
 * an immunity flag. applyDirectional uses those fields in order: line of sight, then immunity
 * flags, then a rolled and scaled amount, then resists, then the life change. It then writes the
 * combat log and runs the defender's ON_DAMAGE_TAKEN hooks. Each step that runs goes through
 * shared session services such as the combat calculator, the game random, the log state and the
 * effect state.
 */
package com.brararix.core.effect.damage;

import app.vision.EventType;
import app.vision.Vision;
import app.character.action.HitResult;
import app.creature.CharacterDefinition;
import entity.CharacterBase;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.filter.SimpleStatId;
import app.metrics.filter.StatusEffect;
import app.stat.base.StatId;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.geometry.Tile;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.log.LogLib;

import java.util.Map;
import java.util.Random;

/**
 * Hits whatever character is on the target tile, if any, with magic damage
 */
public class DealMagicDamageEffect extends TileEffectBase<DealMagicDamageEffectIniField> implements DirectionalTileEffectDefinition<DealMagicDamageEffectIniField> {
  /**
   * Either bound may be the larger one, because applyDirectional orders them with min and max
   * before rolling.
   */
  private long minAmount;
  private long maxAmount;
  /**
   * A fraction added per point of level; 0 leaves the rolled amount unscaled.
   */
  private float perLevelMult;
  private boolean ignoreResists;
  private boolean requireLineOfSight;
  private String logDamageName;
  /**
   * Either a StatusEffect key or a custom flag name; null or empty turns the immunity check off.
   */
  private String noDamageFlag;

  public DealMagicDamageEffect() {
    super(DealMagicDamageEffect.class.getSimpleName(), "c67ee5ac-4535-4b7d-8646-2efce89fa0be", EffectPerformType.DIRECTIONAL_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    // Base params load first, then each key here falls back to its enum default when absent or
    // unparsable. PER_LEVEL_MULT falls back to a literal 0, and the two string keys stay null when
    // missing.
    super.loadParams(params);

    DealMagicDamageEffectIniField field = DealMagicDamageEffectIniField.MIN_AMOUNT;
    minAmount = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());

    field = DealMagicDamageEffectIniField.MAX_AMOUNT;
    maxAmount = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());

    perLevelMult = ParseUtil.parseFloatOrDefault(params.get(DealMagicDamageEffectIniField.PER_LEVEL_MULT.getKey()), 0f);

    field = DealMagicDamageEffectIniField.IS_IGNORE_RESISTS;
    ignoreResists = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

    field = DealMagicDamageEffectIniField.IS_REQUIRE_LINE_OF_SIGHT;
    requireLineOfSight = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

    logDamageName = params.get(DealMagicDamageEffectIniField.LOG_DAMAGE_NAME.getKey());
    noDamageFlag = params.get(DealMagicDamageEffectIniField.NO_DAMAGE_FLAG.getKey());
  }

  @Override
  public TileEffectDefinition<DealMagicDamageEffectIniField> copy() {
    // The new instance holds Java defaults (zero range, no flags) until loadParams is called on
    // it.
    return new DealMagicDamageEffect();
  }

  /**
   * Run when the effect is fired from the origin tile at the target tile
   */
  @Override
  public void applyDirectional(GameSession2<?> session, Tile originTile, Tile targetTile, long now) {
    // look for a creature
    CharacterBase attacker = findCharacterAt(session, originTile, now);
    // The attacker must stand on the origin tile; the defender is looked up on the target tile
    // below.
    if (attacker == null) {
      Log2.warnWith("No attacker in " + targetTile + " at " + now + ", can't run " + getName(), this);
      return;
    }

    CharacterBase defender = findCharacterAt(session, targetTile, now);
    if (defender == null) {
      return;
    }

    // line of sight required
    if (requireLineOfSight && !Vision.canSeeEntity(session, attacker, defender)) {
      return;
    }

    // Log lines are written only when a player is on either side or the target tile counts as
    // nearby for LogLib.
    final boolean isLog = attacker.isPlayer() || defender.isPlayer() || LogLib.isNearby(session, targetTile, now);
    final MetricAggregator defenderStats = defender.getStatCalculator();

    // check for immune first
    if (noDamageFlag != null && !noDamageFlag.isEmpty()) {
      StatusEffect flag = StatusEffect.fromKey(noDamageFlag);

      // A key that StatusEffect recognises uses its stat id; any other name becomes a custom
      // SimpleStatId in the default category. A match ends the effect before any log line or
      // damage text.
      if (defenderStats.hasMatch((flag == null) ? new SimpleStatId(noDamageFlag, StatId.defaultCategory()) : flag.getStatId())) {
        // has immune flag
        return;
      }
    }

		CharacterDefinition defDef = session.getNpcState().getCharacterRegistry().getCharacter(defender.getOwnerName());
    long damage = 0;
		// check for forced immune
    StatusEffect zeroDamageFlag = StatusEffect.ENABLE_TAKE_NO_DAMAGE;
    // With ENABLE_TAKE_NO_DAMAGE the roll is skipped and damage stays 0, so the damage text shown
    // at the end reports 0.
    if (defenderStats.hasMatch(zeroDamageFlag.getStatId())) {
      if (isLog) {
        MessageQueue q = MessageQueue.obtain();
        q.post(defDef.getDisplayName(), MessageType.NAME);
        q.post("is immune", MessageType.NONE);
        session.getLogState().appendMessage(q);
      }
    }
    else {
      double amount = 0;
      if (minAmount == maxAmount) {
        amount = minAmount;
      }
      else {
        Random rng = session.getWorldRandom().getGameRandom();
        long lo = Math.min(minAmount, maxAmount);
        long hi = Math.max(minAmount, maxAmount);
        // For min 3 and max 7, nextInt(5) yields 0..4, so amount lands in 3..7 inclusive; swapped
        // bounds give the same range.
        amount = lo + rng.nextInt((int) (hi - lo) + 1);
      }
      // scale for level
      double level = session.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL);
      // The level is read from the player entity's stat calculator. For example, amount 10, level
      // 4 and mult 0.25 give 10 + 4*10*0.25 = 20.
      amount = amount + (level * amount * perLevelMult);

      amount = session.getNpcState().getCombatCalculator().applyMagicDamage(session, attacker, amount);

      double resist = 0;
      if (amount > 0 && !ignoreResists) {
        // The combat calculator returns the portion to subtract, not the reduced amount; a zero or
        // negative amount skips resists and leaves resist at 0.
        resist = session.getNpcState().getCombatCalculator().reduceDamage(defender, HitResult.HIT, amount);
      }
      else if (amount > 0 && ignoreResists) {
        // resists are ignored, but a take-no-damage flag still cancels the whole amount
        if (defender.getStatCalculator().hasMatch(zeroDamageFlag.getStatId())) {
          resist = amount;
        }
      }

      // Truncates toward zero, so amount 12.7 with resist 3.2 gives 9.5 and then 9 damage.
      damage = (long) (amount - resist);
      if (damage > 0) {
        RangedValue defLife = defender.getStats().getTarget(CharacterStat.LIFE);
        // reset recovery
        defender.setStepTime(session.getEphemeralStore().getTimeMs());
        defender.setRecoveryTime(defLife.getValue());
        defLife = defLife.subtract(damage);
        defender.getStats().putTarget(defLife);

        if (defender.isPlayer()) {
          // The killer is recorded only when this hit takes player life to 0 or below.
          if (defLife.getValue() <= 0) {
            session.getUpdateCycle().getPlayerUpdater().setKiller(this.getName());
          }
          session.getChatState().refresh();
        } else {
          session.getChatState().getHighlightMenu().updateArrows(session);
        }

        Log2.info(defender.getTypeName() + " took " + damage + (ignoreResists ? " resisted: " + (int) resist + " of " + (int) amount : ""));

        if (isLog) {
          MessageQueue q = MessageQueue.obtain();
          q.post(defDef.getDisplayName(), MessageType.NAME);
          q.post("takes", MessageType.NONE);
          q.post(String.valueOf(damage), MessageType.RESOURCE_LOSS);

          if (logDamageName != null && !logDamageName.isEmpty()) {
            q.post("from", MessageType.NONE);
            q.post(logDamageName, MessageType.NAME);
          }

          session.getLogState().appendMessage(q);
        }

        // look for events
        EventType eventType = EventType.ON_DAMAGE_TAKEN;
        // The defender definition's own event script runs as a tile effect on the target tile
        // first, then the defender's registered events run.
        String visSkill = defDef.getEventScript(eventType);
        if (visSkill != null) {
          session.getEffectState().runTileEffect(session, visSkill, targetTile, targetTile, now);
        }
        defender.runEvents(session, eventType, targetTile, targetTile, now);
      }
      else {
        // Damage of 0 or less still logs "takes 0" but leaves life, recovery and events untouched.
        if (isLog) {
          MessageQueue q = MessageQueue.obtain();
          q.post(defDef.getDisplayName(), MessageType.NAME);
          q.post("takes", MessageType.NONE);
          q.post("0", MessageType.RESOURCE_LOSS);

          if (logDamageName != null && !logDamageName.isEmpty()) {
            q.post("from", MessageType.NONE);
            q.post(logDamageName, MessageType.NAME);
          }

          session.getLogState().appendMessage(q);
        }
      }
    }

    // report the hit and the damage dealt
    session.getEphemeraState().showDamageText(defender, HitResult.HIT, damage);
  }
}

/*
 * Resolves the attacker and defender from the source and target tiles, rolls a ranged hit through
 * the session's combat calculator, and routes the result through a switch that plays sounds,
 * spawns ephemera, logs messages, runs event scripts and equipment triggers, and subtracts damage
 * from the defender's life. Critical hits and blocks fall through into the hit case, so their
 * extra steps run before the shared damage path. The spendTurnCost flag, read in loadParams,
 * decides whether the attacker's speed modifier grows by a rolled ranged turn cost, which is also
 * charged when the target tile is empty.
 */
package com.brararix.core.effect.character.combat;

import app.audio.event.SoundEvent;
import app.vision.EventType;
import app.character.action.CombatCalculator;
import app.character.action.HitResult;
import app.creature.CharacterDefinition;
import app.creature.CharacterType;
import entity.CharacterBase;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatStat;
import app.metrics.entry.RangedValue;
import app.metrics.filter.StatusEffect;
import npc.ScriptedNpc;
import app.geometry.Tile;
import app.item.TriggerType;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;
import app.notice.EphemeraType;
import app.render.color.Color;
import app.game.session.GameSession2;
import app.stats.type.StatisticType;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.log.LogLib;

import java.util.Map;

/**
 * Defines the logic for a character to perform a ranged attack
 */
public class CharacterPerformRangedAttack extends TileEffectBase<CharacterPerformRangedAttackIniField> implements
    DirectionalTileEffectDefinition<CharacterPerformRangedAttackIniField> {
  /**
   * When true, each call that gets past the attacker checks adds the ranged turn cost to the
   * attacker's spentTurns and ends the turn for a player.
   */
  private boolean spendTurnCost;

  /**
   * Defaults spendTurnCost to true, so an instance whose loadParams is never called still charges
   * turn cost.
   */
  public CharacterPerformRangedAttack() {
    super(CharacterPerformRangedAttack.class.getSimpleName(), "7072ad84-c78a-4615-b97f-d43958201aee",
        EffectPerformType.DIRECTIONAL_TILE);
    spendTurnCost = true;
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    // Reads the is_spend_turn_cost key from params and passes the enum's default "true" as the
    // fallback value.
    spendTurnCost = ParseUtil.parseBooleanWithFallback(
        params.get(CharacterPerformRangedAttackIniField.IS_SPEND_TURN_COST.getKey()),
        CharacterPerformRangedAttackIniField.IS_SPEND_TURN_COST.getDefault());
  }

  @Override
  public TileEffectDefinition<CharacterPerformRangedAttackIniField> copy() {
    // Returns a fresh instance with spendTurnCost reset to true; values loaded by loadParams are
    // not carried over to the copy.
    return new CharacterPerformRangedAttack();
  }

  @Override
  public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long tick) {
    // Targeting the attacker's own tile stops before any lookup, so no turn cost is charged.
    if (source.equals(target)) {
      Log2.warnWith("Skipping ranged attack to self.", this);
      return;
    }

    CharacterBase attacker = TileEffectBase.findCharacterAt(session, source, tick);
    CharacterBase defender = TileEffectBase.findCharacterAt(session, target, tick);

    if (attacker == null) {
      Log2.errorWith("No attacker found in source tile, can't perform " + getName(), this);
      return;
    }
    // An attacker whose summed life is zero or below does nothing and spends no turn.
    if (attacker.getStatCalculator().sumCountFor(CharacterStat.LIFE) <= 0L) {
      Log2.infoWith("Attacker is dead... abandoning melee attack effect", this);
      return;
    }

    // With no character on the target tile the shot is wasted: the turn cost is still charged if
    // enabled, but no roll, sound or message happens.
    if (defender == null) {
      if (spendTurnCost) {
        // apply ranged attack turn cost
        attacker.setSpeedModifier(attacker.getSpeedModifier() + attacker.getStatCalculator().windowDoubleByKey(
            session.getWorldRandom(),
            CombatStat.RANGED_ATTACK_TURN_COST));
        if (attacker.isPlayer()) {
          session.getUpdateCycle().scheduleTurnEnd();
        }
      }
      return;
    }

    // Definitions are looked up by owner name and supply the display names and event scripts used
    // below.
    final CharacterDefinition atkDef = session.getNpcState().getCharacterRegistry().getCharacter(attacker.getOwnerName());
    final CharacterDefinition defDef = session.getNpcState().getCharacterRegistry().getCharacter(defender.getOwnerName());

    // Player status here compares type names case-insensitively, while the turn-end scheduling
    // below uses isPlayer() instead.
    final boolean attackerIsPlayer = CharacterType.PLAYER.getKey().equalsIgnoreCase(attacker.getTypeName());
    final boolean defenderIsPlayer = CharacterType.PLAYER.getKey().equalsIgnoreCase(defender.getTypeName());

    // Every non-player defender is cast to ScriptedNpc and told to block the attacker's owner
    // name.
    if (!defenderIsPlayer) {
      final ScriptedNpc npc = (ScriptedNpc) defender;
      npc.blockTarget(attacker.getOwnerName());
    }

    // Combat log messages are written only when a player is involved or LogLib.isNearby reports
    // the target tile as nearby.
    final boolean afi = attackerIsPlayer || defenderIsPlayer || LogLib.isNearby(session, target, tick);

    final CombatCalculator calc = session.getNpcState().getCombatCalculator();

    final HitResult res = calc.rollRangedHit(attacker, defender);

    switch (res) {
      case MISS: {
        session.getEphemeraState().spawnEphemeraAt(EphemeraType.ATTACK_MISSED, target.up(),
            tick, Color.WHITE);

        if (afi) {
          final MessageQueue queue = MessageQueue.obtain();
          queue.post(atkDef.getDisplayName(), MessageType.NAME);
          queue.post("missed", MessageType.NONE);
          queue.post(defDef.getDisplayName(), MessageType.NAME);
          session.getLogState().appendMessage(queue);
        }

        session.getPlatformInfo().playSoundKey(attackerIsPlayer ? SoundEvent.PLAYER_MISSED_SOMETHING
            : SoundEvent.NPC_MISSED_SOMETHING);
        break;
      }
      case DODGE: {
        session.getEphemeraState()
            .spawnEphemeraAt(EphemeraType.ATTACK_DODGE, target.up(),
                tick, Color.WHITE);

        if (afi) {
          final MessageQueue queue = MessageQueue.obtain();
          queue.post(defDef.getDisplayName(), MessageType.NAME);
          queue.post("dodged", MessageType.NONE);
          queue.post(atkDef.getDisplayName(), MessageType.NAME);
          session.getLogState().appendMessage(queue);
        }

        session.getPlatformInfo().playSoundKey(
            defenderIsPlayer ? SoundEvent.PLAYER_DODGED_SOMETHING : SoundEvent.NPC_DODGED_SOMETHING);
        if (!defenderIsPlayer) {
          session.getUpdateCycle().getNpcUpdater()
              .rememberPlayerTile((ScriptedNpc) defender, attacker.getLocation());
        }
        break;
      }
      // The attacker's crit script runs from source to target and the defender's with the tiles
      // swapped; the case has no break, so it falls through into BLOCK and HIT and a crit also
      // gets all regular hit effects and damage.
      case CRITICAL_HIT: {

        // apply ranged crit fx
        final String atkEffect = atkDef.getEventScript(EventType.ON_RANGED_CRIT);
        final String defEffect = defDef.getEventScript(EventType.ON_BEING_CRIT_HIT);
        if (atkEffect != null) {
          session.getEffectState()
              .runTileEffect(session, atkEffect, source, target, tick);
        }
        if (defEffect != null) {
          session.getEffectState()
              .runTileEffect(session, defEffect, target, source, tick);
        }

        attacker.getAnimator().getEquipment()
            .applyModifiers(session, TriggerType.ON_CRIT_RANGED_STRIKE, source, target, tick);
        defender.getAnimator().getEquipment()
            .applyModifiers(session, TriggerType.BEING_CRIT_HIT, target, source, tick);

        session.getPlatformInfo().playSoundKey(attackerIsPlayer ? SoundEvent.PLAYER_CRIT_SOMETHING
            : SoundEvent.NPC_CRIT_SOMETHING);
      }
      // a critical hit continues with the regular hit handling
      case BLOCK: {
        // This case is also reached by falling through from a critical hit, so the check keeps the
        // block sound to real blocks.
        if (HitResult.BLOCK == res) {
          session.getPlatformInfo().playSoundKey(defenderIsPlayer ? SoundEvent.PLAYER_BLOCKED_ATTACK
              : SoundEvent.NPC_BLOCKS_ATTACK);
        }
      }
      case HIT: {

        // apply ranged hit fx
        final String atkEffect = atkDef.getEventScript(EventType.ON_RANGED_HIT);
        final String defEffect = defDef.getEventScript(EventType.ON_BEING_HIT);
        if (atkEffect != null) {
          session.getEffectState()
              .runTileEffect(session, atkEffect, source, target, tick);
        }
        if (defEffect != null) {
          session.getEffectState()
              .runTileEffect(session, defEffect, target, source, tick);
        }

        attacker.getAnimator().getEquipment()
            .applyModifiers(session, TriggerType.ON_RANGED_STRIKE, source, target, tick);
        defender.getAnimator().getEquipment()
            .applyModifiers(session, TriggerType.BEING_HIT, target, source, tick);

        // Stays 0 when the defender has the take-no-damage status, so the statistics and damage
        // text below still receive 0.
        long dealt = 0L;

        if (!defender.getStatCalculator().hasMatch(StatusEffect.ENABLE_TAKE_NO_DAMAGE.getStatId())) {

          double resisted = 0;
          // Damage is reduced only when positive; the cast then truncates, e.g. dmg 12.7 minus
          // resisted 3.2 gives 9.5, so dealt is 9.
          final double dmg = calc.calculateRangedDamage(attacker, res);
          if (dmg > 0) {
            resisted = calc.reduceDamage(defender, res, dmg);
          }

          dealt = (long) (dmg - resisted);
          // If resistance meets or exceeds the damage, dealt is zero or negative and life is left
          // unchanged.
          if (dealt > 0) {

            RangedValue stat = defender.getStats().getTarget(CharacterStat.LIFE);
            // Step time and recovery time are set before the subtraction, so the recovery time
            // records the life value the defender had before this hit.
            defender.setStepTime(session.getEphemeralStore().getTimeMs());
            defender.setRecoveryTime(stat.getValue());

            stat = stat.subtract(dealt);
            defender.getStats().putTarget(stat);

            // The killer is recorded only for a player defender whose life drops to zero or below.
            if (defenderIsPlayer && stat.getValue() <= 0) {
              session.getUpdateCycle().getPlayerUpdater().setKiller(attacker.getTypeName());
            }

            Log2.info((HitResult.CRITICAL_HIT == res ? defDef.getType() + " crit for " : defDef.getType()
                + " hit for ") + (int) dmg + " resisted: " + (int) resisted + " dealt: " + dealt + " new life: "
                + stat.getValue());

            if (afi) {
              final MessageQueue queue = MessageQueue.obtain();
              queue.post(atkDef.getDisplayName(), MessageType.NAME);
              queue.post(HitResult.CRITICAL_HIT == res ? "crit" : "hit", MessageType.NONE);
              queue.post(defDef.getDisplayName(), MessageType.NAME);
              queue.post("for", MessageType.NONE);
              queue.post(String.valueOf(dealt), MessageType.RESOURCE_LOSS);
              session.getLogState().appendMessage(queue);
            }

            // on damage taken event
            final EventType event = EventType.ON_DAMAGE_TAKEN;

            final String effect = defDef.getEventScript(event);
            if (effect != null) {
              session.getEffectState().runTileEffect(session, effect, target, target, tick);
            }
            // run defender's on damage taken event
            defender.runEvents(session, event, target, target, tick);
          } else if (dmg > 0 && afi) {
            final MessageQueue queue = MessageQueue.obtain();
            queue.post(atkDef.getDisplayName(), MessageType.NAME);
            queue.post(HitResult.CRITICAL_HIT == res ? "crit" : "hit", MessageType.NONE);
            queue.post(defDef.getDisplayName(), MessageType.NAME);
            queue.post("for", MessageType.NONE);
            queue.post("0", MessageType.RESOURCE_LOSS);
            session.getLogState().appendMessage(queue);
          }
        } else if (afi) {
          final MessageQueue queue = MessageQueue.obtain();
          queue.post(defDef.getDisplayName(), MessageType.NAME);
          queue.post("is immune", MessageType.NONE);
          session.getLogState().appendMessage(queue);
        }

        // The chat refresh and the crit-death script run only when damage landed; the crit-death
        // check reads life after the subtraction above.
        if (dealt > 0L) {
          if (defenderIsPlayer) {
            session.getChatState().refresh();
          }

          if (res == HitResult.CRITICAL_HIT && defender.getStats().getTarget(CharacterStat.LIFE).getValue() <= 0L) {
            // apply on crit kill effect
            final String effect = defDef.getEventScript(EventType.ON_CRIT_DEATH);
            if (effect != null) {
              session.getEffectState()
                  .runTileEffect(session, effect, target, source, tick);
            }
          }
        }

        // A player defender adds to damage taken, otherwise a player attacker adds to damage
        // dealt; a fight between two NPCs records nothing, and 0 is added when nothing landed.
        if (defenderIsPlayer) {
          session.getPlayerState().add(StatisticType.DAMAGE_TAKEN, dealt);
        } else if (attackerIsPlayer) {
          session.getPlayerState().add(StatisticType.DAMAGE_DEALT, dealt);
          ((ScriptedNpc) defender).setKnownPlayerTile(attacker.getLocation());
        }

        // Damage text is shown for every hit, crit and block, including when dealt is 0.
        session.getEphemeraState().showDamageText(defender, res, dealt);

        // Only a plain hit plays this sound, since crits and blocks already played their own
        // above.
        if (HitResult.HIT == res) {
          session.getPlatformInfo().playSoundKey(defenderIsPlayer ? SoundEvent.PLAYER_HIT_SOMETHING
              : SoundEvent.NPC_HIT_SOMETHING);
        }

        break;
      }
      default: {
        // After an unhandled result is logged, control still reaches the turn cost below.
        Log2.errorWith("Unhandled combat result: " + res, this);
      }
    }

    // Turn cost is charged after every rolled outcome, misses and dodges included.
    if (spendTurnCost) {
      // apply ranged attack turn cost
      attacker.setSpeedModifier(attacker.getSpeedModifier() + attacker.getStatCalculator().windowDoubleByKey(
          session.getWorldRandom(),
          CombatStat.RANGED_ATTACK_TURN_COST));
      if (attacker.isPlayer()) {
        session.getUpdateCycle().scheduleTurnEnd();
      }
    }
  }
}

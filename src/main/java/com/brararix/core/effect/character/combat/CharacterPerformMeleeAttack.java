/*
 * Resolves one melee attack from the character on the source tile toward the character on the
 * destination tile, then applies it to every character standing on the tiles of the chosen attack
 * pattern. loadParams reads the pattern switch and three damage bonuses from configuration, and
 * applyDirectional turns them into one damage multiplier. For each struck target it rolls a hit
 * result through the session's combat calculator, then branches on that result to post log
 * messages, spawn ephemera, run event scripts and subtract life. The highest-priority result
 * across all targets, merged with pickHigherPriority, then picks a single sound for the whole
 * attack.
 */
package com.brararix.core.effect.character.combat;

import app.character.action.ActionTask;
import app.character.action.CombatCalculator;
import app.character.action.HitResult;
import app.creature.CharacterDefinition;
import app.creature.CharacterType;
import app.audio.player.AmbientSoundController;
import app.audio.event.SoundEvent;
import app.render.color.Color;
import app.stats.type.StatisticType;
import app.vision.EventType;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.metrics.filter.StatusEffect;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.geometry.Direction;
import app.item.AttackPattern;
import app.item.ItemInstance;
import game.item.equip.EquipSlot;
import app.notice.EphemeraType;
import entity.CharacterBase;
import npc.ScriptedNpc;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.log.LogLib;

import java.util.List;
import java.util.Map;

/**
 * Character is attempting a melee attack against another character.
 * This is effect should always target the TILE with the character in it.
 * @see AttackPattern
 */
public class CharacterPerformMeleeAttack extends TileEffectBase<CharacterPerformMeleeAttackIniField>
        implements DirectionalTileEffectDefinition<CharacterPerformMeleeAttackIniField> {

    /** Whether or not to take the attack pattern from the item into account */
    private boolean applyWeaponPattern;
    /**
     * Bonus factors read by loadParams; applyDirectional adds them onto a base of 1.0, scaling the
     * level and strength ones by the attacker's stat and using them only when above zero.
     */
    private float strengthMultiplier;
    private float levelMultiplier;
    private float flatMultiplier;

    /**
     * Registers under the class's simple name with a fixed identifier string and the
     * DIRECTIONAL_TILE perform type, so the effect runs through applyDirectional with a source and
     * a destination tile.
     */
    public CharacterPerformMeleeAttack() {
        super(CharacterPerformMeleeAttack.class.getSimpleName(),
                "a8ad3757-622d-4140-96a0-b5745f72549a",
                EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> keyVals) {
        // The base class reads its shared keys first; each field below passes the enum's default
        // string as the fallback, which is true for the pattern switch and 0 for the three
        // bonuses.
        super.loadParams(keyVals);
        applyWeaponPattern = ParseUtil.parseBooleanWithFallback(keyVals.get(CharacterPerformMeleeAttackIniField.IS_APPLY_PATTERN.getKey()),
                CharacterPerformMeleeAttackIniField.IS_APPLY_PATTERN.getDefault());
        strengthMultiplier = ParseUtil.parseFloatWithFallback(keyVals.get(CharacterPerformMeleeAttackIniField.PER_STRENGTH_MULTIPLIER.getKey()),
                CharacterPerformMeleeAttackIniField.PER_STRENGTH_MULTIPLIER.getDefault());
        levelMultiplier = ParseUtil.parseFloatWithFallback(keyVals.get(CharacterPerformMeleeAttackIniField.PER_LEVEL_MULTIPLIER.getKey()),
                CharacterPerformMeleeAttackIniField.PER_LEVEL_MULTIPLIER.getDefault());
        flatMultiplier = ParseUtil.parseFloatWithFallback(keyVals.get(CharacterPerformMeleeAttackIniField.FLAT_DAMAGE_MULTIPLIER.getKey()),
                CharacterPerformMeleeAttackIniField.FLAT_DAMAGE_MULTIPLIER.getDefault());
    }

    @Override
    public TileEffectDefinition<CharacterPerformMeleeAttackIniField> copy () {
        // Returns a fresh instance whose pattern switch and multipliers hold Java defaults (false
        // and zero) until loadParams runs on it.
        return new CharacterPerformMeleeAttack();
    }

    @Override
    public void applyDirectional (final GameSession2<?> session,
                                  final Tile from,
                                  final Tile to,
                                  final long atMs) {
        final CharacterBase attacker = findCharacterAt(session, from, atMs);
        final CharacterBase defender = findCharacterAt(session, to, atMs);
        // The effect needs both end tiles occupied. Each struck target's definition supplies the
        // defender name in messages for its tile.
        if (attacker == null || defender == null) {
            // Either tile being empty logs an error and ends the effect with no roll, message or
            // sound.
            Log2.errorWith("Missing attacker or defender, cannot perform " + this.getDisplayName(), this);
            return;
        }

        // A dead attacker, whose summed LIFE is at or below zero, ends the effect with an info log
        // rather than an error.
        if (attacker.getStatCalculator().sumCountFor(CharacterStat.LIFE) <= 0) {
            Log2.infoWith("Attacker is dead... abandoning melee attack effect", this);
            return;
        }

        // attackerDef supplies the attacker's name and event scripts for every target; defenderDef
        // is looked up again inside the loop for each struck character, so the value set here is
        // replaced before any use.
        final CharacterDefinition attackerDef = session.getNpcState().getCharacterRegistry().getCharacter(attacker.getOwnerName());
        CharacterDefinition defenderDef = session.getNpcState().getCharacterRegistry().getCharacter(defender.getOwnerName());

        List<Tile> tiles;
        AttackPattern pattern = null;
        final ItemInstance itemLeft = attacker.getAnimator().getEquipment().get(EquipSlot.LEFT_HAND);
        final ItemInstance itemRight = attacker.getAnimator().getEquipment().get(EquipSlot.RIGHT_HAND);
        // The left hand is read first, and the right-hand pattern replaces it only when strictly
        // larger, so equal sizes keep the left. Example: left size 1 and right size 3 give the
        // right pattern. With no weapon the character's own pattern is used, and SINGLE_TILE is
        // the last resort.
        if (applyWeaponPattern) {
            if (itemLeft != null) {
                pattern = itemLeft.getDefinition().getAttackPattern();
            }
            if (itemRight != null && (pattern == null || pattern.getSize() < itemRight.getDefinition().getAttackPattern().getSize())) {
                pattern = itemRight.getDefinition().getAttackPattern();
            }
            // No weapon, so use the pattern of the character
            if (pattern == null) {
                pattern = attackerDef.getAttackPattern();
            }
            // No weapon or character attack pattern so default it
            if (pattern == null) {
                pattern = AttackPattern.SINGLE_TILE;
            }
        } else {
            pattern = AttackPattern.SINGLE_TILE;
        }

        // The attacker counts as a player when its type name matches the PLAYER key, ignoring
        // case; this decides which ephemera, statistics, log visibility and sound variants apply.
        final boolean isAttackerPlayer = CharacterType.PLAYER.getKey().equalsIgnoreCase(attacker.getTypeName());
        // A null result from Direction.between aborts the attack before any target is touched.
        final Direction direction = Direction.between(attacker.getLocation(), defender.getLocation());
        if (direction == null) {
            Log2.errorWith("Failed to find XyzDirection from attacker: " + attacker.getLocation()
                            + " to defender: " + defender.getLocation()
                            + " cannot perform " + this.getDisplayName(),
                    this);
            return;
        }

        // Combat log lines are posted only when a player is the attacker or the defender, or when
        // LogLib judges the source tile nearby; ephemera use their own player checks instead.
        final boolean isLogVisible = (isAttackerPlayer ||
                defender.isPlayer() ||
                LogLib.isNearby(session, from, atMs));
        // The pattern expands from the attacker's tile in the attack's direction; the original
        // defender is struck only if one of these tiles holds it.
        tiles = pattern.getTiles(direction, from);

        // Damage multiplier from the flat, per level and per strength bonuses
        float damageMultiplier = flatMultiplier + 1.0F;
        // Example: flat 0.5, level factor 0.1 at LEVEL 5 and strength factor 0 give 1 + 0.5 + 0.5
        // = 2.0. A negative flat value can push the multiplier below 1, while level or strength
        // factors at or below zero are skipped.
        if (levelMultiplier > 0.0F) {
            damageMultiplier += levelMultiplier * attacker.getStatCalculator().sumCountFor(CharacterStat.LEVEL);
        }
        if (strengthMultiplier > 0.0F) {
            damageMultiplier += strengthMultiplier * attacker.getStatCalculator().sumCountFor(CharacterStat.STRENGTH);
        }

        // finalResult collects the highest-priority result across all targets, and isTargetPlayer
        // keeps the value from the last occupied tile; the closing sound choice uses both.
        HitResult finalResult = null;
        boolean isTargetPlayer = false;
        final int maxTiles = tiles.size();
        Tile tile;
        for (int i = 0; i < maxTiles; i++) {
            tile = tiles.get(i);
            final CharacterBase target = findCharacterAt(session, tile, atMs);
            if (target == null) {
                // No one at this pattern tile
                continue;
            }
            // Messages and scripts in this iteration use the struck character's own definition.
            defenderDef = session.getNpcState().getCharacterRegistry().getCharacter(target.getOwnerName());
            // A target whose type name matches PLAYER, ignoring case, gets its action checked.
            // Every other target is cast to ScriptedNpc and passed the attacker's owner name
            // through blockTarget, so a non-player target here must be a ScriptedNpc.
            if (CharacterType.PLAYER.getKey().equalsIgnoreCase(target.getTypeName())) {
                // Reset the player's action unless its plan targets their current location
                ActionTask action = target.getActiveAction();
                // A player whose plan ends on the tile they stand on keeps that action; a missing
                // action, a missing plan or any other endpoint causes a reset.
                if (action == null
                        || action.getPlan() == null
                        || !action.getPlan().getEnd().equals(target.getLocation())) {
                    target.resetAction(session.getEphemeralStore(), null);
                }
                isTargetPlayer = true;
            } else {
                ((ScriptedNpc)target).blockTarget(attacker.getOwnerName());
                isTargetPlayer = false;
            }
            final CombatCalculator calc = session.getNpcState().getCombatCalculator();
            // Each target gets its own roll, so a single attack can miss one tile and crit
            // another.
            final HitResult result = calc.rollMeleeHit(attacker, target);
            finalResult = finalResult == null
                    ? result
                    : finalResult.pickHigherPriority(result);

            // Ephemera travel from the struck tile to the tile returned by up().
            final Tile middleOfTile = tile.up();
            // BLOCK and CRITICAL_HIT fall through into HIT, each guarded by an equality check, so
            // a blocked or critical attack still runs the hit scripts and deals damage; MISS and
            // DODGE break before any damage.
            switch (result) {
                case MISS:
                    if (isLogVisible) {
                        MessageQueue message = MessageQueue.obtain();
                        message.post(attackerDef.getDisplayName(), MessageType.NAME);
                        message.post("missed", MessageType.NONE);
                        message.post(defenderDef.getDisplayName(), MessageType.NAME);
                        session.getLogState().appendMessage(message);
                    }
                    if (isAttackerPlayer) {
                        // Only a player attacker sees the miss ephemera, while the log line
                        // depends on isLogVisible.
                        session.getEphemeraState().spawnEphemeraFromTo(EphemeraType.ATTACK_MISSED, tile, middleOfTile, atMs, Color.WHITE);
                    }
                    break;
                case DODGE:
                    if (isLogVisible) {
                        MessageQueue message = MessageQueue.obtain();
                        message.post(defenderDef.getDisplayName(), MessageType.NAME);
                        message.post("dodged", MessageType.NONE);
                        message.post(attackerDef.getDisplayName(), MessageType.NAME);
                        session.getLogState().appendMessage(message);
                    }
                    // A player defender sees the dodge. Otherwise a player attacker sees it, and
                    // the NPC records the attacker's tile through the NPC updater.
                    if (isTargetPlayer) {
                        session.getEphemeraState().spawnEphemeraFromTo(EphemeraType.ATTACK_DODGE, tile, middleOfTile, atMs, Color.WHITE);
                    } else if (isAttackerPlayer) {
                        session.getEphemeraState().spawnEphemeraFromTo(EphemeraType.ATTACK_DODGE, tile, middleOfTile, atMs, Color.WHITE);
                        session.getUpdateCycle().getNpcUpdater().rememberPlayerTile((ScriptedNpc)target, attacker.getLocation());
                    }
                    break;
                case BLOCK:
                    if (HitResult.BLOCK == result) {
                        // Show the block to the player involved
                        if (isTargetPlayer || isAttackerPlayer) {
                            session.getEphemeraState().spawnEphemeraFromTo(EphemeraType.ATTACK_BLOCEKD, tile, middleOfTile, atMs, Color.WHITE);
                        }
                    }
                    // Continue to the hit sequence....
                case CRITICAL_HIT:
                    // Crit scripts and events run before the shared hit scripts below, so a
                    // critical hit triggers both sets; the defender's scripts run with source and
                    // destination swapped.
                    if (HitResult.CRITICAL_HIT == result) {
                        // Notify scripts of crit
                        final String onCritAttack = attackerDef.getEventScript(EventType.ON_MELEE_CRIT);
                        final String onCritDefend = defenderDef.getEventScript(EventType.ON_BEING_CRIT_HIT);
                        if (onCritAttack != null) {
                            session.getEffectState().runTileEffect(session, onCritAttack, from, tile, atMs);
                        }
                        if (onCritDefend != null) {
                            session.getEffectState().runTileEffect(session, onCritDefend, tile, from, atMs);
                        }
                        attacker.runEvents(session, EventType.ON_MELEE_CRIT, from, tile, atMs);
                        target.runEvents(session, EventType.ON_BEING_CRIT_HIT, tile, from, atMs);
                    }
                case HIT:
                    final String onHitAttack = attackerDef.getEventScript(EventType.ON_MELEE_HIT);
                    final String onHitDefend = defenderDef.getEventScript(EventType.ON_BEING_HIT);
                    if (onHitAttack != null) {
                        session.getEffectState().runTileEffect(session, onHitAttack, from, tile, atMs);
                    }
                    if (onHitDefend != null) {
                        session.getEffectState().runTileEffect(session, onHitDefend, tile, from, atMs);
                    }
                    attacker.runEvents(session, EventType.ON_MELEE_HIT, from, tile, atMs);
                    target.runEvents(session, EventType.ON_BEING_HIT, tile, from, atMs);
                    // lifeLost stays 0 for an immune target, so the statistics and damage text
                    // after the damage branch still run, with zero.
                    long lifeLost = 0;
                    double rawMeleeDamage;
                    double reducedDamage;
                    // Calculate damage
                    // If target has buff: IMMUNE (but do still show ephemera just for messaging purposes)
                    if (target.getStatCalculator().hasMatch(StatusEffect.ENABLE_TAKE_NO_DAMAGE.getStatId())) {
                        // Immune targets take no damage but still get an "is immune" log line when
                        // visible; the hit scripts above have already run by this point.
                        if (isLogVisible) {
                            MessageQueue message = MessageQueue.obtain();
                            message.post(defenderDef.getDisplayName(), MessageType.NAME);
                            message.post("is immune", MessageType.NONE);
                            session.getLogState().appendMessage(message);
                        }
                    } else {
                        // The rolled base damage is scaled by damageMultiplier. Raw damage of zero
                        // or less skips reduction, which leaves reducedDamage at 0.
                        rawMeleeDamage = calc.calculateMeleeDamage(attacker, result);
                        rawMeleeDamage *= damageMultiplier;
                        reducedDamage = 0;
                        if (rawMeleeDamage > 0) {
                            reducedDamage = calc.reduceDamage(target, result, rawMeleeDamage);
                        }
                        // Example: 18.0 raw minus 5.4 resisted gives 12.6, and the compound
                        // assignment into the long lifeLost truncates it to 12.
                        lifeLost += (rawMeleeDamage - reducedDamage);
                        if (lifeLost > 0) {
                            final RangedValue life = target.getStats().getTarget(CharacterStat.LIFE);
                            // Step and recovery times are set before the subtraction, so
                            // setRecoveryTime receives the life value from before this hit.
                            target.setStepTime(session.getEphemeralStore().getTimeMs());
                            // Update player recovery time
                            target.setRecoveryTime(life.getValue());

                            // The reduced RangedValue is written back with putTarget. A player
                            // dropping to zero or below records the attacker's type name as the
                            // killer.
                            final RangedValue updatedLife = life.subtract(lifeLost);
                            target.getStats().putTarget(updatedLife);
                            // Record the attacker's type as the killer when player life goes to zero
                            if (isTargetPlayer && updatedLife.getValue() <= 0) {
                                session.getUpdateCycle().getPlayerUpdater().setKiller(attacker.getTypeName());
                            }

                            // The info log casts raw and resisted damage to int, truncating
                            // fractions; lifeLost is already a whole number.
                            if (HitResult.CRITICAL_HIT == result) {
                                Log2.info(defenderDef.getDisplayName()
                                        + " crit for " + (int) rawMeleeDamage
                                        + " resisted: " + (int) reducedDamage
                                        + " dealt: " + lifeLost);

                            } else {
                                Log2.info(defenderDef.getDisplayName()
                                        + " hit for " + (int) rawMeleeDamage
                                        + " resisted: " + (int) reducedDamage
                                        + " dealt: " + lifeLost);
                            }
                            if (isLogVisible) {
                                MessageQueue message = MessageQueue.obtain();
                                message.post(attackerDef.getDisplayName(), MessageType.NAME);
                                message.post(HitResult.CRITICAL_HIT == result ? "crit" : "hit", MessageType.NONE);
                                message.post(defenderDef.getDisplayName(), MessageType.NAME);
                                message.post("for", MessageType.NONE);
                                message.post(String.valueOf(lifeLost), MessageType.RESOURCE_LOSS);
                                session.getLogState().appendMessage(message);
                            }
                            // Notify scripts that the defender took damage
                            final String onDefendedBreak = defenderDef.getEventScript(EventType.ON_DAMAGE_TAKEN);
                            if (onDefendedBreak != null) {
                                // ON_DAMAGE_TAKEN scripts use the struck tile as both source and
                                // destination.
                                session.getEffectState().runTileEffect(session, onDefendedBreak, tile, tile, atMs);
                            }
                            target.runEvents(session, EventType.ON_DAMAGE_TAKEN, tile, tile, atMs);

                        } else if (rawMeleeDamage > 0) {
                            // Reached when damage was rolled but resistance cancelled all of it,
                            // so a zero-damage line is posted; raw damage of zero or less posts
                            // nothing.
                            if (isLogVisible) {
                                MessageQueue message = MessageQueue.obtain();
                                message.post(attackerDef.getDisplayName(), MessageType.NAME);
                                message.post(HitResult.CRITICAL_HIT == result ? "crit" : "hit", MessageType.NONE);
                                message.post(defenderDef.getDisplayName(), MessageType.NAME);
                                message.post("for", MessageType.NONE);
                                message.post("0", MessageType.RESOURCE_LOSS);
                                session.getLogState().appendMessage(message);
                            }
                        }
                        if (lifeLost > 0) {
                            // The HUD refresh and the crit-death check run only when life was
                            // actually lost.
                            if (isTargetPlayer) {
                                // Refresh the HUD when player is hit
                                session.getChatState().refresh();
                            }
                            if (HitResult.CRITICAL_HIT == result) {
                                // The crit-death script runs only when this same critical hit left
                                // the target's LIFE at or below zero.
                                if (target.getStats().getTarget(CharacterStat.LIFE).getValue() <= 0) {
                                    final String OnCritDeath = defenderDef.getEventScript(EventType.ON_CRIT_DEATH);
                                    if (OnCritDeath != null) {
                                        session.getEffectState().runTileEffect(session, OnCritDeath, tile, from, atMs);
                                    }
                                }
                            }
                        }
                    }
                    // Record statistics
                    if (isTargetPlayer) {
                        // A player target adds to damage taken. Only when the target is not a
                        // player does a player attacker add to damage dealt, and the NPC then
                        // learns the attacker's tile.
                        session.getPlayerState().add(StatisticType.DAMAGE_TAKEN, lifeLost);

                    } else if (isAttackerPlayer) {
                        session.getPlayerState().add(StatisticType.DAMAGE_DEALT, lifeLost);
                        ((ScriptedNpc)target).setKnownPlayerTile(attacker.getLocation());
                    }
                    // Ephemera
                    session.getEphemeraState().showDamageText(target, result, lifeLost);
                    break;
                default:
                    // This should never occur
                    Log2.errorWith("Unhandled combat result: " + result, this);
            }
        }

        // finalResult is null when no pattern tile held a character, so no sound plays.
        if (finalResult != null) {
            AmbientSoundController controller = session.getPlatformInfo();
            // One sound plays per attack. CRITICAL_HIT falls through BLOCK and HIT, but their
            // equality guards skip them, so a crit plays only the crit sound. BLOCK and DODGE
            // choose their sound variant from the last struck target.
            switch (finalResult) {
                case CRITICAL_HIT:
                    controller.playSoundKey(isAttackerPlayer ? SoundEvent.PLAYER_CRIT_SOMETHING : SoundEvent.NPC_CRIT_SOMETHING);
                case BLOCK:
                    if (HitResult.BLOCK == finalResult) {
                        session.getPlatformInfo().playSoundKey(isTargetPlayer ? SoundEvent.PLAYER_BLOCKED_ATTACK : SoundEvent.NPC_BLOCKS_ATTACK);
                    }
                    // Intentional fall-through
                case HIT:
                    final SoundEvent hitSoundEvent = isAttackerPlayer ? SoundEvent.PLAYER_HIT_SOMETHING : SoundEvent.NPC_HIT_SOMETHING;
                    if (HitResult.HIT == finalResult) {
                        controller.playSoundKey(hitSoundEvent);
                    }
                    break;
                case MISS:
                    controller.playSoundKey(isAttackerPlayer ? SoundEvent.PLAYER_MISSED_SOMETHING : SoundEvent.NPC_MISSED_SOMETHING);
                    break;
                case DODGE:
                    controller.playSoundKey(isTargetPlayer ? SoundEvent.PLAYER_DODGED_SOMETHING : SoundEvent.NPC_DODGED_SOMETHING);
            }
        }
    }
}

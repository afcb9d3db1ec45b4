/*
 * Decides how fights resolve. A hit roll sorts each melee or ranged attack into MISS, DODGE,
 * BLOCK, HIT or CRITICAL_HIT. The damage methods then size the blow from the attacker's stats and
 * scale it up on a critical. reduceDamage works out the defender's resistance, which rises further
 * on a block. All tuning numbers are read from GameSettings once in the constructor and kept in
 * final fields, so later setting changes are not seen by an existing instance. Status effects on
 * each character's stat calculator can force misses, hits, dodges, blocks or criticals ahead of
 * the rolls.
 */
package app.character.action;

import app.config.GameSetting;
import app.config.GameSettings;
import app.game.session.GameSession2;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatStat;
import app.metrics.filter.StatusEffect;
import app.state.WorldRandom;
import app.util2.ParseUtil;
import entity.CharacterBase;
import game.item.equip.EquipSlot;

public class CombatCalculator {
    /**
     * Source of the rolls in every method but applyMagicDamage: nextFloat draws come from its game
     * random, and windowDoubleByKey also takes it.
     */
    private final WorldRandom random;
    /**
     * A hit chance is compared with a nextFloat draw; a draw at or below it hits, so with 0.8 any
     * draw above 0.8 misses.
     */
    private final float meleeHitChance;
    private final float rangedHitChance;
    /**
     * On a BLOCK, reduceDamage multiplies the resist by blockDamageResistBoost and adds
     * blockDamageReduction times the incoming damage.
     */
    private final float blockDamageReduction;
    private final float blockDamageResistBoost;
    private final boolean rangedBlockable;
    /**
     * When a ranged flag is false, its dodge, block or crit stage is skipped, including the
     * always-dodge, always-block and always-crit effect checks.
     */
    private final boolean rangedDodgeable;
    private final boolean rangedCritable;
    private final float critChancePerPerception;
    private final float magicDamagePerIntelligence;
    private final float meleeDamagePerStrength;
    private final float blockChancePerStrength;
    private final float dodgeChancePerDexterity;
    private final float critHitDamage;
    /**
     * Caps applied after the per-stat ratings are summed; the crit rating has no cap.
     */
    private final float dodgeChanceMax;
    private final float blockChanceMax;

    /**
     * Each setting is read as a string and parsed with that setting's own default passed as
     * fallback; the three ranged flags are parsed as booleans and the rest as floats.
     */
    public CombatCalculator(final WorldRandom random, final GameSettings settings) {
        this.random = random;

        var setting = GameSetting.BASE_MELEE_HIT_CHANCE;
        meleeHitChance = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.BASE_RANGED_HIT_CHANCE;
        rangedHitChance = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.BLOCK_DAMAGE_REDUCTION;
        blockDamageReduction = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.BLOCK_DAMAGE_RESIST_BOOST;
        blockDamageResistBoost = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.IS_RANGED_BLOCKABLE;
        rangedBlockable = ParseUtil.parseBooleanWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.IS_RANGED_DODGEABLE;
        rangedDodgeable = ParseUtil.parseBooleanWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.IS_RANGED_CRITABLE;
        rangedCritable = ParseUtil.parseBooleanWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.CRIT_CHANCE_PER_PERCEPTION;
        critChancePerPerception = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.MAGIC_DAMAGE_PER_INTELLIGENCE;
        magicDamagePerIntelligence = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.MELEE_DAMAGE_PER_STRENGTH;
        meleeDamagePerStrength = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.BLOCK_CHANCE_PER_STRENGTH;
        blockChancePerStrength = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.DODGE_CHANCE_PER_DEXTERITY;
        dodgeChancePerDexterity = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.CRIT_HIT_DAMAGE;
        critHitDamage = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.DODGE_CHANCE_MAX;
        dodgeChanceMax = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
        setting = GameSetting.BLOCK_CHANCE_MAX;
        blockChanceMax = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());

    }

    /**
     * Perception sum times the per-perception rate, e.g. 12 perception at 0.01 gives 0.12; unlike
     * the roll methods it adds no CRIT_CHANCE bonus.
     */
    public float getCritChance(MetricAggregator aggregator) {
        double perception = (double) aggregator.sumCountFor(CharacterStat.PERCEPTION);
        return (float)(perception * (double) critChancePerPerception);
    }

    public float getCritChancePerPerception() {
        return critChancePerPerception;
    }

    /**
     * The result is built from the defender's resist, not from what is left of the damage: zero or
     * negative damage gives 0, ENABLE_TAKE_NO_DAMAGE gives back the full damage, and otherwise a
     * randomized NORMAL_DAMAGE_RESIST value is used.
     */
    public double reduceDamage(CharacterBase character, HitResult hitResult, double damage) {
        if (damage <= 0) {
            return 0.0;
        }

        if (character.getStatCalculator().hasMatch(StatusEffect.ENABLE_TAKE_NO_DAMAGE.getStatId())) {
            return damage;
        }

        var target = character.getStatCalculator();
        double result = target.windowDoubleByKey(random, CombatStat.NORMAL_DAMAGE_RESIST);
        // Block example: resist 4, boost 1.5, reduction 0.25 and damage 20 give 1.5 * 4 + 0.25 *
        // 20 = 11.
        if (HitResult.BLOCK == hitResult) {
            result = (blockDamageResistBoost * result) + (blockDamageReduction * damage);
        }

        // For non-players the result is held one below the damage, so damage 10 with resist 12
        // gives 9; players keep the full value.
        if (!character.isPlayer() && result >= damage) {
            result = damage - 1;
        }

        return result;
    }

    public float getDodgeChancePerDexterity() {
        return dodgeChancePerDexterity;
    }

    /**
     * The randomized NORMAL_MAGIC_DEALING bonus is added before scaling, so it is scaled too:
     * damage 10, bonus 2 and intelligence 5 at 0.1 give (10 + 2) * 1.5 = 18.
     */
    public double applyMagicDamage(GameSession2<?> session, CharacterBase character, double damage) {
        double result = damage;
        result += character.getStatCalculator().windowDoubleByKey(session.getWorldRandom(), CombatStat.NORMAL_MAGIC_DEALING);
        double intelligence = (double) character.getStatCalculator().sumCountFor(CharacterStat.INTELLIGENCE);
        result *= 1.0f + (magicDamagePerIntelligence * intelligence);
        return result;
    }

    public float getMagicDamagePerIntelligence() {
        return magicDamagePerIntelligence;
    }

    public float getBlockChancePerStrength() {
        return blockChancePerStrength;
    }

    /**
     * A critical takes its base from scoreDoubleByKey, which takes no random, while other results
     * draw from windowDoubleByKey; hitResult matters only there and in the crit bonus.
     */
    public double calculateMeleeDamage(CharacterBase attacker, HitResult hitResult) {
        var calculator = attacker.getStatCalculator();
        double dealt = (HitResult.CRITICAL_HIT == hitResult)
                ? calculator.scoreDoubleByKey(CombatStat.NORMAL_MELEE_DAMAGE)
                : calculator.windowDoubleByKey(random, CombatStat.NORMAL_MELEE_DAMAGE);
        dealt += 0;

        var leftHand = attacker.getAnimator().getEquipment().get(EquipSlot.LEFT_HAND);
        var rightHand = attacker.getAnimator().getEquipment().get(EquipSlot.RIGHT_HAND);

        // Attacking bare fisted
        if (attacker.isPlayer() && (leftHand == null || !leftHand.getDefinition().getGroup().isWeapon()) && (rightHand == null || !rightHand.getDefinition().getGroup().isWeapon())) {
            // A hand holding an item whose group is not a weapon counts as empty here, and NPCs
            // never get this extra point.
            dealt += 1;
        }

        double strength = (double) attacker.getStatCalculator().sumCountFor(CharacterStat.STRENGTH);
        // Strength scales everything added so far, the bare-fist point included: base 4 plus 1,
        // with strength 10 at 0.05, gives 5 * 1.5 = 7.5.
        dealt *= 1.0 + (strength * (double) meleeDamagePerStrength);
        // The crit bonus is a fraction of the scaled damage: with critHitDamage 0.5, 7.5 becomes
        // 11.25.
        if (HitResult.CRITICAL_HIT == hitResult) {
            dealt += critHitDamage * dealt;
        }
        return dealt;
    }

    public float getMeleeDamagePerStrength() {
        return meleeDamagePerStrength;
    }

    /**
     * Base and crit handling match melee, but there is no bare-fist point and no strength scaling.
     */
    public double calculateRangedDamage(CharacterBase attacker, HitResult hitResult) {
        var calculator = attacker.getStatCalculator();
        double dealt = (HitResult.CRITICAL_HIT == hitResult)
                ? calculator.scoreDoubleByKey(CombatStat.NORMAL_RANGED_DEALING)
                : calculator.windowDoubleByKey(random, CombatStat.NORMAL_RANGED_DEALING);
        if (HitResult.CRITICAL_HIT == hitResult) {
            dealt += critHitDamage * dealt;
        }
        return dealt;
    }

    /**
     * Stages run in a fixed order, and the first that decides returns: forced miss, same facing,
     * hit roll, dodge, block, then crit. Each rolling stage makes its own nextFloat draw, so how
     * many draws are used depends on how far the attack gets.
     */
    public HitResult rollMeleeHit(CharacterBase attacker, CharacterBase defender) {
        var attackerCalculator = attacker.getStatCalculator();
        if (attackerCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_MISS.getStatId())) {
            return HitResult.MISS;
        }

        var attackerDirection = attacker.getBehavior().getDirection();
        var defenderDirection = defender.getBehavior().getDirection();
        // When both characters face the same direction the result is CRITICAL_HIT at once, before
        // the hit roll and before any dodge or block.
        if (attackerDirection == defenderDirection) {
            return HitResult.CRITICAL_HIT;
        }

        // ENABLE_ALWAYS_HIT_MELEE skips the draw; otherwise a draw above meleeHitChance falls
        // through to MISS.
        if (attackerCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_HIT_MELEE.getStatId())
                || !(random.getGameRandom().nextFloat() > meleeHitChance)) {
            // Can hit
            var defenderCalculator = defender.getStatCalculator();
            // A forced dodge beats a forced block and the attacker's forced crit, because it is
            // checked first.
            if (defenderCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_DODGE.getStatId())) {
                return HitResult.DODGE;
            }

            // Straight dodge based on dexterity
            float dodgeRating = (float) (defenderCalculator.sumCountFor(CharacterStat.DEXTERITY) * (double) dodgeChancePerDexterity);
            // Example: dexterity 15 at 0.02 gives 0.3, lowered to a dodgeChanceMax of 0.25.
            if (dodgeRating > dodgeChanceMax) {
                dodgeRating = dodgeChanceMax;
            }
            if (dodgeRating > 0 && random.getGameRandom().nextFloat() <= dodgeRating) {
                return HitResult.DODGE;
            }

            // Block based on strength
            if (defenderCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_BLOCK.getStatId())) {
                return HitResult.BLOCK;
            }

            // BLOCK_CHANCE is a percentage. Strength adds only when this base is above zero, so
            // strength alone never grants a block. Example: 20 becomes 0.2, and strength 10 at
            // 0.01 raises it to 0.3 before the blockChanceMax cap.
            float blockRating = (float) (defenderCalculator.windowDoubleByKey(random, CombatStat.BLOCK_CHANCE) / 100.0);
            if (blockRating > 0) {
                blockRating += (float) (defenderCalculator.sumCountFor(CharacterStat.STRENGTH) * (double) blockChancePerStrength);
            }
            if (blockRating > blockChanceMax) {
                blockRating = blockChanceMax;
            }
            if (blockRating > 0 && random.getGameRandom().nextFloat() <= blockRating) {
                return HitResult.BLOCK;
            }

            // Allowed to land crit
            if (attackerCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_CRIT_MELEE.getStatId())) {
                return HitResult.CRITICAL_HIT;
            }

            // Perception rating plus the CRIT_CHANCE percentage, e.g. 0.12 plus a bonus of 5 gives
            // 0.17.
            float critRating = (float) (attackerCalculator.sumCountFor(CharacterStat.PERCEPTION) * (double) critChancePerPerception);
            double bonus = attackerCalculator.windowDoubleByKey(random, CombatStat.CRIT_CHANCE);
            if (bonus != 0) {
                critRating = (float) (critRating + (bonus / 100.0));
            }
            return (critRating > 0 && random.getGameRandom().nextFloat() <= critRating)
                    ? HitResult.CRITICAL_HIT
                    : HitResult.HIT;
        }
        return HitResult.MISS;
    }

    /**
     * Same stage order as rollMeleeHit, using rangedHitChance and the ranged always-hit and
     * always-crit effects.
     */
    public HitResult rollRangedHit(CharacterBase attacker, CharacterBase defender) {
        var attackerCalculator = attacker.getStatCalculator();
        if (attackerCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_MISS.getStatId())) {
            return HitResult.MISS;
        }

        var attackerDirection = attacker.getBehavior().getDirection();
        var defenderDirection = defender.getBehavior().getDirection();
        // This same-facing critical applies even when rangedCritable is false.
        if (attackerDirection == defenderDirection) {
            return HitResult.CRITICAL_HIT;
        }

        if (attackerCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_HIT_RANGED.getStatId())
                || !(random.getGameRandom().nextFloat() > rangedHitChance)) {
            var defenderCalculator = defender.getStatCalculator();
            if (rangedDodgeable) {
                // Can hit
                // Straight dodge based on dexterity
                if (defenderCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_DODGE.getStatId())) {
                    return HitResult.DODGE;
                }

                float dodgeRating = (float) (defenderCalculator.sumCountFor(CharacterStat.DEXTERITY) * (double) dodgeChancePerDexterity);
                if (dodgeRating > dodgeChanceMax) {
                    dodgeRating = dodgeChanceMax;
                }
                if (dodgeRating > 0 && random.getGameRandom().nextFloat() <= dodgeRating) {
                    return HitResult.DODGE;
                }
            }

            if (rangedBlockable) {
                // Block based on strength
                if (defenderCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_BLOCK.getStatId())) {
                    return HitResult.BLOCK;
                }

                float blockRating = (float) (defenderCalculator.windowDoubleByKey(random, CombatStat.BLOCK_CHANCE) / 100.0);
                if (blockRating > 0) {
                    blockRating += (float) (defenderCalculator.sumCountFor(CharacterStat.STRENGTH) * (double) blockChancePerStrength);
                }
                if (blockRating > blockChanceMax) {
                    blockRating = blockChanceMax;
                }
                if (blockRating > 0 && random.getGameRandom().nextFloat() <= blockRating) {
                    return HitResult.BLOCK;
                }
            }

            // With ranged crits off, a shot that gets past dodge and block ends as HIT, even with
            // ENABLE_ALWAYS_CRIT_RANGED.
            if (rangedCritable) {
                // Allowed to land crit
                if (attackerCalculator.hasMatch(StatusEffect.ENABLE_ALWAYS_CRIT_RANGED.getStatId())) {
                    return HitResult.CRITICAL_HIT;
                }

                float critRating = (float) (attackerCalculator.sumCountFor(CharacterStat.PERCEPTION) * (double) critChancePerPerception);
                var bonus = attackerCalculator.windowDoubleByKey(random, CombatStat.CRIT_CHANCE);
                if (bonus != 0) {
                    critRating = (float) (critRating + (bonus / 100.0));
                }
                return (critRating > 0 && random.getGameRandom().nextFloat() <= critRating)
                        ? HitResult.CRITICAL_HIT
                        : HitResult.HIT;
            }

            return HitResult.HIT;
        }
        return HitResult.MISS;
    }

}

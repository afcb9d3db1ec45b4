/*
 * Names the attack kinds the state code distinguishes.
 */
package app.state;

public enum AttackType {
    RANGED_WEAPON_GOLD,
    RANGED_WEAPON_MANA,
    SPECIAL_ATTACK,
    THROWN
}

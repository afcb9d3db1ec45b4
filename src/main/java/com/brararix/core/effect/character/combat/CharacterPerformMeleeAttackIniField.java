/*
 * Lists the configuration keys that CharacterPerformMeleeAttack.loadParams reads, each paired with
 * its key name and default string.
 */
package com.brararix.core.effect.character.combat;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum CharacterPerformMeleeAttackIniField implements ConfigKey {

    /**
     * Reuses the shared tile-effect name field by passing its key, default, section and value type
     * through the delegating constructor below.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    IS_APPLY_PATTERN("isApplyWeaponPattern", "true", "config", AttributeType.BOOLEAN),

    /** Extra percentage damage to deal per attacker strength */
    PER_STRENGTH_MULTIPLIER("strengthBonusDamagePercent", "0", "config", AttributeType.PERCENT),

    /** Extra percentage damage to deal per attacker level */
    PER_LEVEL_MULTIPLIER("levelBonusDamagePercent", "0", "config", AttributeType.PERCENT),

    /** Extra percentage damage to deal flat */
    FLAT_DAMAGE_MULTIPLIER("flatBonusDamagePercent", "0", "config", AttributeType.PERCENT),

    ;

    private final String key;
    private final String defaultValue;

    CharacterPerformMeleeAttackIniField(StandardTileEffectIniField standardField) {
        this(standardField.getKey(),
                standardField.getDefault(),
                standardField.getSection(),
                standardField.getValueType());
    }

    /**
     * Stores the key and the default string that getKey and getDefault return to the effect's
     * parsing code.
     */
    CharacterPerformMeleeAttackIniField(String key, String defaultValue, String section, AttributeType valueType) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {return key;}

    @Override
    public String getDefault() {
        return defaultValue;
    }
}

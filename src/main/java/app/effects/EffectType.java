/*
 * Mirrors EffectTrigger constant for constant, but binds each event to a key ending in Effect,
 * such as onMoveEffect for ON_MOVE; EffectRegistry uses these keys for an entry's children.
 */
package app.effects;

import b.b.a.t.config.ConfigKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum EffectType implements ConfigKey {
    ON_BIRTH("onBirthEffect"),
    ON_TURN_START("onTurnStartEffect"),
    ON_TURN_END("onTurnEndEffect"),
    ON_MOVE("onMoveEffect"),
    ON_DEATH("onDeathEffect"),
    ON_MELEE_HIT("onMeleeHitEffect"),
    ON_MELEE_CRIT("onMeleeCritEffect"),
    ON_RANGED_HIT("onRangedHitEffect"),
    ON_RANGED_CRIT("onRangedCritEffect"),
    ON_BEING_HIT("onBeingHitEffect"),
    ON_BEING_CRIT("onBeingCritHitEffect"),
    ON_DAMAGE_TAKEN("onDamageTakenEffect");

    /**
     * Cached once, so lookups avoid cloning values().
     */
    private static final List<EffectType> ALL = Collections.unmodifiableList(Arrays.asList(EffectType.values()));
    private static final int COUNT = ALL.size();

    /**
     * Case-sensitive linear search. A trigger key such as "onMove" is not accepted here and
     * returns null, as do null and unknown keys.
     */
    public static EffectType fromKey(final String key) {
        for (int i = 0; i < COUNT; ++i) {
            final EffectType effectType = ALL.get(i);
            if (effectType.getKey().equals(key)) {
                return effectType;
            }
        }
        return null;
    }

    private final String key;

    EffectType(final String key) {
        this.key = key;
    }

    @Override
    public String getDefault() {
        return "";
    }

    @Override
    public String getKey() {
        return key;
    }
}

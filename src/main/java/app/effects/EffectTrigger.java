/*
 * Names the twelve events at which an effect can run a script, each bound to the key used for it
 * in settings.
 */
package app.effects;

import b.b.a.t.config.ConfigKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum EffectTrigger implements ConfigKey {
    ON_BIRTH("onBirth"),
    ON_TURN_START("onTurnStart"),
    ON_TURN_END("onTurnEnd"),
    ON_MOVE("onMove"),
    ON_DEATH("onDeath"),
    ON_MELEE_HIT("onMeleeHit"),
    ON_MELEE_CRIT("onMeleeCrit"),
    ON_RANGED_HIT("onRangedHit"),
    ON_RANGED_CRIT("onRangedCrit"),
    ON_BEING_HIT("onBeingHit"),
    ON_BEING_CRIT("onBeingCritHit"),
    ON_DAMAGE_TAKEN("onDamageTaken");

    /**
     * Built once from values(), so the scan can reuse it without cloning the array on every call.
     */
    private static final List<EffectTrigger> ALL = Collections.unmodifiableList(Arrays.asList(EffectTrigger.values()));
    private static final int COUNT = ALL.size();

    /**
     * Linear scan with case-sensitive equals, in declaration order. Returns null for a null or
     * unknown key, which EffectRegistry logs and drops.
     */
    public static EffectTrigger fromKey(final String key) {
        for (int i = 0; i < COUNT; ++i) {
            final EffectTrigger effectType = ALL.get(i);
            if (effectType.getKey().equals(key)) {
                return effectType;
            }
        }
        return null;
    }

    private final String key;

    EffectTrigger(final String key) {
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

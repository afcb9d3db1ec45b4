/*
 * Defines the config keys that a starting-biome restriction reads: two shared required entries
 * copied from RestrictionParam, and two boolean flags that both default to "false". Each constant
 * keeps only a lookup key and a default string. StartingBiomeRestriction.load uses these to fetch
 * and parse its parameters.
 */
package restriction.startbiome;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum StartingBiomeKey implements ConfigKey {

    // ======================================================
    // Required parameters
    // ======================================================
    RESTRICTION_NAME(RestrictionParam.RESTRICTION_NAME.getKey(),
                     RestrictionParam.RESTRICTION_NAME.getDefault(),
                     RestrictionParam.RESTRICTION_NAME.getLabel(),
                     RestrictionParam.RESTRICTION_NAME.getValueType()),

    RESTRICTION_TYPE_NAME(RestrictionParam.RESTRICTION_TYPE_NAME.getKey(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getDefault(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getLabel(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getValueType()),

    // ======================================================
    // Custom parameters
    // ======================================================
    IS_STARTING_SURFACE("Starting Surface?", "false", AttributeType.BOOLEAN),

    IS_STARTING_UNDERGROUND("Starting Underground?", "false", AttributeType.BOOLEAN),


    /**
     * The lone semicolon closes the constant list after the trailing comma, so the fields and
     * constructors can follow.
     */
    ;

    private final String label;
    private final String defaultValue;

    /**
     * Custom entries use this three-argument form, which delegates with the group "Radius Config".
     */
    StartingBiomeKey(String label, String defaultValue, AttributeType valueType) {
        this(label, defaultValue, "Radius Config", valueType);
    }

    /**
     * The first argument becomes the lookup key returned by getKey, so the required entries are
     * looked up by RestrictionParam's key, not by its label.
     */
    StartingBiomeKey(String label, String defaultValue, String group, AttributeType valueType) {
        this.label = label;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return label;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }
}

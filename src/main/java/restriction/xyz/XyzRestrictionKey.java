/*
 * Defines the keys that XyzExclusiveMinRestriction and its subclasses read: the shared required
 * entries from RestrictionParam, three long coordinates defaulting to "0", and three use flags
 * defaulting to "false". Because every flag defaults to off, a restriction given only a name
 * constrains no axis. Each constant stores just its lookup key and default.
 */
package restriction.xyz;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

/**
 * Config keys for x, y, z restriction.
 */
public enum XyzRestrictionKey implements ConfigKey {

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
    X("x", "0", "Xyz Index", AttributeType.LONG),

    Y("y", "0", "Xyz Index", AttributeType.LONG),

    Z("z", "0", "Xyz Index", AttributeType.LONG),


    // enable selectively
    USE_X("use_x", "false", "Xyz Enable", AttributeType.BOOLEAN),

    USE_Y("use_y", "false", "Xyz Enable", AttributeType.BOOLEAN),

    USE_Z("use_z", "false", "Xyz Enable", AttributeType.BOOLEAN),


    /**
     * Closes the constant list after the trailing comma.
     */
    ;

    private final String label;
    private final String defaultValue;

    /**
     * This is the only constructor, so every constant supplies four arguments; getKey returns the
     * first.
     */
    XyzRestrictionKey(String label, String defaultValue, String group, AttributeType valueType) {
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

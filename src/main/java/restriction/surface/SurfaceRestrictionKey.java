/*
 * Lists the config keys that SurfaceRestriction reads: the two shared required entries taken from
 * RestrictionParam, and two boolean flags that both default to "true". As a result, a restriction
 * loaded with no flag parameters allows both surface and underground. Each constant stores only
 * its lookup key and default string.
 */
package restriction.surface;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

/**
 * Config keys for the surface / underground restriction
 */
public enum SurfaceRestrictionKey implements ConfigKey {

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
    IS_SURFACE_ALLOWED("Allow Surface?", "true", AttributeType.BOOLEAN),

    IS_UNDERGROUND_ALLOWED("Allow Underground?", "true", AttributeType.BOOLEAN);





    private final String label;
    private final String defaultValue;

    /**
     * Custom entries use this form, which delegates with the group "Surface Config".
     */
    SurfaceRestrictionKey(String label, String defaultValue, AttributeType valueType) {
        this(label, defaultValue, "Surface Config", valueType);
    }

    /**
     * getKey returns the first argument, so the required entries are looked up by
     * RestrictionParam's key.
     */
    SurfaceRestrictionKey(String label, String defaultValue, String group, AttributeType valueType) {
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

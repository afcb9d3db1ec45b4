/*
 * Lists the settings of the Radius restriction: the shared name and type name, plus a minimum and
 * a maximum biome radius. Each entry pairs a lookup key with a default string.
 */
package radius;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum RadiusConfigKey implements ConfigKey {
    RESTRICTION_NAME(RestrictionParam.RESTRICTION_NAME.getKey(), RestrictionParam.RESTRICTION_NAME.getDefault(),
            RestrictionParam.RESTRICTION_NAME.getLabel(), RestrictionParam.RESTRICTION_NAME.getValueType()),
    RESTRICTION_TYPE_NAME(RestrictionParam.RESTRICTION_TYPE_NAME.getKey(), RestrictionParam.RESTRICTION_TYPE_NAME.getDefault(),
            RestrictionParam.RESTRICTION_TYPE_NAME.getLabel(), RestrictionParam.RESTRICTION_TYPE_NAME.getValueType()),
    /**
     * The default of "0" leaves the bound off, since RadiusRestriction treats any value at or
     * below 0 as unset.
     */
    MIN_RADIUS("Minimum Biome Radius", "0", AttributeType.DOUBLE),
    MAX_RADIUS("Maximum Biome Radius", "0", AttributeType.DOUBLE),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Supplies the fixed section "Radius Config" to the four-argument constructor, which stores
     * only the key and the default.
     */
    RadiusConfigKey(String key, String defaultValue, AttributeType attributeType) {
        this(key, defaultValue, "Radius Config", attributeType);
    }

    RadiusConfigKey(String key, String defaultValue, String section, AttributeType attributeType) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getDefault() {
        return this.defaultValue;
    }
}

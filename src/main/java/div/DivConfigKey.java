/*
 * Lists the settings of the Div restriction: the shared name and type name, plus the spacing that
 * decides which grid columns are allowed. Each entry pairs a lookup key with a default string.
 */
package div;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum DivConfigKey implements ConfigKey {
    RESTRICTION_NAME(RestrictionParam.RESTRICTION_NAME.getKey(), RestrictionParam.RESTRICTION_NAME.getDefault(),
            RestrictionParam.RESTRICTION_NAME.getLabel(), RestrictionParam.RESTRICTION_NAME.getValueType()),
    RESTRICTION_TYPE_NAME(RestrictionParam.RESTRICTION_TYPE_NAME.getKey(), RestrictionParam.RESTRICTION_TYPE_NAME.getDefault(),
            RestrictionParam.RESTRICTION_TYPE_NAME.getLabel(), RestrictionParam.RESTRICTION_TYPE_NAME.getValueType()),
    /**
     * DivRestriction2.load does not use this default of "2". It passes 0 as its own fallback to
     * ParseUtil.parseIntOrDefault.
     */
    ONLY_ALLOW_EVERY_X_TILES("allow_every_x_chunks", "2", AttributeType.INTEGER),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Supplies the fixed section "Div Config" to the four-argument constructor, which keeps only
     * the key and the default.
     */
    DivConfigKey(String key, String defaultValue, AttributeType attributeType) {
        this(key, defaultValue, "Div Config", attributeType);
    }

    DivConfigKey(String key, String defaultValue, String section, AttributeType attributeType) {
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

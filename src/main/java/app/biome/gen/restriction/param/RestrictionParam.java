/*
 * Names two restriction settings, each with its settings-map key, a default, a display label and a
 * value type. BiomeSource reads the RestrictionTypeName key to choose the restriction type.
 */
package app.biome.gen.restriction.param;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum RestrictionParam implements ConfigKey {
    RESTRICTION_NAME("RestrictionName", "", "ID", AttributeType.STRING),
    RESTRICTION_TYPE_NAME("RestrictionTypeName", "", "Type Name", AttributeType.STRING_UNEDITABLE);

    private final String key;
    private final String fallback;
    private final String label;
    private final AttributeType valueType;

    /**
     * getKey returns the key string used in the settings map, and getDefault returns the fallback.
     */
    RestrictionParam(final String keyIn, final String fallbackIn, final String labelIn, final AttributeType typeIn) {
        key = keyIn;
        fallback = fallbackIn;
        label = labelIn;
        valueType = typeIn;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return fallback;
    }

    public AttributeType getValueType() {
        return valueType;
    }

    public String getLabel() {
        return label;
    }
}

/*
 * Lists the settings of the Ring restriction: the shared name and type name, a ring index, and two
 * offsets that widen or narrow the ring. Each entry pairs a lookup key with a default string.
 */
package ring;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum RingConfigKey implements ConfigKey {
    RESTRICTION_NAME(RestrictionParam.RESTRICTION_NAME.getKey(), RestrictionParam.RESTRICTION_NAME.getDefault(),
            RestrictionParam.RESTRICTION_NAME.getLabel(), RestrictionParam.RESTRICTION_NAME.getValueType()),
    RESTRICTION_TYPE_NAME(RestrictionParam.RESTRICTION_TYPE_NAME.getKey(), RestrictionParam.RESTRICTION_TYPE_NAME.getDefault(),
            RestrictionParam.RESTRICTION_TYPE_NAME.getLabel(), RestrictionParam.RESTRICTION_TYPE_NAME.getValueType()),
    /**
     * RingRestriction multiplies the ring index by the ring width from GraphicsSettings to place
     * the ring's inner edge.
     */
    RING("biome_ring", "0", AttributeType.DOUBLE),
    /**
     * This value is subtracted from the inner edge, and the positive offset below is added to the
     * outer edge.
     */
    NEGATIVE_OFFSET("negative_offset", "0", AttributeType.DOUBLE),
    POSITIVE_OFFSET("positive_offset", "0", AttributeType.DOUBLE),
    ;

    private final String key;
    private final String defaultValue;

    RingConfigKey(String key, String defaultValue, AttributeType attributeType) {
        // Supplies the section name "Distance Config", the same text the distance keys use, to the
        // four-argument constructor.
        this(key, defaultValue, "Distance Config", attributeType);
    }

    RingConfigKey(String key, String defaultValue, String section, AttributeType attributeType) {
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

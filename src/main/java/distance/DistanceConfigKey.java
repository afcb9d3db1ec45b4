/*
 * Lists the settings a distance restriction reads: the shared restriction name and type name, plus
 * minimum and maximum chunk distances. Each entry carries a lookup key and a default string.
 * DistanceRestriction.load uses these keys to pull raw values out of its property map.
 */
package distance;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum DistanceConfigKey implements ConfigKey {
    RESTRICTION_NAME(RestrictionParam.RESTRICTION_NAME.getKey(), RestrictionParam.RESTRICTION_NAME.getDefault(),
            RestrictionParam.RESTRICTION_NAME.getLabel(), RestrictionParam.RESTRICTION_NAME.getValueType()),
    RESTRICTION_TYPE_NAME(RestrictionParam.RESTRICTION_TYPE_NAME.getKey(), RestrictionParam.RESTRICTION_TYPE_NAME.getDefault(),
            RestrictionParam.RESTRICTION_TYPE_NAME.getLabel(), RestrictionParam.RESTRICTION_TYPE_NAME.getValueType()),
    /**
     * The default of -1 leaves the bound switched off, because DistanceRestriction treats any
     * value at or below 0 as unset.
     */
    MIN_DISTANCE_IN_CHUNKS("min_distance", "-1", AttributeType.DOUBLE),
    MAX_DISTANCE_IN_CHUNKS("max_distance", "-1", AttributeType.DOUBLE),
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Supplies the fixed section "Distance Config" and hands everything on to the four-argument
     * constructor, which stores only the key and the default.
     */
    DistanceConfigKey(String key, String defaultValue, AttributeType attributeType) {
        this(key, defaultValue, "Distance Config", attributeType);
    }

    DistanceConfigKey(String key, String defaultValue, String section, AttributeType attributeType) {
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

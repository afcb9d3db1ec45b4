/*
 * Lists the config keys a limit restriction reads, each with its lookup string and default. The
 * name and type-name entries reuse RestrictionParam's key and default, so all restriction kinds
 * share them.
 */
package app.biome.restriction.limit;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum LimitSetting implements ConfigKey {
    RESTRICTION_NAME(RestrictionParam.RESTRICTION_NAME.getKey(),
                     RestrictionParam.RESTRICTION_NAME.getDefault(),
                     RestrictionParam.RESTRICTION_NAME.getLabel(),
                     RestrictionParam.RESTRICTION_NAME.getValueType()),
    RESTRICTION_TYPE_NAME(RestrictionParam.RESTRICTION_TYPE_NAME.getKey(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getDefault(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getLabel(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getValueType()),
    /**
     * LimitRestriction reads LIMITER straight from the map, so this empty default is not applied
     * there. MAX_PER_CHUNK goes through ConfigLookup with a default of "1".
     */
    LIMITER("thing_to_count", "", AttributeType.BIOME_DEFINITION_GUID),
    MAX_PER_CHUNK("max_per_chunk", "1", AttributeType.INTEGER),
    ;

    private final String key;
    private final String defaultValue;

    LimitSetting(String key, String defaultValue, AttributeType type) {
        this(key, defaultValue, "Limit Config", type);
    }

    /**
     * Only the key and default are kept; the label and attribute type are discarded.
     */
    LimitSetting(String key,
                 String defaultValue,
                 @SuppressWarnings("unused") String label,
                 AttributeType type) {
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

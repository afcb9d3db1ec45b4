/*
 * Lists the config keys a month restriction reads, each with its lookup string and default. The
 * name and type-name entries reuse RestrictionParam's key and default, so all restriction kinds
 * share them.
 */
package app.biome.restriction.month;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum MonthSetting implements ConfigKey {
    RESTRICTION_NAME(RestrictionParam.RESTRICTION_NAME.getKey(),
                     RestrictionParam.RESTRICTION_NAME.getDefault(),
                     RestrictionParam.RESTRICTION_NAME.getLabel(),
                     RestrictionParam.RESTRICTION_NAME.getValueType()),
    RESTRICTION_TYPE_NAME(RestrictionParam.RESTRICTION_TYPE_NAME.getKey(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getDefault(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getLabel(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getValueType()),
    /**
     * The value is a month number from 1 to 12, as compared in MonthRestriction; the default "0"
     * lies outside that range.
     */
    ONLY_THIS_MONTH("Allow if this is current month", "0", AttributeType.INTEGER),
    ;

    private final String key;
    private final String defaultValue;

    MonthSetting(String key, String defaultValue, AttributeType type) {
        this(key, defaultValue, "Chance Config", type);
    }

    /**
     * Only the key and default are kept. The label passed by the short constructor and the
     * attribute type are both discarded.
     */
    MonthSetting(String key,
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

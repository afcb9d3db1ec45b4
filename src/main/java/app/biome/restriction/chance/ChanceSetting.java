/*
 * Lists the config keys a chance restriction reads, each with its lookup string and default. The
 * name and type-name entries reuse the key and default of the shared RestrictionParam, so all
 * restriction kinds read them the same way.
 */
package app.biome.restriction.chance;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum ChanceSetting implements ConfigKey {
    RESTRICTION_NAME(RestrictionParam.RESTRICTION_NAME.getKey(),
                     RestrictionParam.RESTRICTION_NAME.getDefault(),
                     RestrictionParam.RESTRICTION_NAME.getLabel(),
                     RestrictionParam.RESTRICTION_NAME.getValueType()),
    RESTRICTION_TYPE_NAME(RestrictionParam.RESTRICTION_TYPE_NAME.getKey(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getDefault(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getLabel(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getValueType()),
    /**
     * The key string is what load looks up in the raw config map, so renaming it changes which
     * config entries are read.
     */
    CHANCE("Chance to be allowed", "1", AttributeType.PERCENT),
    ;

    private final String key;
    private final String defaultValue;

    ChanceSetting(String key, String defaultValue, AttributeType type) {
        this(key, defaultValue, "Chance Config", type);
    }

    /**
     * Only the key and default are kept; the label and attribute type are accepted and discarded.
     */
    ChanceSetting(String key,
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

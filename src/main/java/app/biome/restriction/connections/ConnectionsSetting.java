/*
 * Lists the config keys a connections restriction reads, pairing each lookup string with its
 * default. The name and type-name entries copy RestrictionParam's key and default, so every
 * restriction kind shares them.
 */
package app.biome.restriction.connections;

import app.biome.gen.restriction.param.RestrictionParam;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum ConnectionsSetting implements ConfigKey {
    RESTRICTION_NAME(RestrictionParam.RESTRICTION_NAME.getKey(),
                     RestrictionParam.RESTRICTION_NAME.getDefault(),
                     RestrictionParam.RESTRICTION_NAME.getLabel(),
                     RestrictionParam.RESTRICTION_NAME.getValueType()),
    RESTRICTION_TYPE_NAME(RestrictionParam.RESTRICTION_TYPE_NAME.getKey(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getDefault(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getLabel(),
                          RestrictionParam.RESTRICTION_TYPE_NAME.getValueType()),
    /**
     * A negative value turns that bound off in ConnectionsRestriction, so the "-1" defaults impose
     * no limit on either side.
     */
    MIN("Minimum Other Biome Connections", "-1", AttributeType.INTEGER),
    MAX("Maximum Other Biome Connections", "-1", AttributeType.INTEGER),
    ;

    private final String key;
    private final String defaultValue;

    ConnectionsSetting(String key, String defaultValue, AttributeType type) {
        this(key, defaultValue, "Connection Config", type);
    }

    /**
     * Only the key and default are stored. The label and attribute type are accepted and dropped,
     * so the short constructor's label has no effect.
     */
    ConnectionsSetting(String key,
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

/*
 * Declares the one configuration key naming which map design to stamp. As in the other option
 * enum, the constructor keeps only the key and default, dropping the category and attribute type.
 */
package app.generate.mapdesign;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum MapDesignOption implements ConfigKey {

    MAP_DESIGN_GUID("map_design", "", "Map Design", AttributeType.MAP_DESIGN_GUID);

    private final String key;
    private final String defaultValue;

    MapDesignOption(final String key, final String defaultValue, final String _cat, final AttributeType type) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }
}

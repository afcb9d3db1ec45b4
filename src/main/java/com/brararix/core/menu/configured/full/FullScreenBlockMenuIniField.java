/*
 * Lists the five config keys of a full-screen block menu: name, engine mode, visibility, click
 * event and z order. There are no bounds or graphic keys. getKey supplies the lookup string and
 * getDefault supplies the fallback text.
 */
package com.brararix.core.menu.configured.full;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum FullScreenBlockMenuIniField implements ConfigKey {

    DEFINITION_NAME(                "def_name",                         "",                 "config",           AttributeType.STRING),
    ENGINE_MODE(                    "game_play_mode",                   "game_play",        "config",           AttributeType.ENGINE_MODE),
    IS_ALWAYS_VISIBLE(              "is_always_visible",                "true",             "config",           AttributeType.BOOLEAN),
    EVENT_ON_CLICK(                 "event_on_click",                   "",                 "config",           AttributeType.EVENT_GUID),
    Z_ORDER(                        "z_order",                          "0",                "Z Order",          AttributeType.INTEGER),
    /**
     * The trailing comma after the last constant is legal in Java, and the lone semicolon closes
     * the list.
     */
    ;

    final private String key;
    final private String defaultValue;

    FullScreenBlockMenuIniField(String iniFileKey, String fallbackValue, String description, AttributeType attributeType) {
        this.key = iniFileKey;
        this.defaultValue = fallbackValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return this.defaultValue;
    }

    @Override
    public String toString() {
        return this.key;
    }
}

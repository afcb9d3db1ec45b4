/*
 * Lists the config keys a fixed-graphic menu reads. Each entry gives its key string, a default
 * value, a grouping label and an attribute type. getKey is what FixedGraphicMenuDefinition.load
 * uses to look up raw values in its data map, and getDefault exposes the fallback text. toString
 * returns the key, so an entry prints as the exact string expected in the config.
 */
package com.brararix.core.menu.configured.fixed;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum FixedGraphicMenuIniField implements ConfigKey {

    /**
     * Columns are: config key, default value, grouping label, attribute type.
     */
    DEFINITION_NAME(                "def_name",                         "",                 "config",           AttributeType.STRING),
    ENGINE_MODE(                    "game_play_mode",                   "game_play",        "config",           AttributeType.ENGINE_MODE),
    IS_ALWAYS_VISIBLE(              "is_always_visible",                "true",             "config",           AttributeType.BOOLEAN),
    EVENT_ON_CLICK(                 "event_on_click",                   "",                 "config",           AttributeType.EVENT_GUID),
    /**
     * Bounds default to -1 for each minimum and 1 for each maximum.
     */
    PORTRAIT_MIN_X(                 "portrait_min_x",                   "-1",               "Portrait Min",     AttributeType.FLOAT),
    PORTRAIT_MAX_X(                 "portrait_max_x",                   "1",                "Portrait Max",     AttributeType.FLOAT),
    PORTRAIT_MIN_Y(                 "portrait_min_y",                   "-1",               "Portrait Min",     AttributeType.FLOAT),
    PORTRAIT_MAX_Y(                 "portrait_max_y",                   "1",                "Portrait Max",     AttributeType.FLOAT),
    LANDSCAPE_MIN_X(                "landscape_min_x",                  "-1",               "Landscape Min",    AttributeType.FLOAT),
    LANDSCAPE_MAX_X(                "landscape_max_x",                  "1",                "Landscape Max",    AttributeType.FLOAT),
    LANDSCAPE_MIN_Y(                "landscape_min_y",                  "-1",               "Landscape Min",    AttributeType.FLOAT),
    LANDSCAPE_MAX_Y(                "landscape_max_y",                  "1",                "Landscape Max",    AttributeType.FLOAT),
    /**
     * The portrait and landscape lock keys follow different naming patterns, so each must be
     * matched exactly as written here in the config source.
     */
    PORTRAIT_LOCK_X(                "portrait_maintain_aspect_keep_x",  "false",            "Portrait Aspect",  AttributeType.BOOLEAN),
    PORTRAIT_LOCK_Y(                "portrait_maintain_aspect_keep_y",  "false",            "Portrait Aspect",  AttributeType.BOOLEAN),
    LANDSCAPE_LOCK_X(               "landscape_maintain_x_aspect",      "false",            "Landscape Aspect", AttributeType.BOOLEAN),
    LANDSCAPE_LOCK_Y(               "landscape_maintain_y_aspect",      "false",            "Landscape Aspect", AttributeType.BOOLEAN),
    /**
     * The z order default "0" is stored as text like every other default.
     */
    Z_ORDER(                        "z_order",                          "0",                "Z Order",          AttributeType.INTEGER),
    /**
     * The foreground and background defaults are stored as label text.
     */
    FOREGROUND(                     "foreground_graphic",               "Gray Background",  "graphic",          AttributeType.MENU_GRAPHIC),
    BACKGROUND(                     "background_graphic",               "Gray Background",  "graphic",          AttributeType.MENU_GRAPHIC);
    ;

    /**
     * key is the string used to look up the raw value in the loaded data map.
     */
    final private String key;
    /**
     * defaultValue is returned by getDefault as the textual fallback.
     */
    final private String defaultValue;

    FixedGraphicMenuIniField(String iniFileKey, String fallbackValue, String description, AttributeType attributeType) {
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

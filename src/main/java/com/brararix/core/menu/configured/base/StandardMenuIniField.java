/*
 * Lists the property keys that MenuDefinitionBase.load reads, each paired with the default text
 * that load passes as the parse fallback. Category and attribute type go to the constructor only
 * and are not stored, so each constant exposes just its key and its default. The bound defaults of
 * -1 and 1 give the full range that isUnbounded tests for.
 */
package com.brararix.core.menu.configured.base;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum StandardMenuIniField implements ConfigKey
{
    ASPECT_LOCK_USE_MIN("maintain_aspect_use_min", "false", "Aspect Ratio", AttributeType.BOOLEAN),
    ASPECT_LOCK_USE_MAX("maintain_aspect_use_max", "false", "Aspect Ratio", AttributeType.BOOLEAN),

    DEFINITION_NAME("def_name", "", "config", AttributeType.STRING),
    DEFINITION_GUID("def_guid", "", "config", AttributeType.STRING),
    DEFINITION_TYPE_NAME("def_type_name", "", "config", AttributeType.STRING),
    /**
     * load reads this label through GameState.fromLabel and substitutes GAME_PLAY when that
     * returns null.
     */
    ENGINE_MODE("game_play_mode",
                "game_play", "config", AttributeType.ENGINE_MODE),
    IS_ALWAYS_VISIBLE("is_always_visible", "true",
                      "config", AttributeType.BOOLEAN),
    EVENT_ON_CLICK("event_on_click",
                   "", 
                   "config", AttributeType.EVENT_GUID),

    PORTRAIT_MIN_X("portrait_min_x","-1", "Portrait Min", AttributeType.FLOAT),
    PORTRAIT_MAX_X("portrait_max_x", "1", "Portrait Max", AttributeType.FLOAT),
    PORTRAIT_MIN_Y("portrait_min_y", "-1", "Portrait Min", AttributeType.FLOAT),
    PORTRAIT_MAX_Y("portrait_max_y", "1", "Portrait Max", AttributeType.FLOAT),

    PORTRAIT_MAINTAIN_ASPECT_X("portrait_maintain_aspect_keep_x", "false", "Portrait Aspect", AttributeType.BOOLEAN),
    PORTRAIT_MAINTAIN_ASPECT_Y("portrait_maintain_aspect_keep_y", "false", "Portrait Aspect", AttributeType.BOOLEAN),

    LANDSCAPE_MIN_X("landscape_min_x", "-1", "Landscape Min", AttributeType.FLOAT),
    LANDSCAPE_MAX_X("landscape_max_x", "1", "Landscape Max", AttributeType.FLOAT),
    LANDSCAPE_MIN_Y("landscape_min_y", "-1", "Landscape Min", AttributeType.FLOAT),
    LANDSCAPE_MAX_Y("landscape_max_y", "1", "Landscape Max", AttributeType.FLOAT),

    LANDSCAPE_MAINTAIN_ASPECT_X("landscape_maintain_x_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),
    LANDSCAPE_MAINTAIN_ASPECT_Y("landscape_maintain_y_aspect", "false", "Landscape Aspect", AttributeType.BOOLEAN),

    /**
     * Z_ORDER_COMPARATOR sorts descending, so a larger number here is ordered first.
     */
    Z_ORDER("z_order", "0", "Z Order", AttributeType.INTEGER),

    FONT("font", "every_where_else", "Font", AttributeType.FONT_STANDARD),
    ;

    private final String key;
    private final String defaultValue;

    StandardMenuIniField(final String key, final String defaultForType, final String category, final AttributeType attributeType)
    {
        this.key = key;
        this.defaultValue = defaultForType;
    }
    
    @Override
    public String getKey()
    {
        return this.key;
    }

    @Override
    public String getDefault()
    {
        return this.defaultValue;
    }

    /**
     * Returns the key rather than the constant name, so concatenation and logging show the ini
     * key.
     */
    @Override
    public String toString()
    {
        return this.key;
    }
}

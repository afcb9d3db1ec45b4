/*
 * Enum of configuration keys for the popup menu effect. It covers font size, window size,
 * background graphics, button and message text, yes/no event GUIDs and two behavior flags. Each
 * constant exposes its ini key and default text through ConfigKey.
 */
package com.brararix.core.effect.menu;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MenuPopupEffectIniField implements ConfigKey
{
    /**
     * Shares the standard effect-name key and default.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * The text "10" is parsed by MenuPopupEffect whenever the configured size is not positive.
     */
    FONT_SIZE("font_size", "10", "config", AttributeType.FLOAT),

    /**
     * The size defaults of "1" are also the replacement MenuPopupEffect uses for a non-positive
     * width or height.
     */
    WINDOW_WIDTH_GL("window_width_GL", "1", "config", AttributeType.FLOAT),
    WINDOW_HEIGHT_GL("window_height_gl", "1", "config", AttributeType.FLOAT),

    WINDOW_BG("window_bg", "Popup Menu Bg", "config", AttributeType.MENU_GRAPHIC),
    BUTTON_BG("button_bg", "Popup Menu Button Bg", "config", AttributeType.MENU_GRAPHIC),

    /**
     * The button and message keys are grouped in the "text" section; the message allows multiple
     * lines.
     */
    YES_OPTION_TEXT("yes_option_text", "Yes", "text", AttributeType.STRING_CLEAN),
    NO_OPTION_TEXT("no_option_text", "No", "text", AttributeType.STRING_CLEAN),

    WINDOW_MESSAGE("window_message", "Window text", "text", AttributeType.STRING_CLEAN_MULTI_LINE),

    /**
     * Empty by default, meaning no event is configured for either button.
     */
    YES_EVENT_GUID("yes_event", "", "event", AttributeType.EVENT_GUID),
    NO_EVENT_GUID("no_event", "", "event", AttributeType.EVENT_GUID),

    /**
     * Both flags default to off, so by default outside clicks do not close the window and it is
     * not restored.
     */
    IS_CLICK_OUTSIDE_CLOSES("is_click_outside_closes", "false", "config", AttributeType.BOOLEAN),
    IS_RESTORE_IF_GAME_EXITED("is_restore_if_game_exited", "false", "config", AttributeType.BOOLEAN),
    ;


    private final String key;
    private final String defaultValue;

    MenuPopupEffectIniField(StandardTileEffectIniField standardTileEffectIniField)
    {
        this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
    }

    MenuPopupEffectIniField(String key, String defaultValue, String section, AttributeType type)
    {
        this.key = key;
        this.defaultValue = defaultValue;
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
}

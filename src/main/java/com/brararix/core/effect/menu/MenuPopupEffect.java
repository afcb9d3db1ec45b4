/*
 * Shows a yes/no popup dialog from configured text, size, graphics and event GUIDs, as an effect
 * without a tile. loadParams parses every setting, replaces non-positive sizes with the parsed
 * field defaults, and overwrites the constructor's starting values. applyNoTile refuses to show
 * the window when both button texts are empty or the size is not positive. Otherwise it builds a
 * PopupDialog and shows it. When restore is enabled, the effect's GUID is first recorded in the
 * session's effect state and also handed to the dialog.
 */
package com.brararix.core.effect.menu;

import app.game.session.GameSession2;
import app.hud.config.MenuGraphic;
import app.ui.menu.PopupDialog;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class MenuPopupEffect extends TileEffectBase<MenuPopupEffectIniField> implements NoTileEffectDefinition<MenuPopupEffectIniField>
{
    /**
     * These values are set first by the constructor and then replaced in loadParams.
     */
    private float fontSize;

    private float windowWidthGl;
    private float windowHeightGl;

    private String yesOptionText;
    private String noOptionText;

    private String windowMessage;

    private String yesEventGuid;
    private String noEventGuid;

    /**
     * This is stored in the sense of the ini key and passed to the dialog negated.
     */
    private boolean clickOutsideCloses;
    private boolean restoreIfGameExited;

    private MenuGraphic windowBackground;
    private MenuGraphic buttonBackground;

    public MenuPopupEffect()
    {
        super(MenuPopupEffect.class.getSimpleName(), "01de2024-0d0c-40a6-8bee-31793f9dcb60", EffectPerformType.NO_TILE);

        // These are starting values only; loadParams assigns every one of them again.
        this.fontSize = 10;

        this.windowWidthGl = 1.0f;
        this.windowHeightGl = 1.0f;

        this.yesOptionText = "Yes";
        this.noOptionText = "No";

        this.windowMessage = "Window text";

        this.windowBackground = MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND;
        this.buttonBackground = MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND;
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        MenuPopupEffectIniField ifv = MenuPopupEffectIniField.FONT_SIZE;
        this.fontSize = ParseUtil.parseFloatWithFallback(params.get(ifv.getKey()), ifv.getDefault());

        // Checks for a non-positive size. The parsed fallback is assigned back to fontSize.
        if (this.fontSize <= 0)
        {
            // For example, font_size "-3" parses to -3, so the field default "10" is parsed
            // instead, giving 10. The literal 10 is used only if the default text itself fails to
            // parse.
            this.fontSize = ParseUtil.parseFloatOrDefault(ifv.getDefault(), 10);
        }

        ifv = MenuPopupEffectIniField.WINDOW_WIDTH_GL;
        this.windowWidthGl = ParseUtil.parseFloatWithFallback(params.get(ifv.getKey()), ifv.getDefault());

        // The same pattern as fontSize. applyNoTile still checks the bounds and refuses to show
        // the window if they are not positive.
        if (this.windowWidthGl <= 0)
        {
            // For example, window_width_GL "0" is replaced by the parsed default "1", giving a
            // width of 1.0.
            this.windowWidthGl = ParseUtil.parseFloatOrDefault(ifv.getDefault(), 1);
        }

        ifv = MenuPopupEffectIniField.WINDOW_HEIGHT_GL;
        this.windowHeightGl = ParseUtil.parseFloatWithFallback(params.get(ifv.getKey()), ifv.getDefault());

        if (this.windowHeightGl <= 0)
        {
            this.windowHeightGl = ParseUtil.parseFloatOrDefault(ifv.getDefault(), 1);
        }

        ifv = MenuPopupEffectIniField.IS_CLICK_OUTSIDE_CLOSES;
        this.clickOutsideCloses = ParseUtil.parseBooleanWithFallback(params.get(ifv.getKey()), ifv.getDefault());

        ifv = MenuPopupEffectIniField.IS_RESTORE_IF_GAME_EXITED;
        this.restoreIfGameExited = ParseUtil.parseBooleanWithFallback(params.get(ifv.getKey()), ifv.getDefault());

        // The text fields are read raw with no fallback, so a missing key sets them to null and
        // replaces the constructor's "Yes", "No" and "Window text".
        this.yesOptionText = params.get(MenuPopupEffectIniField.YES_OPTION_TEXT.getKey());
        this.noOptionText = params.get(MenuPopupEffectIniField.NO_OPTION_TEXT.getKey());

        // These may be null when not configured; they are passed to the dialog unchanged.
        this.yesEventGuid = params.get(MenuPopupEffectIniField.YES_EVENT_GUID.getKey());
        this.noEventGuid = params.get(MenuPopupEffectIniField.NO_EVENT_GUID.getKey());

        this.windowMessage = params.get(MenuPopupEffectIniField.WINDOW_MESSAGE.getKey());

        // A missing or unparseable id becomes -1 before it is resolved through MenuGraphic.fromId.
        int id = ParseUtil.parseIntOrDefault(params.get(MenuPopupEffectIniField.BUTTON_BG.getKey()), -1);

        this.buttonBackground = MenuGraphic.fromId(id);

        id = ParseUtil.parseIntOrDefault(params.get(MenuPopupEffectIniField.WINDOW_BG.getKey()), -1);

        this.windowBackground = MenuGraphic.fromId(id);
    }

    @Override
    public TileEffectDefinition<MenuPopupEffectIniField> copy()
    {
        // Returns a new instance with constructor defaults; it must be configured through
        // loadParams before use.
        return new MenuPopupEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        // The window is shown if at least one button has non-empty text, so a popup with a single
        // button is allowed.
        if ((this.yesOptionText == null || this.yesOptionText.isEmpty()) &&
            (this.noOptionText == null || this.noOptionText.isEmpty()))
        {
            Log2.errorWith("*** No button text defined for " + this.getName() + ". Not showing window", this);
            return;
        }

        float halfWidthGl = this.windowWidthGl / 2;
        float halfHeightGl = this.windowHeightGl / 2;

        // Halving keeps the sign, so this rejects any width or height that is zero or negative.
        if (halfWidthGl <= 0 || halfHeightGl <= 0)
        {
            Log2.errorWith("*** Bad bounds for menu " + this.getName() + ". Not showing window", this);
            return;
        }

        String restoreGuid = null;

        // When restore is enabled, the effect's GUID is both recorded in the session's effect
        // state and passed to the dialog; otherwise the dialog receives null.
        if (this.restoreIfGameExited)
        {
            session.getEffectState().setMenuPopupGuid(this.getGuid());
            restoreGuid = this.getGuid();
        }

        // Both button texts, the message, the event GUIDs and both graphics are forwarded, and the
        // click-outside flag is inverted. The two null arguments are passed as given.
        PopupDialog popup = new PopupDialog(session.getChatState(), session.getGlobalStore(), this.windowWidthGl, this.windowHeightGl, this.fontSize, this.yesOptionText, this.noOptionText, null, null, this.windowMessage,
                                            this.yesEventGuid, this.noEventGuid, this.windowBackground, this.buttonBackground, !this.clickOutsideCloses, restoreGuid);

        popup.setShown(session, true);
    }


}

/*
 * A switch widget that expands or collapses the session's ability menu and swaps its own graphic
 * to match: SHOW while the menu is collapsed, HIDE while it is expanded. syncState realigns both
 * after the menu changes elsewhere.
 */
package app.ui.menu.ability;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.ui.menu.SwitchableWidget;

public class AbilityToggleButton extends SwitchableWidget {
    /**
     * True while the SHOW graphic is up, meaning the next activation expands the menu.
     */
    private boolean showing = true;

    public AbilityToggleButton(Rect bounds) {
        super(bounds, null);
        super.setWidget(MenuGraphic.TOGGLE_ABILITY_POPUP_SHOW);
    }

    @Override
    protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
        // Decides from this flag, not from the menu's isExpanded, so it relies on syncState to
        // stay in step.
        boolean wasShowing = this.showing;
        AbilityMenu gameState = session.getChatState().getActionButtons();
        MenuGraphic graphic;

        if (wasShowing) {
            gameState.setExpanded(true);
            graphic = MenuGraphic.TOGGLE_ABILITY_POPUP_HIDE;
        } else {
            gameState.setExpanded(false);
            graphic = MenuGraphic.TOGGLE_ABILITY_POPUP_SHOW;
        }

        super.setWidget(graphic);
        showing = !wasShowing;

    }

    public void syncState(GameSession2<?> session) {
        if (session.getChatState().getActionButtons().isExpanded()) {
            super.setWidget(MenuGraphic.TOGGLE_ABILITY_POPUP_HIDE);
            this.showing = false;
        } else {
            super.setWidget(MenuGraphic.TOGGLE_ABILITY_POPUP_SHOW);
            this.showing = true;
        }
    }

}

/*
 * Builds a popup in a fixed rectangle from (-0.5, -0.9) to (0.5, 0.9), split into four rows: SFX
 * and music toggles side by side, return to game, brightness, and exit to menu, each on its own
 * bordered background. Everything is created once. setOpen is the single switch that sets the
 * host's loaded flag, shows or hides each piece, and registers or removes the clickable ones with
 * the host. Opening also refreshes the controls from stored settings and hides the inventory
 * panel, and a click-away widget closes the menu.
 */
package app.ui.menu.options;

import app.audio.player.AmbientSoundController;
import app.state.CameraController;
import app.state.MenuManager;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.MenuBorder;

public class OptionsMenu {
    /**
     * Starts closed; nothing is registered with the host until setOpen(true).
     */
    private boolean expanded = false;

    private final MenuManager host;
    private final AmbientSoundController settings;

    private final MenuBorder menuButton;
    private final MenuBorder exitButton;
    private final MenuBorder optionLeft;
    private final MenuBorder optionRight;

    private final MenuBorder optionFar;

    private final ReturnToGameButton returnButton;
    private final ExitToMenuButton exitMenuButton;
    private final SfxToggle sfxToggle;
    private final MusicToggle musicToggle;
    private final BrightnessSlider brightnessSlider;
    private final ClickAwayWidget escapeHandler;

    public OptionsMenu(
            AmbientSoundController settings,
            MenuManager menuHandler,
            CameraController<?> cameraController) {

        this.host = menuHandler;
        this.settings = settings;

        // 1.0 wide and 1.8 tall. sliceY(i, 4) gives row i of four, each 0.45 tall, and the top row
        // is halved in x, so each toggle cell is 0.5 by 0.45 before the 0.98 by 0.95 shrink, about
        // 0.49 by 0.43.
        Rect big = Rect.of(-0.5f, -0.9f, 0.5f, 0.9f);
        Rect row1 = big.sliceY(0, 4); // sfx / music
        Rect left = row1.sliceX(0, 2).scaleAboutCenter(0.98f, 0.95f);
        Rect right = row1.sliceX(1, 2).scaleAboutCenter(0.98f, 0.95f);
        Rect row2 = big.sliceY(1, 4).scaleAboutCenter(0.99f, 0.95f); // return to game
        Rect row3 = big.sliceY(2, 4).scaleAboutCenter(0.99f, 0.95f); // brightness
        Rect row4 = big.sliceY(3, 4).scaleAboutCenter(0.99f, 0.95f); // exit to menu


        MenuGraphic background = MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND;
        BorderStyle style = BorderStyle.POPUP_BUTTON;
        // Each border reuses the exact rect of the widget made for it below, so border and widget
        // line up.
        this.menuButton = new MenuBorder(menuHandler, cameraController, row2, background, style);
        this.exitButton = new MenuBorder(menuHandler, cameraController, row4, background, style);
        this.optionLeft = new MenuBorder(menuHandler, cameraController, left, background, style);
        this.optionRight = new MenuBorder(menuHandler, cameraController, right, background, style);
        this.optionFar = new MenuBorder(menuHandler, cameraController, row3, background, style);

        this.returnButton = new ReturnToGameButton(cameraController, row2);
        this.exitMenuButton = new ExitToMenuButton(cameraController, row4);
        this.sfxToggle = new SfxToggle(menuHandler, cameraController, left);
        this.musicToggle = new MusicToggle(menuHandler, cameraController, right);
        this.brightnessSlider = new BrightnessSlider(menuHandler, cameraController, row3);
        this.escapeHandler = new ClickAwayWidget() {
            @Override
            protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
                setOpen(session, false);
            }
        };
    }

    public boolean isOpen() {
        return this.expanded;
    }


    public void setOpen(GameSession2<?> session, boolean state) {

        // Repeat calls return here, so addMenuFirst never runs twice for the same widget and
        // removeMenu never runs for one not added.
        if (this.expanded == state) { return; }

        this.expanded = state;
        this.host.setLoaded(state);
        this.escapeHandler.setVisible2(state);
        this.exitMenuButton.setVisible2(state);
        this.returnButton.setVisible2(state);

        if (state) {

            // Controls are re-read from the settings controller and account state on every open,
            // so values changed while closed are shown.
            this.musicToggle.syncWithSettings(this.settings);
            this.sfxToggle.syncWithSettings(this.settings);
            this.brightnessSlider.setValue(session, session.getAccountState().getBrightnessFraction(), false);

            // The inventory panel is hidden on open; closing does not show it again.
            session.getChatState().getInventoryPanel().setVisible(false);
            this.host.addMenuFirst(escapeHandler);

            this.exitButton.setVisible(true);
            this.menuButton.setVisible(true);
            this.optionFar.setVisible(true);
            this.optionRight.setVisible(true);
            this.optionLeft.setVisible(true);
            this.host.addMenuFirst(exitMenuButton);
            this.host.addMenuFirst(returnButton);
            // The toggles and slider are switched with setShown rather than added to the host
            // here, while the borders use setVisible.
            this.brightnessSlider.setShown(true);
            this.musicToggle.setShown(true);
            this.sfxToggle.setShown(true);

        } else {
            // Closing undoes the open branch in reverse order, removing the escape handler last.
            this.sfxToggle.setShown(false);
            this.musicToggle.setShown(false);
            this.brightnessSlider.setShown(false);
            this.host.removeMenu(returnButton);
            this.host.removeMenu(exitMenuButton);

            this.optionLeft.setVisible(false);
            this.optionRight.setVisible(false);
            this.optionFar.setVisible(false);
            this.menuButton.setVisible(false);
            this.exitButton.setVisible(false);
            this.host.removeMenu(escapeHandler);

        }
    }
}

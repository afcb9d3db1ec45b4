/*
 * A slider labelled Brightness whose changes go straight into the account state's brightness
 * fraction, the same value OptionsMenu reads back to position the slider each time it opens.
 */
package app.ui.menu.options;

import app.state.CameraController;
import app.state.MenuManager;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.ui.menu.ScrollBar;

public class BrightnessSlider extends ScrollBar  {
    public BrightnessSlider(MenuManager handler, CameraController<?> cameraController, Rect bounds) {
        super(
                handler,
                cameraController,
                bounds,
                "Brightness",
                18,
                null,
                MenuGraphic.GENERIC_SLIDER_LINE,
                MenuGraphic.GENERIC_SLIDER_KNOB
        );
    }

    @Override
    public void onValueChanged(GameSession2<?> session, float brightness) {
        // Passes the value on unchanged; no clamping happens here.
        session.getAccountState().setBrightnessFraction(brightness);
    }
}

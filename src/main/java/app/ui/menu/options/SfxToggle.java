/*
 * A checkbox labelled SFX: toggling it sets the enabled flag on the session's platform info, and
 * syncWithSettings copies an ambient sound controller's isEnabled value into the checkbox.
 */
package app.ui.menu.options;

import app.audio.player.AmbientSoundController;
import app.state.CameraController;
import app.state.MenuManager;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.text.font.TextRegion;
import app.ui.menu.ToggleButton;

public class SfxToggle extends ToggleButton {
    public SfxToggle(MenuManager handler, CameraController<?> cameraController, Rect bounds) {
        super(
                handler,
                cameraController,
                bounds,
                "SFX",
                handler.getFont(TextRegion.MENU),
                18,
                null,
                MenuGraphic.GENERIC_CHECKBOX_CHECKED,
                MenuGraphic.GENERIC_CHECKBOX_UNCHECKED
        );
    }

    @Override
    public void onToggle(GameSession2<?> session, boolean value) {
        session.getPlatformInfo().setEnabled(value);
    }

    public void syncWithSettings(AmbientSoundController settings) {
        // OptionsMenu calls this every time it opens, with the controller it was given; the
        // session argument here is null.
        super.setState(null, settings.isEnabled(), false);
    }
}

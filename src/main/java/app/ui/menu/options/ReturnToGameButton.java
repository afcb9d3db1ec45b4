/*
 * A text button that only closes the session's overlay HUD; unlike ExitToMenuButton it leaves the
 * world, session and mode as they are.
 */
package app.ui.menu.options;

import app.state.CameraController;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.layout.HudLayout;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.ui.menu.StyledLabel;

public class ReturnToGameButton extends StyledLabel {


    public ReturnToGameButton(CameraController<?> cameraController, Rect screenRect) {
        super("Return to Game", TextRegion.MENU, HudLayout.getButtonSize(), screenRect, null);
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource textureSource) {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
        // Same first step as ExitToMenuButton, with nothing after it.
        session.getChatState().getOverlayHud().setOpen(session, false);
    }

    @Override
    public boolean isEnabled() {
        // Always reports enabled, whatever the game state.
        return true;
    }


}

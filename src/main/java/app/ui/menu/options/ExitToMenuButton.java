/*
 * A text button that tears down the running game: it closes the overlay HUD, clears the world,
 * shuts the session down and switches to the out-of-game menu mode.
 */
package app.ui.menu.options;

import app.state.CameraController;
import app.state.TurnState;
import app.engine.GameState;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.layout.HudLayout;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.ui.menu.StyledLabel;

public class ExitToMenuButton extends StyledLabel {


    public ExitToMenuButton(CameraController<?> cameraController, Rect screenRect) {
        super("Exit to Menu", TextRegion.MENU, HudLayout.getButtonSize(),  screenRect, null);
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource textureSource) {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> session, float screenX, float screenY) {

        // The overlay is closed first, while the session is still running, and the mode change
        // comes last, after the world is cleared and the session shut down.
        session.getChatState().getOverlayHud().setOpen(session, false);
        session.getWorldState().clear();
        session.shutdown();
        session.getModeState().changeMode(session, GameState.OUTSIDE_GAME_MENU);

    }

    @Override
    public boolean isEnabled() {
        // Always reports enabled, whatever the game state.
        return true;
    }

}

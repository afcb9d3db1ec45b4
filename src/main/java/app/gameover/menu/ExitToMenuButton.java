/*
 * A red "Exit to Menu" label for the game-over screen that is always enabled. Activating it hides
 * the game-over menu, clears the world state, shuts the session down and then switches the mode to
 * the outside-game menu, in that order.
 */
package app.gameover.menu;

import app.engine.GameState;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.render.lighting.Palette;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.ui.menu.StyledLabel;

public class ExitToMenuButton extends StyledLabel {

    public ExitToMenuButton(Rect region, float pt) {
        super("Exit to Menu", Palette.red(), HorizontalAlignment.CENTER,
                VerticalAlignment.CENTER, TextRegion.BUTTONS, pt, region, null);
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource source) {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> game, float x, float y) {
        // The menu is hidden first, so its setVisible(false) pulls every game-over widget out of
        // the menu manager while the session still exists.
        game.getChatState().getGameOverMenu().setVisible(false);
        game.getWorldState().clear();
        game.shutdown();
        game.getModeState().changeMode(game, GameState.OUTSIDE_GAME_MENU);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}

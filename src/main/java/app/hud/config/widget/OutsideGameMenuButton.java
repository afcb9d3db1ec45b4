/*
 * Provides a click-away widget whose activation switches the session's mode to the outside-game
 * menu state.
 */
package app.hud.config.widget;

import app.engine.GameState;
import app.game.session.GameSession2;
import app.ui.menu.ClickAwayWidget;

public class OutsideGameMenuButton extends ClickAwayWidget {
  @Override
  protected void onActivate(GameSession2<?> gameSession2, float x, float y) {
    gameSession2.getModeState().changeMode(gameSession2, GameState.OUTSIDE_GAME_MENU);
  }
}

package app.ui.menu;

import app.npc.active.PlayerUpdater;
import app.state.CameraController;
import app.state.PlayerSave;
import app.state.TurnState;

/**
 * A HUD element that lays itself out again from the player's current state, for example when
 * MenuManager refreshes the HUD.
 */
public interface Renderer {

    void render(CameraController<?> camera, PlayerSave playerSave, PlayerUpdater playerUpdater, TurnState turnState);
}

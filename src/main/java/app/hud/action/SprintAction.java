/*
 * HUD button for the SPRINT move mode; its display and activation come entirely from ActionBase.
 */
package app.hud.action;

import app.npc.mode.MoveMode;
import app.geometry.Rect;
import app.state.AbilityManager;

public class SprintAction extends ActionBase {

    public SprintAction(final AbilityManager ability, final Rect bounds) {
        super(ability, MoveMode.SPRINT, bounds);
    }
}

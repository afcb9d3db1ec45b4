/*
 * HUD button for the SEARCH move mode; its display and activation come entirely from ActionBase.
 */
package app.hud.action;

import app.npc.mode.MoveMode;
import app.geometry.Rect;
import app.state.AbilityManager;

public class SearchAction extends ActionBase {

    public SearchAction(final AbilityManager ability, final Rect bounds) {
        super(ability, MoveMode.SEARCH, bounds);
    }
}

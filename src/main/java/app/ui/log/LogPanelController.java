/*
 * Opens and closes the log view, made of a scrollable LogList that fills the edit area and a back
 * button placed from the edit and display areas. setVisible toggles both. It refreshes the list's
 * rows before showing it, adds the back button to the menu stage while visible and removes it when
 * hidden.
 */
package app.ui.log;

import app.animation.model.AnimationLibrary;
import app.character.action.CombatCalculator;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.layout.HudLayout;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.LogState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.ui.menu.IconButton;
import app.ui.menu.Visibility;

public class LogPanelController implements Visibility
{
    private final IconButton closeButton;
    private final LogList logList;

    private boolean visible;

    private final MenuManager stage;

    /**
     * edit  is the area the log list fills
     *
     * display is used together with edit to place the back button
     * */
    public LogPanelController(MenuManager d, CameraController<?> g, PlayerSave p, LogState i, ItemDiscovery b, AnimationLibrary c, CombatCalculator k, Rect edit, Rect display)
    {
        stage = d;

        Rect mapHomeRect = HudLayout.getLabelRect(g.getAspectRatio(), edit, display);
        closeButton      = new IconButton(mapHomeRect, MenuGraphic.BACK_BUTTON, MenuGraphic.BACK_BUTTON_BG)
        {
            @Override
            protected void onActivate(GameSession2<?> global, float mX, float mY)
            {
                d.getInventoryPanel().setVisible(false);
            }
        };

        edit = edit.scaleAboutCenter(1.0f,1.0f);

        /*
         * Number of rows that fit at the log font's line height
         * */

        FontMetrics textures = d.getFont(TextRegion.LOG);
        // The row count is the area height divided by the log font's line height at size 10,
        // truncated. For example, a height of 0.52 over a line height of 0.05 gives 10.4, so 10
        // rows.
        int rows =  (int)(edit.getHeight() / textures.measureLineHeight(10f));


        logList = new LogList(d, g, i, rows, edit, 8f, true);

    }

    @Override
    public boolean isVisible()
    {
        return visible;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // A repeated call with the same state returns early, so the back button is not added to
        // the stage twice.
        if(this.visible == visible)
            return;

        this.visible = visible;
        if(visible)
            logList.refreshRows();

        logList.setVisible(visible);

        if(visible)
        {
            closeButton.setVisible2(true);
            stage.addMenuFirst(closeButton);
        }
        else
        {
            stage.removeMenu(closeButton);
        }
    }
}

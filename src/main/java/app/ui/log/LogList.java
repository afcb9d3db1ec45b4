package app.ui.log;

import app.geometry.Rect;
import app.state.CameraController;
import app.state.LogState;
import app.state.MenuManager;
import ui.inventory.scroll.ScrollPanel;

/**
 * Scrollable implementation for the log panel
 * */
public class LogList extends ScrollPanel
{
    private final LogState log;

    public LogList(MenuManager s, CameraController<?> g, LogState i, int maxRows, Rect r, float textHeight, boolean vis)
    {
        super(s, g, r, maxRows, textHeight, vis);
        log = i;
    }

    @Override
    protected int getItemCount()
    {
        // A negative line count is treated as an empty log.
        return Math.max(0,log.getLineCount());
    }

    @Override
    public String getRowText(int row)
    {
        return log.getLine(row);
    }

    /**
     * Scrolls to the last lines of the log, then sets the visibility.
     *
     * @param v  visibility of the panel
     */
    @Override
    public void setVisible(boolean v)
    {
        // The offset puts the newest lines at the bottom, e.g. 50 lines and 10 rows give offset
        // 40, showing lines 40 to 49. With fewer lines than rows the offset is negative.
        setScrollOffset(getItemCount() - getVisibleRowCount());
        refreshRows();

        super.setVisible(v);
    }
}

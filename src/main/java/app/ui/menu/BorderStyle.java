/*
 * Holds eight MenuGraphic pieces that together frame a rectangle, four corners and four edges, and
 * exposes them through getters so border builders can pick the graphic for each piece. Instances
 * are immutable once built, and the shared constants are single objects that many aliases point
 * at.
 */
package app.ui.menu;

import app.hud.config.MenuGraphic;

public class BorderStyle {
    /**
     * Built from the MENU_BORDER_* graphics; the argument order must match the constructor:
     * corners clockwise from top left, then edges clockwise from top.
     */
    public static final BorderStyle MENU = new BorderStyle(
            MenuGraphic.MENU_BORDER_TOP_LEFT_CORNER,
            MenuGraphic.MENU_BORDER_TOP_RIGHT_CORNER,
            MenuGraphic.MENU_BORDER_BOTTOM_RIGHT_CORNER,
            MenuGraphic.MENU_BORDER_BOTTOM_LEFT_CORNER,
            MenuGraphic.MENU_BORDER_TOP_EDGE,
            MenuGraphic.MENU_BORDER_RIGHT_EDGE,
            MenuGraphic.MENU_BORDER_BOTTOM_EDGE,
            MenuGraphic.MENU_BORDER_LEFT_EDGE);

    /**
     * Same layout as MENU but built from the ACTION_MENU_BORDER_* graphics;
     * MenuBorder.createActionBorder is the caller that selects it.
     */
    public static final BorderStyle ACTION = new BorderStyle(
            MenuGraphic.ACTION_MENU_BORDER_TOP_LEFT_CORNER, MenuGraphic.ACTION_MENU_BORDER_TOP_RIGHT_CORNER,
            MenuGraphic.ACTION_MENU_BORDER_BOTTOM_RIGHT_CORNER,
            MenuGraphic.ACTION_MENU_BORDER_BOTTOM_LEFT_CORNER, MenuGraphic.ACTION_MENU_BORDER_TOP_EDGE,
            MenuGraphic.ACTION_MENU_BORDER_RIGHT_EDGE, MenuGraphic.ACTION_MENU_BORDER_BOTTOM_EDGE,
            MenuGraphic.ACTION_MENU_BORDER_LEFT_EDGE);

    // Names the callers use. MenuGraphic has only the two border sets above, so every one of
    // these draws the MENU set.
    public static final BorderStyle DEFAULT = MENU;
    /**
     * All of these are the same object as MENU, so comparing styles with == cannot tell, for
     * example, HOVER from IDLE.
     */
    public static final BorderStyle STANDARD = MENU;
    public static final BorderStyle BUTTON = MENU;
    public static final BorderStyle POPUP = MENU;
    public static final BorderStyle POPUP_BUTTON = MENU;
    public static final BorderStyle SLOT = MENU;
    public static final BorderStyle PANEL = MENU;
    public static final BorderStyle BAR = MENU;
    public static final BorderStyle IDLE = MENU;
    public static final BorderStyle HOVER = MENU;
    public static final BorderStyle INVENTORY = MENU;
    public static final BorderStyle COMMON = MENU;
    public static final BorderStyle UNKNOWN = MENU;

    private final MenuGraphic topLeftCorner;
    private final MenuGraphic topRightCorner;
    private final MenuGraphic bottomRightCorner;
    private final MenuGraphic bottomLeftCorner;
    private final MenuGraphic topEdge;
    private final MenuGraphic rightEdge;
    private final MenuGraphic bottomEdge;
    private final MenuGraphic leftEdge;

    /**
     * Arguments run clockwise twice: top-left, top-right, bottom-right and bottom-left corners,
     * then top, right, bottom and left edges. All share one type, so swapping two still compiles
     * but draws a wrong border. No null checks are made, so a null piece is passed on to the
     * IconButton built from it.
     */
    public BorderStyle(MenuGraphic topLeftCorner, MenuGraphic topRightCorner, MenuGraphic bottomRightCorner,
            MenuGraphic bottomLeftCorner, MenuGraphic topEdge, MenuGraphic rightEdge, MenuGraphic bottomEdge,
            MenuGraphic leftEdge) {
        this.topLeftCorner = topLeftCorner;
        this.topRightCorner = topRightCorner;
        this.bottomRightCorner = bottomRightCorner;
        this.bottomLeftCorner = bottomLeftCorner;
        this.topEdge = topEdge;
        this.rightEdge = rightEdge;
        this.bottomEdge = bottomEdge;
        this.leftEdge = leftEdge;
    }

    public MenuGraphic getBottomEdge() {
        return bottomEdge;
    }

    public MenuGraphic getBottomLeftCorner() {
        return bottomLeftCorner;
    }

    public MenuGraphic getBottomRightCorner() {
        return bottomRightCorner;
    }

    public MenuGraphic getLeftEdge() {
        return leftEdge;
    }

    public MenuGraphic getRightEdge() {
        return rightEdge;
    }

    public MenuGraphic getTopEdge() {
        return topEdge;
    }

    public MenuGraphic getTopLeftCorner() {
        return topLeftCorner;
    }

    public MenuGraphic getTopRightCorner() {
        return topRightCorner;
    }
}

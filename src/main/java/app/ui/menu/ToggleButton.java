/*
 * A two-state control built from three menu entities: an icon button that takes clicks, a
 * highlight whose graphic shows on or off, and a text label. Clicks flip the state and notify
 * subclasses through onToggle, and setShown registers or removes all three with the MenuManager
 * together.
 */
package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;

public abstract class ToggleButton {
    /**
     * Written and compared in setShown; volatile so a value set on one thread is seen by others.
     */
    private volatile boolean shown;
    private boolean pressed = false;

    private final MenuManager stage;
    private final MenuGraphic onHandle;
    private final MenuGraphic offHandle;

    private final Rect bounds;

    private final IconButton clickArea;
    private final SwitchableWidget highlight;
    private final TextButton label;

    public ToggleButton(MenuManager stage, CameraController<?> camera, Rect bounds, String text, FontMetrics font,
            float fontSize, MenuGraphic model, MenuGraphic onHandle, MenuGraphic offHandle) {
        this.stage = stage;
        this.onHandle = onHandle;
        this.offHandle = offHandle;

        // The label gets the spare rectangle from splitX, and the highlight is placed right after
        // it with a zero gap.
        Rect spare = bounds.splitX(0.75f, true);
        this.bounds = bounds.sliceX(4, 5).scaleHeight(camera.getAspectRatio()).placeAfter(spare, 0);

        // This bounds is the constructor argument, not the field, so the click area covers the
        // full rectangle passed in rather than this.bounds.
        clickArea = new IconButton(bounds, model, null) {
            @Override
            protected void onActivate(GameSession2<?> entity, float x, float y) {
                onClick(entity);
            }
        };
        pressed = false;
        highlight = new SwitchableWidget(this.bounds, offHandle) {
            @Override
            public boolean isRemoved() {
                return true;
            }
        };
        label = new TextButton(text, Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.MENU, fontSize, spare, null, null, null);
    }

    protected void onClick(GameSession2<?> entity) {
        setState(entity, !pressed, true);
    }

    public abstract void onToggle(GameSession2<?> entity, boolean on);

    /**
     * With notify false, pressed and the highlight graphic change without a call to onToggle;
     * onClick always passes true.
     */
    public void setState(GameSession2<?> entity, boolean on, boolean notify) {
        pressed = on;
        highlight.setWidget(on ? onHandle : offHandle);
        if (notify) {
            onToggle(entity, on);
        }
    }

    public void setShown(boolean shown) {
        if (this.shown == shown) {
            return;
        }

        this.shown = shown;

        if (shown) {
            clickArea.setVisible2(true);
            // addMenuFirst is called three times with the highlight last, and removal runs in the
            // reverse order.
            stage.addMenuFirst(clickArea);
            stage.addMenuFirst(label);
            stage.addMenuFirst(highlight);
        } else {
            stage.removeMenu(highlight);
            stage.removeMenu(label);
            stage.removeMenu(clickArea);
        }
    }
}

package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Progress indicator with three states: running cycles through its frames, one every frameMs,
 * while succeeded and failed each show a single graphic.
 */
public class StateWidget extends AbstractHudElement {
    private final List<MenuGraphic> runningFrames;
    private final long frameMs;
    private final MenuGraphic succeeded;
    private final MenuGraphic failed;

    /** The graphic shown, or null while running */
    private volatile MenuGraphic result;

    public StateWidget(Rect bounds, MenuGraphic background, List<MenuGraphic> runningFrames, long frameMs,
            MenuGraphic succeeded, MenuGraphic failed) {
        super(bounds, background, false);
        this.runningFrames = Collections.unmodifiableList(new ArrayList<>(runningFrames));
        this.frameMs = frameMs;
        this.succeeded = succeeded;
        this.failed = failed;
    }

    public void setRunning() {
        this.result = null;
    }

    public void setSucceeded() {
        this.result = succeeded;
    }

    public void setFailed() {
        this.result = failed;
    }

    /**
     * While running, frame n is shown from n * frameMs on, wrapping after the last frame. For
     * example, three frames at 500 ms show frame 1 at 700 ms and frame 0 again at 1500 ms.
     */
    @Override
    public Edge getEdge(TurnState state, TextureSource textures) {
        MenuGraphic graphic = result;
        if (graphic == null) {
            if (runningFrames.isEmpty()) return null;
            int index = (int) ((state.getTimeMs() / frameMs) % runningFrames.size());
            graphic = runningFrames.get(index);
        }
        return textures.findByHandle(graphic);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * @return Always true, the indicator only shows state
     */
    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
    }
}

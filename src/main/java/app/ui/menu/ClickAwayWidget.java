package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.element.AbstractHudElement;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

/**
 * A click catcher over the whole screen with no graphic. Placed behind a popup, it takes every
 * click that misses the popup, for "click anywhere to do X" or "click outside to close".
 */
public class ClickAwayWidget extends AbstractHudElement {

    public ClickAwayWidget() {
        super(Rect.of(-1f, -1f, 1f, 1f), null);
    }

    /**
     * @return Always null, the widget draws nothing
     */
    @Override
    public Edge getEdge(TurnState state, TextureSource textures) {
        return null;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }

    /**
     * @return Always true, so the catcher takes clicks while it is shown
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
    }
}

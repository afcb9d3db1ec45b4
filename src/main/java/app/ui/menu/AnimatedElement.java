package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

/**
 * A bar that fills from the left edge of its bounds to the right edge over fillTimeMs, counted
 * from the time it was last shown. It only changes in update, so its menu must be updated.
 */
public class AnimatedElement extends AbstractHudElement {
    private final Rect fullBounds;
    private final long fillTimeMs;
    private volatile Rect currentBounds;
    private volatile Rect currentAnchor;

    public AnimatedElement(Rect bounds, MenuGraphic graphic, long fillTimeMs) {
        super(bounds, graphic, false);
        this.fullBounds = bounds;
        this.fillTimeMs = fillTimeMs;
        // The bar starts empty, so it has bounds to draw before the first update.
        this.currentBounds = bounds.splitX(0f, true);
        this.currentAnchor = currentBounds.centerAtOrigin();
    }

    /**
     * Example: a fill time of 4000 ms shows the left half of the bar 2000 ms after it was shown. A
     * fill time of 0 or less shows the whole bar at once.
     */
    @Override
    public void update(GameSession2<?> session, long time) {
        float fraction = 1f;
        if (fillTimeMs > 0) {
            long elapsed = System.currentTimeMillis() - getLastActivatedTime();
            fraction = elapsed <= 0 ? 0f : Math.min(1f, elapsed / (float) fillTimeMs);
        }

        Rect previous = this.currentBounds;
        Rect previousAnchor = this.currentAnchor;
        Rect bounds = fullBounds.splitX(fraction, true);
        this.currentAnchor = bounds.centerAtOrigin();
        this.currentBounds = bounds;
        if (previous != null) {
            previous.release();
        }
        if (previousAnchor != null) {
            previousAnchor.release();
        }
    }

    @Override
    public Rect getHitbox() {
        return currentBounds;
    }

    @Override
    public Rect getBounds() {
        return currentAnchor;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public Edge getEdge(TurnState state, TextureSource textures) {
        return null;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
    }
}

/*
 * Turns a tween into a centered text entity whose text, style, size and color are fixed at
 * construction. Reading the text animation also advances the tween, because it calls locate with
 * the turn state captured from the session.
 */
package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.text.font.TextRegion;

/**
 * Tween that carries a text string, style, size and color. Its position comes only from the
 * interpolated bounds, so computeTransform returns the identity.
 */
public class TextTweenAction extends TweenAction {
    private final TextRegion style;
    private final String text;
    private final float fontSize;
    private final Color textColor;
    private final TurnState turnState;

    public TextTweenAction(GameSession2<?> session, MenuGraphic model, String text, TextRegion style, float fontSize,
            Color textColor, Rect startBounds, Rect endBounds, long startTime, long endTime) {
        super(session, model, startBounds, endBounds, startTime, endTime);
        this.style = style;
        this.text = text;
        this.fontSize = fontSize;
        this.textColor = textColor;
        // Captured once; getTextAnimation uses this store rather than one passed in by its caller.
        this.turnState = session.getEphemeralStore();
    }

    @Override
    public VerticalAlignment getVerticalAlignment() {
        return VerticalAlignment.CENTER;
    }

    @Override
    public Color getTextColor() {
        return textColor;
    }

    @Override
    public XyTransform getTextAnimation() {
        // locate rebuilds the interpolated bounds and, once the end time is reached, removes this
        // entity from the session's chat state, so each read of the text animation moves the tween
        // forward.
        locate(turnState);
        return XyTransform.identity();
    }

    @Override
    public boolean isTextVisible() {
        return true;
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource source) {
        // No edge is supplied for any input.
        return null;
    }

    @Override
    public HorizontalAlignment getHorizontalAlignment() {
        return HorizontalAlignment.CENTER;
    }

    @Override
    protected XyTransform computeTransform(TurnState ephemeralStore) {
        return XyTransform.identity();
    }

    @Override
    public float getTextSize() {
        return fontSize;
    }

    @Override
    public String getName() {
        return text;
    }

    @Override
    public TextRegion getTextRegion() {
        return style;
    }
}

/*
 * Declares what a screen element exposes to its callers: placement queries (alignment, bounds,
 * hitbox, whether it lives in screen space), values used to draw its text and textures, lifecycle
 * hooks driven by the game session, and click input given as float coordinates. Implementations
 * supply all behaviour; the interface holds no state and sets no call order beyond its signatures.
 */
package app.hud.config;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.render.color.Color;
import app.state.TurnState;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.text.font.TextRegion;

/**
 * A menu or HUD widget. update and lateUpdate take the session and the time, while refresh and
 * onModeEntered take only the session.
 */
public interface Entity {

    VerticalAlignment getVerticalAlignment();

    Rect getBounds();

    Color getTextColor();

    void lateUpdate(GameSession2<?> session, long time);

    XyTransform getTextAnimation();

    boolean isTextVisible();

    void refresh(GameSession2<?> session);

    Edge getEdge(TurnState turnState, TextureSource textures);

    void click(GameSession2<?> session, float x, float y);

    TextureGroup getTextureGroup();

    void update(GameSession2<?> session, long time);

    HorizontalAlignment getHorizontalAlignment();

    XyTransform locate(TurnState turnState);

    boolean isRemoved();

    MenuGraphic getBackgroundGraphic();

    float getTextSize();

    void onModeEntered(GameSession2<?> session);

    Color getTint();

    Rect getHitbox();

    String getName();

    TextRegion getTextRegion();

    boolean isEnabled();

    void setVisible2(boolean visible);

    boolean isScreenSpace();
}

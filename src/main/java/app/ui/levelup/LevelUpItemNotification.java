/*
 * A tween action for the level-up item notification graphic that moves between the given start and
 * end rects over the timeline and duration passed to its parent. It always reports the same
 * identity transform, no edge and no text region.
 */
package app.ui.levelup;

import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.texture.source.TextureSource;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.text.font.TextRegion;
import app.hud.config.MenuGraphic;
import app.ui.menu.TweenAction;

public class LevelUpItemNotification extends TweenAction {
    private final XyTransform defaultBounds;

    public LevelUpItemNotification(GameSession2<?> game, Rect start, Rect end,
                                   long timeline, long duration) {
        super(game, MenuGraphic.LEVEL_UP_ITEM_NOTIFICATION, start, end, timeline, duration);

        this.defaultBounds = XyTransform.identity();
    }

    @Override
    public Edge getEdge(TurnState time, TextureSource renderer) {
        return null;
    }

    @Override
    protected XyTransform computeTransform(TurnState time) {
        // Returns the same identity transform on every call, so this class adds no scaling or
        // offset of its own on top of the tween.
        return this.defaultBounds;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }
}

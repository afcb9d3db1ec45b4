/*
 * A text-only label: it counts as enabled only while it has text, does nothing when activated and
 * supplies no edge.
 */
package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.text.font.TextRegion;

public class CaptionLabel extends TextWidget {

    public CaptionLabel(Color color, HorizontalAlignment alignH, VerticalAlignment alignV, TextRegion style,
            float height, Rect bounds, MenuGraphic model) {
        super(color, alignH, alignV, style, height, bounds, model);
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when getName returns non-null, non-empty text; both "" and null give false.
        String text = getName();
        return text != null && !text.isEmpty();
    }

    @Override
    protected void onActivate(GameSession2<?> entity, float x, float y) {
        // Nothing here
    }

    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public Edge getEdge(TurnState ephemeralStore, TextureSource source) {
        // No edge is supplied for any turn state or texture source.
        return null;
    }
}

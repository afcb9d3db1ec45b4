package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

/**
 * A text label with no icon. Activation does nothing unless a subclass overrides onActivate. A
 * label can be moved, or placed later if built without bounds, with setBounds.
 */
public class ConfigurableWidget extends TextWidget {
	/** Bounds given by setBounds; null while the constructor's bounds apply */
	private volatile Rect bounds;

	/** Copy of bounds centered at the origin */
	private volatile Rect anchor;

	public ConfigurableWidget(Color color, HorizontalAlignment alignH, VerticalAlignment alignV, TextRegion font,
							  float scale, Rect bounds, MenuGraphic background) {
		super(color, alignH, alignV, font, scale, bounds, background);
	}

	/**
	 * Moves the label to new bounds, replacing the ones given to the constructor.
	 *
	 * @param bounds The new bounds of the label
	 */
	public void setBounds(Rect bounds) {
		this.anchor = bounds == null ? null : bounds.centerAtOrigin();
		this.bounds = bounds;
	}

	@Override
	public Rect getHitbox() {
		Rect bounds = this.bounds;
		return bounds != null ? bounds : super.getHitbox();
	}

	@Override
	public Rect getBounds() {
		Rect anchor = this.anchor;
		return anchor != null ? anchor : super.getBounds();
	}

	/**
	 * @return Always null, the label has no icon
	 */
	@Override
	public Edge getEdge(TurnState state, TextureSource textures) {
		return null;
	}

	@Override
	protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
	}
}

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
 * label built without bounds is placed later with setOffset.
 */
public class ConfigurableWidget extends TextWidget {
	/** Bounds given by setOffset; null while the constructor's bounds apply */
	private volatile Rect offset;

	/** Copy of offset centered at the origin */
	private volatile Rect offsetAnchor;

	public ConfigurableWidget(Color color, HorizontalAlignment alignH, VerticalAlignment alignV, TextRegion font,
							  float scale, Rect bounds, MenuGraphic background) {
		super(color, alignH, alignV, font, scale, bounds, background);
	}

	/**
	 * Moves the label to new bounds, replacing the ones given to the constructor.
	 *
	 * @param bounds The new bounds of the label
	 */
	public void setOffset(Rect bounds) {
		this.offsetAnchor = bounds == null ? null : bounds.centerAtOrigin();
		this.offset = bounds;
	}

	@Override
	public Rect getHitbox() {
		Rect offset = this.offset;
		return offset != null ? offset : super.getHitbox();
	}

	@Override
	public Rect getBounds() {
		Rect anchor = this.offsetAnchor;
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

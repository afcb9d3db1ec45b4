/*
 * Holds the displayed text for one slot of a ScrollPanel. The panel's refreshRows updates it, and
 * getName returns it in place of the empty label text given to the constructor.
 */
package ui.inventory.scroll;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.ui.menu.StyledLabel;

// A single text row of a ScrollPanel; shows the panel's row at its index offset by the scroll position.
public class ScrollRow extends StyledLabel {

	private final ScrollPanel parentPanel;


	private int rowIndex;
	private String text3;
	/**
	 * Must be called after every scroll change to stay in step with the panel. Until its first
	 * call text3 is null, so getName returns null.
	 */
	public void updateText() {
		text3 = this.parentPanel.getRowText(this.parentPanel.getScrollOffset() + this.rowIndex);
	}

	@Override public String getName() { return text3; }


	public ScrollRow(
			CameraController<?> camera,
			MenuManager host,
			ScrollPanel parentPanel,
			Rect bounds,
			int rowIndex,
			float fontSize
	) {
		super("", Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, TextRegion.LOG, fontSize, bounds, null);
		this.parentPanel = parentPanel;
		this.rowIndex = rowIndex;
	}

	@Override public Edge getEdge(TurnState beat, TextureSource textures) { return null; }

	@Override protected void onActivate(GameSession2<?> session, float clickX, float clickY) {
		// Intentionally empty
	}

	/**
	 * Always enabled, even though activating a row does nothing.
	 */
	@Override public boolean isEnabled() { return true; }
}

/*
 * A centered white heading label that shows which page is displayed. It ignores activation and
 * draws no edge, so its text comes only from setPage.
 */
package app.ui.menu.page;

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
import app.ui.menu.TextWidget;

public class PageLabel extends TextWidget {

	public PageLabel(Rect key, float stroke) {
		super(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.HEADING, stroke, key,
				MenuGraphic.UNKNOWN_BORDER_CENTER);

	}

	@Override
	public Edge getEdge(TurnState state, TextureSource lib) {
		return null;
	}

	@Override
	protected void onActivate(GameSession2<?> stage, float x, float y) {

	}

	/**
	 * Takes a zero-based page index and prints it one-based, so setPage(0, 3) shows "Page 1/3".
	 */
	public void setPage(int i, int pages) {
		super.setText("Page " + (i + 1) + "/" + pages);
	}

	@Override
	public boolean isRemoved() {
		// Always click-through. Callers that check this flag will treat the label that way.
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}

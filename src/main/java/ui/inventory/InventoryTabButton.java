/*
 * Draws one tab's label as a clickable header and, when activated, asks the inventory panel to
 * switch to that tab. Its background graphic and tint change while its tab is the selected one.
 */
package ui.inventory;

import app.geometry.Edge;
import app.geometry.Rect;
import app.game.session.GameSession2;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.ui.menu.StyledLabel;

public class InventoryTabButton extends StyledLabel {
	private final InventoryPanel inventory;
	private final InventoryTab tab;

	public InventoryTabButton(
			CameraController<?> camera,
			InventoryPanel inventory,
			InventoryTab tab,
			Rect bounds)
	{
		super(tab.getLabel(), tab.getIconColor(), HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.HEADING, 12, bounds, MenuGraphic.INVENTORY_TAB_MENU_BACKGROUND);
		this.inventory = inventory;
		this.tab = tab;
	}
	
	@Override protected void onActivate(GameSession2<?> session, float clickX, float clickY) {
		// Goes through the session's chat state rather than the inventory field; that field is
		// read only for the selected-tab checks.
		session.getChatState().getInventoryPanel().selectTab(tab);
	}
	@Override
	public MenuGraphic getBackgroundGraphic() {
		// The selected tab draws a distinct background, and getTint switches it to its
		// background color.
		if(inventory.getSelectedTab() == tab) {
			return app.hud.config.MenuGraphic.INVENTORY_SELECTED_TAB_MENU_BACKGROUND;
		}
		return super.getBackgroundGraphic();
	}
	@Override
	public Color getTint() {
		InventoryTab useTab = inventory.getSelectedTab();
		if(useTab == tab) {
			// Every tab currently declares red here, so the selected tab is tinted red over its
			// selected-background graphic.
			return tab.getBackgroundColor();
		}
		return super.getTint();
	}
	
	@Override
	public boolean isEnabled() {
		// Always enabled, so the selected tab stays clickable too; clicking it again just closes
		// the item menu and re-shows the same panel.
		return true;
	}
	
	@Override
	public Edge getEdge(
			TurnState beat,
			TextureSource textures
	) {
		return null;
	}
}

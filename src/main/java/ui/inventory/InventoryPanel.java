/*
 * Manages the full-screen inventory menu. It holds one content panel per InventoryTab, a row of
 * tab buttons along the top, a background border and a click-away overlay over the HUD. Showing or
 * hiding goes through setVisible. It adds or removes the shared buttons, decorations and overlay
 * with the host only when visibility actually changes, but it forwards to the selected tab's panel
 * on every call. selectTab switches panels in three steps: it hides everything under the old tab,
 * swaps selectedTab, then shows again.
 */
package ui.inventory;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.LogState;
import app.state.MenuManager;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.ui.character.ItemMenuPanel;
import app.ui.log.LogPanelController;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.MenuBorder;
import app.ui.menu.Visibility;
import app.ui.stats.StatsScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryPanel implements Visibility {
	/**
	 * Reports the selected tab's panel rather than the visible field, so the answer follows
	 * whatever that panel says.
	 */
	@Override public boolean isVisible() {
		return tabPanels.get(selectedTab).isVisible();
	}
	@Override
	public void setVisible(boolean isVisible) {
		// Runs on every call, including repeated calls with the same value.
		host.setLoaded(isVisible);
		if(isVisible != visible) {
			if(isVisible) {
				// Clicking on the HUD closes the inventory
				hudHideOverlay.setVisible2(true);
				host.addMenuFirst(hudHideOverlay);
				background.setVisible(true);
			}
			else {
				background.setVisible(false);
				
				// Clicking on the HUD while the inventory is open closes the inventory
				host.removeMenu(hudHideOverlay);
			}
		}
		
		// Forwarded on every call, not only on changes, so a repeated setVisible(true) still
		// reaches the current tab's panel.
		tabPanels.get(selectedTab).setVisible(isVisible);
		
		if(isVisible != visible) {
			visible = isVisible;
			if(isVisible) {
				int size = this.tabButtons.size();
				for(int index = 0; index < size; index += 1) {
					tabButtons.get(index).setVisible2(true);
				}
				host.addMenus(tabButtons);
				host.addMenus(tabDecorations);
			}
			else {
				host.removeMenus(tabDecorations);
				host.removeMenus(tabButtons);
				host.removeMenu(hudHideOverlay);
			}
		}
		
		// Each hide closes any open item menu on the host's inventory grid and refreshes the slots
		// label.
		if(!isVisible) {
			host.getInventoryGrid().getItemPanel().hide();
			host.updateInventorySlotsLabel();
		}
	}
	
	private boolean visible;
	private InventoryTab selectedTab = InventoryTab.INVENTORY;
	
	private final MenuManager host;
	private final GameSession2<?> session;
	
	private final MenuBorder background;
	
	private final app.ui.bag.InventoryPanel inventoryTab;
	private final StatsScreen statsTab;
	private final LogPanelController logTab;
	private final ItemMenuPanel cosmeticsTab;
	
	private final Map<InventoryTab, Visibility> tabPanels;
	
	private final List<Entity> tabButtons;
	
	private final List<Entity> tabDecorations;
	
	public InventoryTab getSelectedTab() { return selectedTab; }
	
	public app.ui.bag.InventoryPanel getInventoryTab() { return inventoryTab; }
	
	// Hides the item menu panel if it's visible.
	protected void refreshInventory() {
		if(inventoryTab.getItemPanel().isShowing()) {
			inventoryTab.getItemPanel().hide();
		}
	}

	public void selectTab(InventoryTab tab) {
		// Hiding while selectedTab still holds the old tab is what hides the old tab's panel; once
		// the field is swapped, setVisible(false) would target the new panel instead. Reselecting
		// the current tab skips this step and only closes the item menu and shows again.
		if (tab != selectedTab) {
			// Works to hide the inventory
			setVisible(false);
		}
		inventoryTab.getItemPanel().hide();
		
		// Changes `selectedTab`: this means the currently visible elements are changed
		selectedTab = tab;
		
		// Works at setting the intended visible members of the panel
		setVisible(true);
	}
	
	private final ClickAwayWidget hudHideOverlay;

	public InventoryPanel(
			GameSession2<?> session,
			MenuManager host,
			CameraController<?> camera,
			NpcCache npcCache,
			PlayerSave playerSave,
			ItemState itemState,
			ItemDiscovery itemDiscovery,
			LogState logState) {
		this.host = host;
		
		this.session = session;
		
		final Rect screen = Rect.of(-1, -1, 1, 1);
		List<InventoryTab> tabList = InventoryTab.getSortedTabs();
		int tabCount = tabList.size();
		// Each tab takes 0.3 units of width, centred horizontally, in a strip 0.1 high at the top
		// of the screen rect. With the four tabs the strip spans x from -0.6 to 0.6 and y from 0.9
		// to 1.
		Rect tabBounds = Rect.of(
			screen.getCenterX() - 0.3f * tabCount / 2f, screen.getMax().getY() - 0.1f,
			screen.getCenterX() + 0.3f * tabCount / 2f, screen.getMax().getY()
		);
		// Content fills the rest of the screen below the tab strip: x from -1 to 1, y from -1 to
		// 0.9.
		Rect contentBounds = Rect.of(
			screen.getMin().getX(), screen.getMin().getY(),
			screen.getMax().getX(), screen.getMax().getY() - 0.1f
		);
		// The background never takes interaction itself, but dragging it closes the item menu
		// panel through refreshInventory.
		background = new MenuBorder (host, camera, screen, MenuGraphic.FULL_INVENTORY_BACKGROUND, BorderStyle.INVENTORY) {
			@Override protected boolean canInteract() { return false; }
			@Override protected void onDragged(GameSession2<?> session, float clickX, float clickY) {
				refreshInventory();
			}
		};
		
		inventoryTab = new app.ui.bag.InventoryPanel (
			session,
			host,
			camera,
			npcCache,
			playerSave,
			itemState,
			itemDiscovery,
			contentBounds,
			tabBounds
		);
		statsTab = new StatsScreen(host, camera, playerSave, logState, itemDiscovery, session.getGameServices().getAnimationLibrary(), session.getNpcState().getCombatCalculator(), contentBounds, tabBounds);
		logTab = new LogPanelController(host, camera, playerSave, logState, itemDiscovery, session.getGameServices().getAnimationLibrary(), session.getNpcState().getCombatCalculator(), contentBounds, tabBounds);
		cosmeticsTab = new ItemMenuPanel(session, host, camera, session.getAssetCache(), session.getGameServices().getAnimationLibrary(), contentBounds, tabBounds);
		
		tabPanels = new HashMap<InventoryTab, Visibility>();
		// selectedTab is still INVENTORY here because field initializers run before the
		// constructor body. Every InventoryTab constant gets an entry, so
		// tabPanels.get(selectedTab) never returns null.
		tabPanels.put(selectedTab, inventoryTab);
		tabPanels.put(InventoryTab.STATS, statsTab);
		tabPanels.put(InventoryTab.LOG, logTab);
		tabPanels.put(InventoryTab.COSMETICS, cosmeticsTab);
		
		List<Entity> tabButtons = new ArrayList<Entity>();
		List<Entity> tabDecorations = new ArrayList<Entity>();
		for(int index = 0; index < tabCount; index += 1) {
			InventoryTab tab = tabList.get(index);
			// Button i gets the i-th of tabCount slices of the tab strip, in getSortedTabs order,
			// plus its own border decorations.
			Rect buttonBounds = tabBounds.sliceX(index, tabCount);
			tabButtons.add(new InventoryTabButton(camera, this, tab, buttonBounds));
			tabDecorations.addAll(MenuBorder.createBorderInStyle(camera, buttonBounds, null));
		}
		this.tabButtons = Collections.unmodifiableList(tabButtons);
		this.tabDecorations = Collections.unmodifiableList(tabDecorations);
		
		// Activation closes the panel reached through the session's chat state, not this instance
		// directly.
		this.hudHideOverlay = new ClickAwayWidget() {
			@Override protected void onActivate(GameSession2<?> session, float clickX, float clickY) {
				session.getChatState().getInventoryPanel().setVisible(false);
			}
		};
	}
}

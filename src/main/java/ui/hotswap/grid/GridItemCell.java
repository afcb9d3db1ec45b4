/*
 * Inventory slot widget for one cell of the hotswap grid; instead of a fixed slot it resolves its
 * bag index from the grid's current page and filtered match list, and clicking it makes that bag
 * index the selector's choice.
 */
package ui.hotswap.grid;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.item.slot.InventorySlotWidget;
import app.services.GameServices;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.PlayerSave;
import ui.hotswap.popup.ItemSwapSelector;

import java.util.List;

public class GridItemCell extends InventorySlotWidget {

	private final HotswapGrid grid;
	private final ItemSwapSelector selector;
	private final int index;

	public GridItemCell(
		HotswapGrid grid,
		ItemSwapSelector selector,
		MenuManager window,
		CameraController camera,
		PlayerSave playerSave,
		ItemState items,
		ItemDiscovery discovery,
		GameServices services,
		int index,
		Rect menuBounds,
		boolean canUse) {
		super(
			window,
			camera,
			playerSave,
			items,
			discovery,
			services,
			null,
			index,
			menuBounds,
			canUse);
		this.grid = grid;
		this.selector = selector;
		this.index = index;
	}

	@Override
	protected void onActivate(GameSession2<?> session, float mx, float my) {
		int slot = getSlotIndex();
		// Setting the index makes the selector rebuild its content; an empty cell passes -1, which
		// leaves no selected item.
		this.selector.setSelectedIndex(slot);
		// Refresh afterwards so the highlight moves to the new selection.
		grid.refreshSlots();

	}

	@Override
	protected int getSlotIndex() {
		List<Integer> matches = grid.getPageItems();
		// E.g. page 1, 16 per page, cell 3: position 19 in the matches; -1 if the list is shorter.
		int me = grid.getPage() * grid.getPageSize() + index;
		int mlen = matches.size();
		if (me < mlen) {
			return matches.get(me).intValue();
		}
		return -1;
	}

}

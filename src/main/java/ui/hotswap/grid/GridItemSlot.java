/*
 * Item display for one grid cell, resolving its bag index the same way as GridItemCell: page times
 * page size plus cell index into the grid's match list, or -1 past its end.
 */
package ui.hotswap.grid;

import app.geometry.Rect;
import app.item.slot.InventorySlotItem;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.PlayerSave;

import java.util.List;

public class GridItemSlot extends InventorySlotItem {

	private final int index;
	private final HotswapGrid grid;

	public GridItemSlot(
		HotswapGrid grid,
		PlayerSave playerSave,
		Rect bounds,
		ItemState items,
		ItemDiscovery discovery,
		int index) {
		super(playerSave, bounds, items, discovery, null, index);
		this.index = index;
		this.grid = grid;
	}

	@Override
	protected int getSlotIndex() {
		List<Integer> matches = grid.getPageItems();
		int me = grid.getPage() * grid.getPageSize() + index;
		int mlen = matches.size();
		if (me < mlen) {
			return matches.get(me).intValue();
		}
		return -1;
	}

}

/*
 * Text-only element placed in part of a grid cell that shows how many items the stack resolved for
 * that cell holds; the bag index comes from the grid's page and match list, the count from the
 * player's bag, and a name is produced only for counts above one.
 */
package ui.hotswap.grid;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.element.AbstractHudElement;
import app.state.PlayerSave;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import game.item.stack.ItemStack;

import java.util.List;

public class GridSlotButton extends AbstractHudElement {

	private final HotswapGrid grid;
	private final int index;
	private final PlayerSave playerSave;
	private final TextRegion menuColor;

	public GridSlotButton(
		HotswapGrid grid,
		Rect bounds,
		PlayerSave playerSave,
		TextRegion menuColor,
		int index) {
		super(bounds, null, false);
		this.grid = grid;
		this.index = index;
		this.playerSave = playerSave;
		this.menuColor = menuColor;
	}

	@Override
	public boolean isTextVisible() {
		return true;
	}

	@Override
	public Edge getEdge(TurnState s, TextureSource atlas) {

		return null;
	}

	@Override
	protected void onActivate(GameSession2<?> session, float mx, float my) {

	}

	/**
	 * Same page-to-bag mapping as the grid cells; -1 when the cell is past the last match.
	 */
	protected int getItemIndex() {
		List<Integer> matches = grid.getPageItems();
		int me = grid.getPage() * grid.getPageSize() + index;
		int mlen = matches.size();
		if (me < mlen) {
			return matches.get(me).intValue();
		}
		return -1;
	}

	/**
	 * Returns -1 when the index is at or past the bag's stack count, the stack is null or empty,
	 * or its size is below one.
	 */
	protected int getItemCount() {
		// Get item count
		int iidx = getItemIndex();
		int bagSize = playerSave.getPlayerEntity().getAnimator().getStacks().getStackCount();
		if (iidx >= bagSize) {
			return -1;
		}
		// Get the stack from the bag at this index
		ItemStack stack = playerSave.getPlayerEntity().getAnimator().getStacks().getStack(iidx);
		if (stack == null || stack.isEmpty()) {
			return -1;
		}

		int count = stack.size();
		if (count < 1) {
			return -1;
		}
		return count;
	}

	@Override
	public boolean isRemoved() {
		return true;
	}

	@Override
	public float getTextSize() {
		return 12f;
	}

	@Override
	public String getName() {
		int count = getItemCount();
		// Null gives no text, so single items and empty cells show no number.
		if (count <= 1) {
			return null;
		}
		return String.valueOf(count);

	}

	@Override
	public TextRegion getTextRegion() {
		return menuColor;
	}

	@Override
	public boolean isEnabled() {
		int idx = getItemIndex();
		if (idx < 0) {
			return false;
		}
		// Enabled only for a resolved index below the bag's capacity.
		return playerSave.getPlayerEntity().getAnimator().getStacks().getCapacity() > idx;
	}

}

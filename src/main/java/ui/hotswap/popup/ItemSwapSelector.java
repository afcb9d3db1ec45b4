/*
 * Tooltip panel for the hotswap popup that tracks one selected bag index, shows the item on top of
 * that stack when the stack passes the filter, and sets a position subtitle such as "2 of 3".
 * selectNext steps cyclically to the next accepted stack, and setSelectedIndex takes a direct
 * choice from the grid.
 */
package ui.hotswap.popup;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.item.ItemInstance;
import app.ui.item.tooltip.ItemTooltipPanel;
import game.item.equip.EquipSlot;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;

public class ItemSwapSelector extends ItemTooltipPanel {
	/**
	 * -1 means nothing selected; reset returns here.
	 */
	private int selectedIndex = -1;
	private final GameSession2<?> entity;
	private ItemInstance selectedItem;
	private final EquipSlot filter;

	public ItemSwapSelector(
		GameSession2<?> entity,
		Rect pageMenu,
		EquipSlot filter) {
		super(
			entity,
			entity.getChatState(),
			entity.getGlobalStore(),
			entity.getAchievementState(),
			entity.getQuestState(),
			pageMenu,
			true,
			true,
			true);
		this.entity = entity;
		this.filter = filter;
	}

	@Override
	protected String getTitle() {
		return "Swap";
	}

	@Override
	public void updateContent() {
		StackContainer bag = entity.getItemState().getPlayerEntity().getAnimator().getStacks();

		this.selectedItem = null;
		if (this.selectedIndex > -1) {
			ItemStack stack = bag.getStack(this.selectedIndex);
			if (stack != null) {
				ItemInstance inst = stack.peek();
				if (inst != null) {
					if (filter.accepts(inst.getDefinition().getGroup())) {
						this.selectedItem = inst;
					}
				}
			}
		}

		super.update(selectedItem);

		String text;

		// Item count
		if (selectedItem == null) {
			text = "No Items";
		} else {
			int items = bag.getStackCount();
			if (items == 0) {
				return;
			}
			if (selectedIndex < 0) {
				return;
			}
			int toys = 0;
			int selectedBefore = 0;
			// Count matching items and where the selection is among them
			for (int i = 0; i < items; i++) {
				ItemStack stack = bag.getStack(i);
				if (!filter.accepts(stack.getDefinition().getGroup())) {
					continue;
				}
				// Counts accepted stacks up to and including the selection: accepted stacks at 1,
				// 4 and 6 with index 4 give "2 of 3".
				if (i <= selectedIndex) {
					selectedBefore++;
				}
				toys++;

			}

			text = selectedBefore + " of " + toys;
		}
		super.setSubtitle(text);
	}

	public void reset() {
		this.selectedIndex = -1;
		this.selectedItem = null;
	}

	public void selectNext(boolean forward) {
		StackContainer bag = entity.getItemState().getPlayerEntity().getAnimator().getStacks();

		int items = bag.getStackCount();
		// An empty bag shows "No Items" and keeps the old index.
		if (items == 0) {
			super.update(null);
			super.setSubtitle("No Items");
			return;

		}

		// Normalize bounds and track sentinel for one full cycle.
		int idx = selectedIndex;

		boolean canWrap = false;
		int sentinel;
		if (idx >= items) {
			idx = items - 1;
			canWrap = true;
		}
		if (idx <= 0) {
			sentinel = 0;
			canWrap = true;
		} else {
			sentinel = idx;
		}
		if (canWrap) {
			canWrap = items > 1;
		}
		// From -1 with 3 stacks going forward, the steps test 0, 1, 2 and then 0 again before the
		// loop ends; from index 1 they test 2, 0, 1, ending back at the current stack. The first
		// accepted stack is selected and the panel refreshed.
		do {
			// Step in the requested direction; the flag keeps the loop going once
			// when the first step lands on the sentinel.
			idx += forward ? 1 : -1;
			if (canWrap && idx != sentinel) {
				canWrap = false;
			}
			if (idx < 0) {
				idx = items - 1;
			} else if (idx >= items) {
				idx = 0;
			}

			ItemStack stack = bag.getStack(idx);

			if (filter.accepts(stack.getDefinition().getGroup())) {
				this.selectedIndex = idx;
				super.update(stack.peek());
				updateContent();
				return;
			}
		} while (idx != sentinel || (canWrap && idx == sentinel));

		// Reached only after a full lap without a match; the last tested stack is checked once
		// more and, if rejected, the panel shows no item.
		ItemStack stack = bag.getStack(idx);
		if (!filter.accepts(stack.getDefinition().getGroup())) {
			super.update(null);
			super.setSubtitle("No Items");
			return;
		}

	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public ItemInstance getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Used by grid cells; updateContent then decides whether the index yields an item.
	 */
	public void setSelectedIndex(int slot) {
		this.selectedIndex = slot;
		updateContent();
	}

}

/*
 * Tooltip for one bag cell, naming the item in the stack at the cell's position on the current
 * page. getSlotIndex turns the page and offset into a stack index, and isEnabled checks that index
 * against the stack count. Both getters return null for a disabled or empty cell.
 */
package app.item.slot;

import app.geometry.Rect;
import app.item.Item;
import app.item.ItemInstance;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.PlayerSave;
import app.ui.bag.InventoryPanel;
import app.ui.item.tooltip.ItemNameTooltip;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;

public class InventorySlotItem extends ItemNameTooltip {
	private final PlayerSave inventory;
	private final InventoryPanel slot;
	private final int offset;
	
	public InventorySlotItem(PlayerSave inventory, Rect rect, ItemState player, ItemDiscovery renderer, InventoryPanel slot, int offset) {
		super(rect, renderer, player);
		this.inventory = inventory;
		this.slot = slot;
		this.offset = offset;
	}
	
	@Override
	protected Item getItem() {
		if(!this.isEnabled()) {
			return null;
		}
		final int index = this.getSlotIndex();
		final ItemStack stack = this.inventory.getPlayerEntity().getAnimator().getStacks().getStack(index);
		if(stack == null || stack.isEmpty()) {
			return null;
		}
		return stack.getDefinition();
	}
	
	@Override
	protected ItemInstance getItemStack() {
		if(!this.isEnabled()) {
			return null;
		}
		
		final int index = this.getSlotIndex();
		final StackContainer stacks = this.inventory.getPlayerEntity().getAnimator().getStacks();
		final ItemStack stack = stacks.getStack(index);
		if(stack == null || stack.isEmpty()) {
			return null;
		}
		return stack.peek();
	}
	
	protected int getSlotIndex() {
		// Page 2 with 12 cells per page and offset 3 gives index 27. The page is read on every
		// call, so paging needs no refresh here.
		return (this.slot.getPage() * this.slot.getPageSize()) + this.offset;
	}
	
	@Override
	public boolean isEnabled() {
		final int index = this.getSlotIndex();
		return index >= 0 && this.inventory.getPlayerEntity().getAnimator().getStacks().getStackCount() > index;
	}
}

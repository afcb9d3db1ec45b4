/*
 * Marker on a bag cell that shows the graphic returned by comparing the cell's item with the
 * player's equipped gear. refreshSlot must run before currentItem is useful, because refreshSlot
 * caches the stack index from the current page and offset instead of recomputing it on each call.
 */
package app.item.slot;

import app.geometry.Rect;
import app.item.ItemDatabase;
import app.item.ItemInstance;
import app.hud.config.MenuGraphic;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.ui.bag.InventoryPanel;
import app.ui.menu.SwitchableWidget;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;

public class InventorySlotSelector extends SwitchableWidget {
	private final PlayerSave inventory;
	private final InventoryPanel slot;
	/**
	 * Stays at its default of 0 until the first refreshSlot call, and goes stale when the page
	 * changes until the next call.
	 */
	private int slotIndex;
	private final int offset;
	
	public InventorySlotSelector(PlayerSave inventory, Rect rect, InventoryPanel slot, int offset) {
		super(rect, null);
		this.inventory = inventory;
		this.slot = slot;
		this.offset = offset;
	}
	
	private void updateSlotIndex() {
		this.slotIndex = (this.slot.getPage() * this.slot.getPageSize()) + this.offset;
	}
	
	protected ItemInstance currentItem() {
		final StackContainer stacks = this.inventory.getPlayerEntity().getAnimator().getStacks();
		final int len = stacks.getStackCount();
		if(len <= this.slotIndex) {
			return null;
		}
		final ItemStack stack = stacks.getStack(this.slotIndex);
		if(stack == null || stack.isEmpty()) {
			return null;
		}
		final ItemInstance item = stacks.getStack(this.slotIndex).peek();
		return item;
	}
	
	@Override
	public boolean isRemoved() {
		return true;
	}
	
	public void refreshSlot(NpcCache npcCache, ItemState player, ItemDiscovery renderer) {
		this.updateSlotIndex();
		
		ItemInstance instance = this.currentItem();
		boolean match = false;
		
		// An unknown item, or one for which compareWithEquipped returns null, leaves match false.
		// The widget is then disabled and its last graphic is not replaced.
		if(instance != null && renderer.isKnownItem(instance)) {
			MenuGraphic action = ItemDatabase.compareWithEquipped(npcCache.getCombatCalculator(), this.inventory.getPlayerEntity(), instance);
			if(action != null) {
				super.setWidget(action);
				match = true;
			}
		}
		
		super.setEnabled(match);
	}
}

/*
 * Inventory button that either equips the selected stack's top item into the panel's filter slot
 * or empties that slot, depending on the equip flag fixed at construction. onActivate checks the
 * setEquipped flag and the player's state, then calls equipItem or unequipItem. Afterwards it
 * refreshes the slot counters, highlight menu and slot label, and closes the item panel. Both
 * paths rebuild the panel's paging and grid. They hand any items the gear pushes out to
 * applyItemChanges, except for the consumable slot, whose displaced items are not put back.
 */
package app.item.action;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.Tile;
import app.hud.config.MenuGraphic;
import app.item.ItemInstance;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.ui.bag.InventoryPanel;
import app.ui.menu.IconButton;
import app.util.log.Log2;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;

import java.util.List;

public class EquipAction extends IconButton {
	private final MenuGraphic disabledAction;
	private final boolean equip;
	/**
	 * Set from outside through setEquipped. When it is false, the button draws its disabled
	 * graphic and onActivate returns at once. It is volatile, so a write from another thread is
	 * seen by the next draw or click.
	 */
	private volatile boolean equipped;
	private final MenuGraphic enabledAction;
	private final InventoryPanel slot;
	
	public EquipAction(InventoryPanel slot, boolean equip, Rect rect) {
		super(rect, MenuGraphic.ITEM_ACTION_THROW, null);
		this.slot = slot;
		this.equip = equip;
		// The equip flag fixes the graphic pair: equip buttons show the equip images and unequip
		// buttons the unequip ones. getEdge chooses between the pair on each draw.
		this.enabledAction = equip ? MenuGraphic.ITEM_ACTION_DIRECT_EQUIP : MenuGraphic.ITEM_ACTION_DIRECT_UNEQUIP;
		this.disabledAction = equip ? MenuGraphic.ITEM_ACTION_DIRECT_EQUIP_DISABLED : MenuGraphic.ITEM_ACTION_DIRECT_UNEQUIP_DISABLED;
	}
	
	/**
	 * Handles items pushed out by equip or unequip. Each item goes back into the stacks; one the
	 * stacks cannot take is added at the player's tile and time instead. An item taken back only
	 * updates the bag's slot label. The ground-item highlights are refreshed once at the end, and
	 * only if something was added to the tile.
	 */
	private static void applyItemChanges(GameSession2<?> session, List<ItemInstance> unequipped) {
		boolean anyAdded = false;
		Tile location = session.getItemState().getPlayerEntity().getLocation();
		long depth = session.getItemState().getPlayerEntity().getCreatedAt();
		StackContainer stacks = session.getItemState().getPlayerEntity().getAnimator().getStacks();
		
		for(int idx1 = 0; idx1 < unequipped.size(); idx1++) {
			ItemInstance unit = unequipped.get(idx1);
			if(!stacks.add(unit)) {
				session.getAchievementState().addItem(session, unit, location, depth);
				anyAdded = true;
			} else {
				session.getChatState().updateInventorySlotsLabel();
			}
		}

		if(anyAdded) {
			session.getChatState().getHighlightMenu().refresh(session, false);
		}
	}
	
	@Override
	public Edge getEdge(TurnState turnState, TextureSource textureMap) {
		MenuGraphic vis = equipped ? this.enabledAction : this.disabledAction;
		
		return textureMap.findByHandle(vis);
	}
	
	@Override
	protected void onActivate(GameSession2<?> session, float mouseX, float mouseY) {
		if(!equipped) {
			return;
		}
		
		CharacterBase player = session.getItemState().getPlayerEntity();
		if(player.isInitialized() || player.isDead()) {
			Log2.warnWith("Can't equip/unequip item, player is dead", this);
			return;
		}
		
		if(equip) {
			this.equipItem(session);
		} else {
			this.unequipItem(session);
		}
		
		// visual updates
		this.slot.updateSlotCounters();
		session.getChatState().getHighlightMenu().refresh(session, false);
		session.getChatState().updateInventorySlotsLabel();
		this.slot.getItemPanel().hide();
	}
	
	protected void equipItem(GameSession2<?> session) {
		final EquipSlot equipSlot = this.slot.getFilter();
		if(equipSlot == null) {
			return;
		}
		final int slotIdx = this.slot.getSelectedIndex();
		final StackContainer stacks = session.getItemState().getPlayerEntity().getAnimator().getStacks();
		// A selected index past the last stack leaves the gear untouched; for example, index 5
		// with only 5 stacks (indices 0 to 4) returns here.
		if(slotIdx >= stacks.getStackCount()) {
			return;
		}
		final ItemStack stack = stacks.getStack(slotIdx);
		if(!equipSlot.accepts(stack.getDefinition().getGroup())) {
			return;
		}
		// Only the top instance of the stack is equipped. It is read with peek, and for
		// non-consumable slots the removeById below is what takes it out of the bag.
		final ItemInstance itemInstance = stack.peek();
		final EquipSlot consumableSlot = EquipSlot.CONSUMABLE;
		
		// equip item
		if(consumableSlot == equipSlot || stacks.removeById(itemInstance.getInstanceId()) != null) {
			// The consumable slot is equipped without a lookup. Any other slot first takes the
			// instance out of the stacks by its id.
			final EquippedGear gear = session.getItemState().getPlayerEntity().getAnimator().getEquipment();
			final List<ItemInstance> unequipped = gear.equip(equipSlot, itemInstance);
			
			// Items the gear returns from the consumable slot are not passed to applyItemChanges,
			// so they go neither back to the stacks nor onto the tile.
			if(consumableSlot != equipSlot && !unequipped.isEmpty()) {
				applyItemChanges(session, unequipped);
			}
			
			// The bag contents changed, so paging and the grid are rebuilt before the slots and
			// item panel redraw.
			this.slot.updatePaging();
			this.slot.resetGrid();
			this.slot.refreshSlots();
			this.slot.getItemPanel().refresh();
		} else {
			Log2.errorWith("*** Failed to remove item to equip - skipping equip", this);
		}
	}
	
	protected void unequipItem(GameSession2<?> session) {
		final EquipSlot equipSlot = this.slot.getFilter();
		if(equipSlot == null) {
			return;
		}
		final EquippedGear gear = session.getItemState().getPlayerEntity().getAnimator().getEquipment();
		// An empty slot returns before unequip is called, so the panel refresh below is skipped
		// too.
		if(gear.get(equipSlot) == null) {
			return;
		}
		final List<ItemInstance> unequipped = gear.unequip(equipSlot);
		if(unequipped.isEmpty()) {
			return;
		}
		
		// add to inventory if not consumable slot
		if(equipSlot != EquipSlot.CONSUMABLE) {
			applyItemChanges(session, unequipped);
		}
		this.slot.updatePaging();
		this.slot.resetGrid();
		this.slot.refreshSlots();
		this.slot.getItemPanel().refresh();
	}
	
	public void setEquipped(boolean equipped) {
		this.equipped = equipped;
	}
}

/*
 * Shows the name tooltip for whatever the player has equipped in one gear slot. It reads the
 * equipment on every call instead of caching it, so the tooltip follows equip changes with no
 * refresh step.
 */
package app.ui.menu.gear;

import app.geometry.Rect;
import app.item.Item;
import app.item.ItemInstance;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.PlayerSave;
import app.ui.item.tooltip.ItemNameTooltip;
import game.item.equip.EquipSlot;

public class GearItemSlot extends ItemNameTooltip {
	private final PlayerSave state;
	private final EquipSlot slot;

	public GearItemSlot(Rect key, PlayerSave state2, ItemDiscovery iss, ItemState ism, EquipSlot slot) {
		super(key, iss, ism);
		state = state2;
		this.slot = slot;
	}

	@Override
	protected Item getItem() {
		// An empty slot gives null here rather than failing, so the tooltip gets no item.
		ItemInstance stack = state.getPlayerEntity().getAnimator().getEquipment().get(slot);
		return stack == null ? null : stack.getDefinition();
	}

	@Override
	protected ItemInstance getItemStack() {
		return state.getPlayerEntity().getAnimator().getEquipment().get(slot);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}

/*
 * Tooltip element naming the item equipped in one equipment slot of the player. Both item lookups
 * read the player's equipment again on every call, so the tooltip follows equip changes without
 * keeping any state of its own; an empty slot yields null from both.
 */
package app.ui.hud.weapon;

import app.geometry.Rect;
import app.item.Item;
import app.item.ItemInstance;
import app.state.EventController;
import app.state.GamePlayMode;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.PlayerSave;
import app.ui.item.tooltip.ItemNameTooltip;
import game.item.equip.EquipSlot;

public class AimGuardHudMenu extends ItemNameTooltip {

	private final EquipSlot slot;
	private final PlayerSave playerSave;
	private final EventController eventController;

	public AimGuardHudMenu(
			PlayerSave playerSave,
			EventController eventController,
			ItemState itemState,
			ItemDiscovery itemLookup,
			EquipSlot slot,
			Rect hitbox) {
		super(hitbox, itemLookup, itemState);
		this.slot = slot;
		this.playerSave = playerSave;
		this.eventController = eventController;
	}

	@Override
	protected Item getItem() {

		final ItemInstance itemStack = playerSave.getPlayerEntity().getAnimator().getEquipment().get(slot);

		if (itemStack != null) {
			return itemStack.getDefinition();
		}

		return null;
	}

	@Override
	protected ItemInstance getItemStack() {
		return playerSave.getPlayerEntity().getAnimator().getEquipment().get(slot);
	}

	@Override
	public boolean isEnabled() {
		// Only the ranged slot can switch off, and only while the event controller's mode is AIM;
		// every other slot, and the ranged slot in any other mode, stays enabled.
		return EquipSlot.RANGED != slot || GamePlayMode.AIM != eventController.getMode();
	}
}

/*
 * Removes the item selected in the inventory grid from the player's stacks, then keeps the
 * consumable slot consistent. applyNoTile reads the selection from the chat state's inventory grid
 * and works on the Inventory taken from the player entity. If the removed item is the one equipped
 * in the consumable slot, that slot is emptied and refilled with a stack looked up by the item's
 * definition GUID, when one is found.
 */
package com.brararix.core.effect.item;

import app.item.ItemInstance;
import game.item.equip.Inventory;
import game.item.equip.EquipSlot;
import app.util.log.Log2;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class SelectedInventoryItemDestroyEffect extends TileEffectBase<SelectedInventoryItemDestroyEffectIniField> implements NoTileEffectDefinition<SelectedInventoryItemDestroyEffectIniField> {

	public SelectedInventoryItemDestroyEffect() {
		// Registers under the class's simple name, a fixed GUID and the NO_TILE perform type,
		// which matches the applyNoTile entry point.
		super(SelectedInventoryItemDestroyEffect.class.getSimpleName(), "36829351-e6e7-462e-89bd-03241c1f4ae3", EffectPerformType.NO_TILE);
	}

	@Override
	public void loadParams(Map<String, String> loadingParams) {
		super.loadParams(loadingParams);
	}

	@Override
	public TileEffectDefinition<SelectedInventoryItemDestroyEffectIniField> copy() {
		// Constructs a new instance; loadParams only defers to the base class, so there is no
		// extra state to copy.
		return new SelectedInventoryItemDestroyEffect();
	}

	@Override
	public void applyNoTile(GameSession2<?> context) {
		final ItemInstance selectedItem = context.getChatState().getInventoryGrid().getSelectedItem();

		// With nothing selected, a warning is logged and the inventory is left as it was.
		if (selectedItem == null) {
			Log2.warnWith("No current item in item option menu - can't destroy it from " + this.getName(), this);
			return;
		}


		Inventory equipment = context.getItemState().getPlayerEntity().getAnimator();

		// bah is true only when the selected entry was in the player's inventory and is now removed
		// from it. Otherwise no slot is touched.
		boolean bah = (equipment.getStacks().removeById(selectedItem.getInstanceId()) != null);

		if (bah) {
			EquipSlot testSlot = EquipSlot.CONSUMABLE;
			// The slot is checked only after a successful removal. Instance ids are compared, not
			// definitions, so a different copy of the same item in the slot stays equipped.
			final ItemInstance equippedItem = equipment.getEquipment().get(testSlot);
			if (equippedItem != null) {
				if (equippedItem.getInstanceId().equals(selectedItem.getInstanceId())) {
					equipment.getEquipment().unequip(testSlot);

					// refill the consumable slot with another item of the same kind, if there is one
					final ItemInstance consumableOutput = equipment.getStacks().findById(selectedItem.getDefinition().getGuid());
					if (consumableOutput != null) {
						equipment.getEquipment().equip(testSlot, consumableOutput);
					}
				}
			}
		}

	}


}

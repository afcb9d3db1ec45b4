package com.brararix.core.effect.item;

import entity.CharacterBase;
import app.item.ItemInstance;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;
import app.game.session.GameSession2;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Runs discovery on the player's gear in every slot except the consumable one,
 * and reports each item that gets discovered.
 */
public class ItemDiscoverGearEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {

	/** Must always have an empty constructor. Don't store state in here. */
	public ItemDiscoverGearEffect() {
		super(ItemDiscoverGearEffect.class.getSimpleName(), "4bd919a1-c20f-450b-8cbb-07f83be581d4",
				EffectPerformType.NO_TILE);
	}

	@Override
	public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
		return new ItemDiscoverGearEffect();
	}

	@Override
	public void applyNoTile(GameSession2<?> session) {
		// Acts on the player's gear only, and no tile is read.
		CharacterBase player = session.getItemState().getPlayerEntity();
		EquippedGear gear = player.getAnimator().getEquipment();

		// Slots are visited in EquipSlot declaration order, so the messages appear in that order.
		for (EquipSlot slot : EquipSlot.values()) {
			// We don't need to check for consumables.
			if (EquipSlot.CONSUMABLE == slot) {
				continue;
			}

			ItemInstance item = gear.get(slot);
			if (item == null) {
				continue;
			}
			// Items that the quest state already reports through isEquipped get no message.
			if (session.getQuestState().isKnownItem(item)) {
				continue;
			}
			// Can we learn about this item at all?
			if (!session.getQuestState().discoverItem(session, item)) {
				continue;
			}
			// Each discovered item gets its own message, so several slots can produce several
			// messages in one apply.
			MessageQueue message = MessageQueue.obtain();
			message.post("Discovered", MessageType.NONE);
			message.post(item.getDefinition().getFlavorText(), MessageType.NAME);
			session.getLogState().displayMessage(message);
		}
	}
}

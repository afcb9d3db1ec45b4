package com.brararix.core.effect.item;

import entity.CharacterBase;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemInstance;
import app.item.TriggerType;
import app.state.ItemState;
import app.game.session.GameSession2;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.log.LogLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Destroys the matching items on the target tile and runs their
 * ITEM_DESTROYED trigger scripts.
 */
public class ItemDestroyInTileEffect extends TileEffectBase<ItemDestroyInTileEffectIniField> implements SingleTileEffectDefinition<ItemDestroyInTileEffectIniField> {

	/** Must always have an empty constructor. Don't store state in here. */
	public ItemDestroyInTileEffect() {
		super(ItemDestroyInTileEffect.class.getSimpleName(), "6f621b79-8953-4a1c-8242-3dd644e59f3a",
				EffectPerformType.SINGLE_TILE);
	}

	@Override
	public TileEffectDefinition<ItemDestroyInTileEffectIniField> copy() {
		return new ItemDestroyInTileEffect();
	}

	@Override
	public void applySingle(GameSession2<?> session, Tile target, long currentGameTurn) {
		ItemState itemState = session.getAchievementState();
		List<ItemInstance> items = itemState.getItems(target, currentGameTurn);
		if ((items == null) || (items.isEmpty())) {
			return; // abort
		}

		// Only stackable items are destroyed, and any other item on the tile stays.
		List<ItemInstance> itemsToRemove = new ArrayList<>();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			ItemInstance item = items.get(i);
			if (item.getDefinition().isStackable()) {
				itemsToRemove.add(item);
			}
		}
		if (itemsToRemove.isEmpty()) {
			return; // abort
		}

		// Events are collected during removal and scheduled only after every item is gone and the
		// tile is refreshed.
		List<String> eventsToExecute = new ArrayList<>();
		boolean didWeRemoveAnything = false;
		boolean showedMessage = false;
		int itemSize = itemsToRemove.size();
		for (int i = 0; i < itemSize; i++) {
			ItemInstance item = itemsToRemove.get(i);

			// Add trigger scripts for the related item.
			Item definition = item.getDefinition();
			TriggerType trigger = TriggerType.ITEM_DESTROYED;
			// Each item can add two events, the definition's first and then the instance's. Three
			// items with both give six, and duplicates are kept.
			String triggeredEvent = definition.getTriggerScript(trigger);
			if (triggeredEvent != null) {
				eventsToExecute.add(triggeredEvent);
			}

			// Add trigger scripts for the item itself.
			triggeredEvent = item.getTriggerScript(session, trigger);
			if (triggeredEvent != null) {
				eventsToExecute.add(triggeredEvent);
			}

			// Show a message, if this was remotely visible.
			if (showedMessage || (LogLib.isNearby(session, target, currentGameTurn))) {
				showedMessage = true;
				// Pick the flavor text or the description as the item's name.
				MessageQueue message;
				// Known items are named by flavor text and all others by description.
				if (session.getQuestState().isKnownItem(item)) {
					message = MessageQueue.obtain();
					message.post(item.getDefinition().getFlavorText(), MessageType.NAME);
				} else {
					message = MessageQueue.obtain();
					message.post(item.getDefinition().getDescription(), MessageType.NAME);
				}
				message.post("is destroyed", MessageType.NONE);
				session.getLogState().displayMessage(message);
			}

			// Delete the item:
			itemState.removeItem(item, target, currentGameTurn);
			didWeRemoveAnything = true;
		}

		// The point must not be used after recycle().
		GridPoint point = GridPoint.fromPosition(target, currentGameTurn);
		itemState.lock(point);
		point.recycle();

		// Refresh the overlay if the player is here, and report the changed items.
		if (didWeRemoveAnything) {
			CharacterBase player = session.getItemState().getPlayerEntity();
			if (player.getLocation().equals(target)) {
				// The overlay is refreshed only when the player stands on the target tile and
				// getCreatedAt equals the current turn.
				if (player.getCreatedAt() == currentGameTurn) {
					session.getChatState().getHighlightMenu().refresh(session, false);
				}
			}
			// The items-changed notice is sent once per call, not once per item.
			session.getEphemeraState().expireStaleEphemera(itemState, target, currentGameTurn);
		}

		// Execute any triggered events.
		int eventSize = eventsToExecute.size();
		for (int i = 0; i < eventSize; i++) {
			String event = eventsToExecute.get(i);
			session.getEffectState().scheduleEvent(session, event, target, target, currentGameTurn);
		}

	}
}

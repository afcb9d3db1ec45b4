package com.brararix.core.effect.item;

import entity.CharacterBase;
import npc.ScriptedNpc;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemInstance;
import app.game.session.GameSession2;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Add the item to the inventory of the character on the target tile.
 * If we successfully added the item, then run SUCCESS_EVENT.
 * If we didn't, then run FAIL_EVENT.
 * If it's null or not valid, then do nothing.
 */
public class ItemCreateAndAddToInventoryEffect extends TileEffectBase<ItemCreateAndAddToInventoryEffectIniField> implements SingleTileEffectDefinition<ItemCreateAndAddToInventoryEffectIniField> {
	private String successEvent;
	private String failEvent;
	private String itemToAdd;

	/** Must always have an empty constructor. Don't store state in here. */
	public ItemCreateAndAddToInventoryEffect() {
		// The name passed up is the simple class name, so renaming the class changes the effect's
		// name.
		super(ItemCreateAndAddToInventoryEffect.class.getSimpleName(), "501498a3-afef-446c-8225-090445a877a6",
				EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(Map<String, String> paramsOrNull) {
		super.loadParams(paramsOrNull);
		// A missing key leaves this null, which makes applySingle return at its first check.
		this.itemToAdd = paramsOrNull.get(ItemCreateAndAddToInventoryEffectIniField.ITEM_TO_ADD.getKey());
		this.successEvent = paramsOrNull.get(ItemCreateAndAddToInventoryEffectIniField.SUCCESS_EVENT.getKey());
		this.failEvent = paramsOrNull.get(ItemCreateAndAddToInventoryEffectIniField.FAIL_EVENT.getKey());
	}

	@Override
	public TileEffectDefinition<ItemCreateAndAddToInventoryEffectIniField> copy() {
		return new ItemCreateAndAddToInventoryEffect();
	}

	@Override
	public void applySingle(GameSession2<?> session, Tile target, long currentGameTurn) {
		
		// Validate step 1# - Is itemToAdd null - if yes, return
		if (itemToAdd == null) {
			return;
		}
		
		// Validate step 2# - Is itemToAdd a valid item - if not, return
		Item definition = session.getAchievementState().getItemDefinitions()
				.getItem(itemToAdd);
		if (definition == null) {
			// An unknown item GUID is logged and ends the effect without scheduling either event.
			Log2.warnWith(getName() + " trying to add misssing item '" + itemToAdd +
					"'", this);
			return;
		}

		// Validate step 3# - Find the character at the target location - if there is none, return
		CharacterBase character = findCharacterAt(session, target, currentGameTurn);
		// With no character on the target tile the effect ends here, and the fail event is not
		// scheduled.
		if (character == null) {
			return;
		}

		// Step 4# - Create the item instance
		ItemInstance itemInstance = session.getAchievementState().getItemDefinitions()
				.createItemFromEntity(session, definition, currentGameTurn);
		
		// Step 5# - Try to add it to the inventory and run the matching event
		if( character.getAnimator().getStacks().add(itemInstance) ) {
			// A scripted NPC is set active in the same branch, before the success event is
			// scheduled.
			if( character instanceof ScriptedNpc ) {
				ScriptedNpc npc = (ScriptedNpc)character;
				npc.setActive(true);
			}
			
			// Unset or empty event names are skipped. The target tile is passed as both source and
			// target of the event.
			if ((successEvent != null) && !successEvent.isEmpty()) {
				session.getEffectState().scheduleEvent(session, successEvent, target, target, currentGameTurn);
			} 
			
		} else if ((failEvent != null) && !failEvent.isEmpty()) {
			session.getEffectState().scheduleEvent(session, failEvent, target, target, currentGameTurn);
		}
	}
}

/*
 * Looks up the configured item definition and checks the stack container of the character on the
 * source tile against the cost. With enough items it removes costAmount of them and picks the paid
 * effect and event; otherwise it picks the not-paid pair. loadParams must run before apply, since
 * the fields start as null, 0 and false, and copy returns a fresh instance without them.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemInstance;
import app.util.log.Log2;
import app.util2.ParseUtil;
import entity.CharacterBase;
import game.item.stack.StackContainer;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Charges items instead of a resource: takes a number of the required item from the inventory of
 * the character on the source tile. Follow-ups run as in ResourceCostEffect, and can run with
 * source and destination swapped.
 */
public class ItemCostEffect extends TileEffectBase<ItemCostEffectIniField>
		implements DirectionalTileEffectDefinition<ItemCostEffectIniField> {

	private String itemRequired;
	private long costAmount;
	private String paidEvent;
	private String notPaidEvent;
	private String paidEffect;
	private String notPaidEffect;
	private boolean isReverseDirection;

	public ItemCostEffect() {
		super(ItemCostEffect.class.getSimpleName(), "2040f217-82ef-4dac-9b0f-41d01cbd884e",
				EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> params) {
		super.loadParams(params);
		ItemCostEffectIniField field;

		itemRequired = params.get(ItemCostEffectIniField.ITEM_REQUIRED.getKey());

		field = ItemCostEffectIniField.ITEM_COST_AMOUNT;
		// ParseUtil gets the field default of 1 as its fallback; a cost of 0 or below passes the
		// count check with nothing taken, so the paid branch runs.
		costAmount = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());

		field = ItemCostEffectIniField.IS_REVERSE_DIRECTION;
		isReverseDirection = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

		paidEvent = params.get(ItemCostEffectIniField.EVENT_PAID.getKey());
		notPaidEvent = params.get(ItemCostEffectIniField.EVENT_NOT_PAID.getKey());
		paidEffect = params.get(ItemCostEffectIniField.EFFECT_PAID.getKey());
		notPaidEffect = params.get(ItemCostEffectIniField.EFFECT_NOT_PAID.getKey());
	}

	@Override
	public TileEffectDefinition<ItemCostEffectIniField> copy() {
		return new ItemCostEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> gs, Tile src, Tile dst, long currentTimeMs) {
		CharacterBase characterOnTile = findCharacterAt(gs, src, currentTimeMs);
		// With no character on the source tile, neither the paid nor the not-paid follow-up runs.
		if (characterOnTile == null) {
			return;
		}

		// A null item name skips the lookup and ends in the warning below.
		Item definition = itemRequired == null ? null : gs.getAchievementState().getItemDefinitions().getItem(itemRequired);
		if (definition == null) {
			Log2.warnWith("No item definition found for '" + itemRequired + "', can't charge in " + getName(), this);
			return;
		}

		StackContainer bag = characterOnTile.getAnimator().getStacks();

		String nextEventKey;
		String nextEffectKey;

		// Holding exactly the cost counts as paid.
		if (bag.countOf(definition) >= costAmount) {
			// Pay up! One item of the definition is taken at a time.
			for (long i = 0; i < costAmount; i++) {
				// Looked up again on each pass, because the instance found before was just
				// removed.
				ItemInstance paid = bag.findById(definition.getGuid());
				bag.removeById(paid.getInstanceId());
			}

			nextEventKey = paidEvent;
			nextEffectKey = paidEffect;
		} else {
			// Not enough items to pay
			nextEventKey = notPaidEvent;
			nextEffectKey = notPaidEffect;
		}

		// Both follow-ups get the swapped order: with src A, dst B and isReverseDirection true,
		// first is B and second is A.
		Tile first = (isReverseDirection) ? dst : src;
		Tile second = (isReverseDirection) ? src : dst;

		// The effect runs before the event is scheduled; a null or empty name skips that
		// follow-up.
		if (nextEffectKey != null && !nextEffectKey.isEmpty()) {
			gs.getEffectState().runTileEffect(gs, nextEffectKey, first, second, currentTimeMs);
		}

		if (nextEventKey != null && !nextEventKey.isEmpty()) {
			gs.getEffectState().scheduleEvent(gs, nextEventKey, first, second, currentTimeMs);
		}
	}
}

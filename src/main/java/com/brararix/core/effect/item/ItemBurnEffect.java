package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemInstance;
import app.item.TriggerType;
import app.state.ItemState;
import app.util2.ListCodec;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Burns the items lying on the target tile: removes them and runs their ITEM_BURNED trigger
 * scripts, as ItemDestroyInTileEffect does for ITEM_DESTROYED and DecoratorBurnEffect for
 * decorators.
 */
public class ItemBurnEffect extends TileEffectBase<ItemBurnEffectIniField> implements SingleTileEffectDefinition<ItemBurnEffectIniField> {

	private final List<String> itemTags;
	private String burnedEvent;

	/** Must always have an empty constructor. Don't store state in here. */
	public ItemBurnEffect() {
		super(ItemBurnEffect.class.getSimpleName(), "4515d87a-36b3-40be-9aa3-409f82621673",
				EffectPerformType.SINGLE_TILE);
		itemTags = new ArrayList<>();
	}

	@Override
	public void loadParams(Map<String, String> params) {
		super.loadParams(params);
		itemTags.clear();
		itemTags.addAll(ListCodec.decode(params.get(ItemBurnEffectIniField.ITEM_TAGS.getKey())));
		burnedEvent = params.get(ItemBurnEffectIniField.EVENT_BURNED.getKey());
	}

	@Override
	public TileEffectDefinition<ItemBurnEffectIniField> copy() {
		return new ItemBurnEffect();
	}

	@Override
	public void applySingle(GameSession2<?> session, Tile target, long currentGameTurn) {
		ItemState itemState = session.getAchievementState();
		List<ItemInstance> items = itemState.getItems(target, currentGameTurn);
		if ((items == null) || (items.isEmpty())) {
			return;
		}

		// Collected first, so the ground list is not changed while it is walked.
		List<ItemInstance> itemsToBurn = new ArrayList<>();
		for (int i = 0, size = items.size(); i < size; i++) {
			ItemInstance item = items.get(i);
			if (itemTags.isEmpty() || item.getDefinition().hasAnyTag(itemTags)) {
				itemsToBurn.add(item);
			}
		}
		if (itemsToBurn.isEmpty()) {
			return;
		}

		// Each item can add two events, the definition's first and then the instance's.
		List<String> eventsToExecute = new ArrayList<>();
		for (int i = 0, size = itemsToBurn.size(); i < size; i++) {
			ItemInstance item = itemsToBurn.get(i);
			Item definition = item.getDefinition();
			String triggeredEvent = definition.getTriggerScript(TriggerType.ITEM_BURNED);
			if (triggeredEvent != null) {
				eventsToExecute.add(triggeredEvent);
			}
			triggeredEvent = item.getTriggerScript(session, TriggerType.ITEM_BURNED);
			if (triggeredEvent != null) {
				eventsToExecute.add(triggeredEvent);
			}

			itemState.removeItem(item, target, currentGameTurn);
		}
		session.getEphemeraState().expireStaleEphemera(itemState, target, currentGameTurn);

		if (burnedEvent != null && !burnedEvent.isEmpty()) {
			eventsToExecute.add(burnedEvent);
		}
		for (int i = 0, size = eventsToExecute.size(); i < size; i++) {
			session.getEffectState().scheduleEvent(session, eventsToExecute.get(i), target, target, currentGameTurn);
		}
	}
}

package com.brararix.core.effect.item;

import app.creature.CharacterType;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.Item;
import app.util.log.Log2;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Checks whether the required item would fit in the inventory of the character on the target
 * tile, without adding it. Runs the could-add event and effect if it fits, and the could-NOT-add
 * ones if it does not.
 */
public class ItemCouldAddEffect extends TileEffectBase<ItemCouldAddEffectIniField> implements SingleTileEffectDefinition<ItemCouldAddEffectIniField> {
	private String itemRequired;
	private String eventCouldAdd;
	private String eventCouldNotAdd;
	private String effectCouldAdd;
	private String effectCouldNotAdd;
	private boolean isOnlyRunForPlayer;

	/** Must always have an empty constructor. Don't store state in here. */
	public ItemCouldAddEffect() {
		super(ItemCouldAddEffect.class.getSimpleName(), "2c3d9c2e-4cd4-461a-bb62-0c49f0d7055e",
				EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(Map<String, String> params) {
		super.loadParams(params);
		this.itemRequired = params.get(ItemCouldAddEffectIniField.ITEM_REQUIRED.getKey());
		this.eventCouldAdd = params.get(ItemCouldAddEffectIniField.EVENT_COULD_ADD.getKey());
		this.eventCouldNotAdd = params.get(ItemCouldAddEffectIniField.EVENT_COULD_NOT_ADD.getKey());
		this.effectCouldAdd = params.get(ItemCouldAddEffectIniField.EFFECT_COULD_ADD.getKey());
		this.effectCouldNotAdd = params.get(ItemCouldAddEffectIniField.EFFECT_COULD_NOT_ADD.getKey());
		this.isOnlyRunForPlayer = ParseUtil.parseBooleanWithFallback(
				params.get(ItemCouldAddEffectIniField.IS_ONLY_RUN_FOR_PLAYER.getKey()),
				ItemCouldAddEffectIniField.IS_ONLY_RUN_FOR_PLAYER.getDefault());
	}

	@Override
	public TileEffectDefinition<ItemCouldAddEffectIniField> copy() {
		return new ItemCouldAddEffect();
	}

	@Override
	public void applySingle(GameSession2<?> session, Tile target, long currentGameTurn) {
		if (itemRequired == null || itemRequired.isEmpty()) {
			return;
		}

		Item definition = session.getAchievementState().getItemDefinitions().getItem(itemRequired);
		if (definition == null) {
			Log2.warnWith(getName() + " checking missing item '" + itemRequired + "'", this);
			return;
		}

		// With no character on the target tile neither branch runs.
		CharacterBase character = findCharacterAt(session, target, currentGameTurn);
		if (character == null) {
			return;
		}

		if (isOnlyRunForPlayer && !CharacterType.PLAYER.getKey().equals(character.getTypeName())) {
			return;
		}

		// The bag is only asked; nothing is added.
		final boolean couldAdd = character.getAnimator().getStacks().canAdd(definition);
		final String event = couldAdd ? eventCouldAdd : eventCouldNotAdd;
		final String effect = couldAdd ? effectCouldAdd : effectCouldNotAdd;

		// Unset or empty names are skipped. The target tile is both source and target.
		if (effect != null && !effect.isEmpty()) {
			session.getEffectState().runTileEffect(session, effect, target, target, currentGameTurn);
		}
		if (event != null && !event.isEmpty()) {
			session.getEffectState().scheduleEvent(session, event, target, target, currentGameTurn);
		}
	}
}

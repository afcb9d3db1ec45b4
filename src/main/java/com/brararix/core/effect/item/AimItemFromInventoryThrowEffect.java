package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.item.ItemInstance;
import app.item.TriggerType;
import app.metrics.entry.CharacterStat;
import app.state.AttackType;
import app.tile.effect.TileEvent;
import app.util.log.Log2;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Starts aiming a throw of the item selected in the inventory, as the item menu's throw button
 * does: the item's THROW trigger script becomes the pending event, run on the tile the player
 * then picks.
 */
public class AimItemFromInventoryThrowEffect extends TileEffectBase<AimItemFromInventoryThrowEffectIniField> implements NoTileEffectDefinition<AimItemFromInventoryThrowEffectIniField> {

	/** Must always have an empty constructor. Don't store state in here. */
	public AimItemFromInventoryThrowEffect() {
		super(AimItemFromInventoryThrowEffect.class.getSimpleName(), "c6a0ca57-a27a-4521-9fc2-8ea53cba95a5",
				EffectPerformType.NO_TILE);
	}

	@Override
	public void loadParams(Map<String, String> params) {
		super.loadParams(params);
	}

	@Override
	public TileEffectDefinition<AimItemFromInventoryThrowEffectIniField> copy() {
		return new AimItemFromInventoryThrowEffect();
	}

	@Override
	public void applyNoTile(GameSession2<?> session) {
		startThrowAim(this, session);
	}

	/**
	 * Returns whether aiming started. Nothing starts for a dead player, with no selected item, or
	 * when the item's THROW script is missing or unknown.
	 */
	static boolean startThrowAim(TileEffectBase<?> effect, GameSession2<?> session) {
		final CharacterBase player = session.getItemState().getPlayerEntity();
		if (player.isInitialized() || player.isDead()) {
			Log2.warnWith("Can't throw item, player is dead", effect);
			return false;
		}

		final ItemInstance instance = session.getChatState().getInventoryGrid().getSelectedItem();
		if (instance == null) {
			Log2.errorWith("No selected inventory item to throw for " + effect.getName(), effect);
			return false;
		}

		final String throwScript = instance.getDefinition().getTriggerScript(TriggerType.THROW);
		if (throwScript == null) {
			Log2.errorWith("Null " + TriggerType.THROW.getKey() + " event for '" + instance.getDefinition().getName() + "' definition.", effect);
			return false;
		}
		final TileEvent event = session.getEffectState().getEventRegistry().getEvent(throwScript);
		if (event == null) {
			Log2.errorWith("Null " + TriggerType.THROW.getKey() + " event for '" + throwScript + "' event.", effect);
			return false;
		}

		// Item and event are stored on the event state before startAim runs.
		session.getEffectState().setSelectedItem(instance);
		session.getEffectState().setPendingEvent(event);
		session.getEffectState().startAim(session, CharacterStat.THROW_DISTANCE, AttackType.THROWN);
		return true;
	}
}

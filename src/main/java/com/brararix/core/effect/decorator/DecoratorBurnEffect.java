/*
 * Removes every burnable decorator from one tile. It finds the tile's chunk store and splits the
 * tile's decorators into burnable and kept ones. It writes back only the kept ones, then schedules
 * each burnable decorator's burn event on the tile. The grid point taken at the start is recycled
 * on every exit path, and the local tile is released on every path after it is created.
 */
package com.brararix.core.effect.decorator;

import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.math.CoordinateUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecoratorBurnEffect extends TileEffectBase<DecoratorBurnEffectIniField>
										   implements SingleTileEffectDefinition<DecoratorBurnEffectIniField> {

	public DecoratorBurnEffect() {
		super(DecoratorBurnEffect.class.getSimpleName(),
			  "dd0ffcb2-5ff4-4417-adb0-18600de6c623",
			  EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(Map<String, String> paramMap) {
		super.loadParams(paramMap);
	}

	@Override
	public TileEffectDefinition<DecoratorBurnEffectIniField> copy() {
		return new DecoratorBurnEffect();
	}

	@Override
	public void applySingle(GameSession2<?> session, Tile targetTile, long startMillis) {
		// Grid point of the chunk holding the tile; every return below recycles it.
		final GridPoint pt = GridPoint.fromPosition(targetTile, startMillis);
		final DecoratorStore chunk = session.getDecoratorState().getStore(pt);
		if (chunk == null) {
			pt.recycle();
			return;
		}

		// The store is queried with chunk-local coordinates, so the world tile is converted first.
		final Tile localTargetTile = CoordinateUtil.toLocalCoords(targetTile);
		final List<DecoratorDefinition> decorators = chunk.decoratorsAt(localTargetTile);
		if (decorators == null) {
			localTargetTile.release();
			pt.recycle();
			return;
		}

		final List<String> burnEvents = new ArrayList<>();
		final List<DecoratorDefinition> toStore = new ArrayList<>();

		boolean anyBurnedUp = false;

		final int decoratorCount = decorators.size();
		for (int i = 0; i < decoratorCount; i++) {
			final DecoratorDefinition decorator = decorators.get(i);
			// Burnable decorators are dropped and non-burnable ones kept in their original order;
			// an ambient continuous decorator also has its source removed via the platform info,
			// using the world tile.
			if (decorator.isBurnable()) {
				if (decorator.getOnBurnEvent() != null && !decorator.getOnBurnEvent().isEmpty()) {
					burnEvents.add(decorator.getOnBurnEvent());
				}
				if (decorator.isAmbientContinuous()) {
					session.getPlatformInfo().removeSourceFromObject(decorator, targetTile, startMillis);
				}
				anyBurnedUp = true;
			} else {
				toStore.add(decorator);
			}
		}

		// Nothing is written when no decorator burned, so a tile holding only non-burnable
		// decorators stays untouched.
		if (anyBurnedUp) {
			// For example, three decorators with two burnable leave one to store; if all three
			// burn, the tile entry is removed rather than set to an empty list.
			if (toStore.isEmpty()) {
				chunk.removeTile(localTargetTile);
			} else {
				chunk.setDecorators(localTargetTile, toStore);
			}
			session.getDecoratorState().getChunkList().add(pt);
			session.getTriggerDispatcher().release(pt);

			// Events are scheduled only after the store is updated, one per burnable decorator
			// with a non-empty event, so repeated event guids fire once each.
			final int eventCount = burnEvents.size();
			for (int i = 0; i < eventCount; i++) {
				final String burnEvent = burnEvents.get(i);
				session.getEffectState().scheduleEvent(session, burnEvent, targetTile, targetTile, startMillis);
			}
		}
		localTargetTile.release();
		pt.recycle();
	}
}

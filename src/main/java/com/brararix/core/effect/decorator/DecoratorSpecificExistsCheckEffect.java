/*
 * Checks whether a tile carries a decorator with a given GUID and branches on the answer.
 * loadParams stores the GUID to look for and, for each outcome, an event name and an effect name.
 * applySingle scans the tile's decorators, then schedules the chosen event and applies the chosen
 * effect to the same tile; both steps are optional.
 */
package com.brararix.core.effect.decorator;

import app.decorator.DecoratorDefinition;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

public class DecoratorSpecificExistsCheckEffect extends TileEffectBase<DecoratorSpecificExistsCheckIniField>
		implements SingleTileEffectDefinition<DecoratorSpecificExistsCheckIniField> {

	private String lookForDecorator;
	private String foundEffect;
	private String notFoundEffect;
	private String foundEvent;
	private String notFoundEvent;

	public DecoratorSpecificExistsCheckEffect() {
		super(DecoratorSpecificExistsCheckEffect.class.getSimpleName(),
				"0d88e4d7-e833-4e63-8d48-363f49951cb2",
				EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(final Map<String, String> param) {
		super.loadParams(param);
		this.lookForDecorator = param.get(DecoratorSpecificExistsCheckIniField.LOOK_FOR_DECORATOR.getKey());
		this.foundEffect = param.get(DecoratorSpecificExistsCheckIniField.DECORATOR_FOUND_EFFECT.getKey());
		this.notFoundEffect = param.get(DecoratorSpecificExistsCheckIniField.DECORATOR_NOT_FOUND_EFFECT.getKey());
		this.foundEvent = param.get(DecoratorSpecificExistsCheckIniField.DECORATOR_FOUND_EVENT.getKey());
		this.notFoundEvent = param.get(DecoratorSpecificExistsCheckIniField.DECORATOR_NOT_FOUND_EVENT.getKey());
	}

	@Override
	public TileEffectDefinition<DecoratorSpecificExistsCheckIniField> copy() {
		return new DecoratorSpecificExistsCheckEffect();
	}

	@Override
	public void applySingle(final GameSession2<?> gameState, final Tile tile, final long millisTime) {
		// Only a null setting stops the effect here; the scan compares GUIDs, not names, so the
		// setting must hold the decorator's GUID.
		if (this.lookForDecorator == null) {
			Log2.errorWith("Missing search decorator in " + this.getName() + ", skipping.", this);
			return;
		}
		List<DecoratorDefinition> currentDecorators = gameState.getDecoratorState().getDecorations(tile, millisTime);
		boolean hasDecorator = false;
		// A null or empty list counts as not found.
		if ((currentDecorators != null) && !currentDecorators.isEmpty()) {
			int numDefs = currentDecorators.size();
			for (int i = 0; i < numDefs; i++) {
				// Stops at the first decorator whose GUID matches.
				if (currentDecorators.get(i).getGuid().equals(this.lookForDecorator)) {
					hasDecorator = true;
					break;
				}
			}
		}
		String nextEvent;
		String nextEffect;
		if (!hasDecorator) {
			nextEvent = this.notFoundEvent;
			nextEffect = this.notFoundEffect;
		} else {
			nextEvent = this.foundEvent;
			nextEffect = this.foundEffect;
		}
		// Event and effect run independently: either, both or neither may run, and a null or empty
		// name skips that step. The event is scheduled before the effect is applied, with the tile
		// as both origin and target.
		if ((nextEvent != null) && !nextEvent.isEmpty()) {
			gameState.getEffectState().scheduleEvent(gameState, nextEvent, tile, tile, millisTime);
		}
		if ((nextEffect != null) && !nextEffect.isEmpty()) {
			TileEffectDefinition nextEffectDef = gameState.getEffectState().getTileEffectLibrary().getDefinition(nextEffect);
			// An effect name that the tile effect library can't resolve is skipped without a log.
			if (nextEffectDef != null) {
				TileEffectBase.applyDefinition(gameState, nextEffectDef, tile, tile, millisTime);
			}
		}
	}
}

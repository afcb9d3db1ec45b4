/*
 * Replaces every instance of one named decorator, in the chunk that holds the given tile, with
 * another named decorator. applySingle resolves both names and asks the chunk's store for every
 * local tile holding the old decorator's GUID. At each such tile it adds the new decorator and
 * removes the old one, keeping platform ambient sources at the matching world tile in step. A
 * chunk where anything changed is marked and released on the trigger dispatcher.
 */
package com.brararix.core.effect.decorator;

import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecoratorReplaceInChunkEffect extends TileEffectBase<DecoratorReplaceEffectIniField>
		implements SingleTileEffectDefinition<DecoratorReplaceEffectIniField> {

	private String decoratorToReplace;
	private String decoratorToSet;

	public DecoratorReplaceInChunkEffect() {
		super(DecoratorReplaceInChunkEffect.class.getSimpleName(),
				"8d2fc862-7ba0-431f-9a36-fd3bd9f2f895",
				EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(final Map<String, String> param) {
		super.loadParams(param);
		decoratorToReplace = param.get(DecoratorReplaceEffectIniField.DECORATOR_TO_REPLACE.getKey());
		decoratorToSet = param.get(DecoratorReplaceEffectIniField.DECORATOR_TO_SET.getKey());
	}

	@Override
	public TileEffectDefinition<DecoratorReplaceEffectIniField> copy() {
		return new DecoratorReplaceInChunkEffect();
	}

	@Override
	public void applySingle(final GameSession2<?> gameState, final Tile tile, final long millisTime) {
		// An empty or absent name to replace ends the effect silently, before any lookup.
		if ((this.decoratorToReplace == null) || this.decoratorToReplace.isEmpty()) {
			return;
		}
		DecoratorDefinition decoratorReplace = gameState.getDecoratorState().getDecorationIndex().getByName(this.decoratorToReplace);
		if (decoratorReplace == null) {
			Log2.warnWith("No decorator definition found for '" + this.decoratorToReplace + "', can't run : " + this.getName(), this);
			return;
		}
		// Not checked for null: if this name doesn't resolve, the matches are only removed, so the
		// effect deletes them across the chunk.
		DecoratorDefinition decoratorSet = gameState.getDecoratorState().getDecorationIndex().getByName(this.decoratorToSet);
		GridPoint chunkLoc = GridPoint.fromPosition(tile, millisTime);
		DecoratorStore decoratorStore = gameState.getDecoratorState().getStore(chunkLoc);
		if (decoratorStore == null) {
			Log2.warnWith("Null decorator map at " + chunkLoc + ", can't fire effect " + this.getName(), this);
			chunkLoc.recycle();
			return;
		}
		// Chunk origin in world tile coordinates
		long xOffset = chunkLoc.getX() * 64L;
		// Example: chunk (2, -1) and local tile (5, 7) give world tile (133, -57), which is the
		// tile passed to the platform for ambient sources.
		long yOffset = chunkLoc.getY() * 64L;
		List<Tile> decoratorLocs = decoratorStore.tilesOfType(decoratorReplace.getGuid());
		// The loop edits the store, so it walks a copy whose contents can't change during the
		// loop.
		List<Tile> decoratorsList = new ArrayList<>(decoratorLocs);
		int numLocs = decoratorsList.size();
		Tile locCurrent;
		boolean changed = false;
		for (int i = 0; i < numLocs; i++) {
			// Each local tile is copied, and the copy is released at the end of its iteration.
			locCurrent = decoratorsList.get(i).copy();
			if (decoratorSet != null) {
				decoratorStore.addDecorator(locCurrent, decoratorSet);
				changed = true;
				if (decoratorSet.isAmbientContinuous()) {
					Tile tile2 = Tile.of(xOffset + locCurrent.getX(),
							yOffset + locCurrent.getY());
					gameState.getPlatformInfo().addSourceToObject(decoratorSet, tile2, millisTime);
					tile2.release();
				}
			}
			// changed is set by any add or any successful removal, so the chunk is marked as soon
			// as one decorator is added or removed.
			if (decoratorStore.removeDecorator(locCurrent, decoratorReplace)) {
				changed = true;
				if (decoratorReplace.isAmbientContinuous()) {
					Tile tile2 = Tile.of(locCurrent.getX() + xOffset,
							locCurrent.getY() + yOffset);
					gameState.getPlatformInfo().removeSourceFromObject(decoratorReplace, tile2, millisTime);
					tile2.release();
				}
			}
			locCurrent.release();
		}
		if (changed) {
			gameState.getDecoratorState().getChunkList().add(chunkLoc);
			gameState.getTriggerDispatcher().release(chunkLoc);
		}
		chunkLoc.recycle();
	}
}

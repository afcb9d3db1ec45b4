/*
 * Replaces one randomly chosen instance of a named decorator in the chunk that holds the given
 * tile. Both names must be set and must resolve in the decoration index, or the effect returns
 * before touching the store. The store lists the chunk-local tiles that hold the old decorator's
 * GUID, and one is picked with the game random. The new decorator is added there and the old one
 * removed, ambient sources are updated at the world tile, and the chunk is marked and released on
 * the trigger dispatcher.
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

import java.util.List;
import java.util.Map;

public class DecoratorReplaceSingleInChunkEffect extends TileEffectBase<DecoratorReplaceEffectIniField>
		implements SingleTileEffectDefinition<DecoratorReplaceEffectIniField> {

	private String decoratorToReplace;
	private String decoratorToSet;

	public DecoratorReplaceSingleInChunkEffect() {
		super(DecoratorReplaceSingleInChunkEffect.class.getSimpleName(),
				"128ed311-d4e3-4545-80e2-adf8a8ef08e1",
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
		return new DecoratorReplaceSingleInChunkEffect();
	}

	@Override
	public void applySingle(final GameSession2<?> gameState, final Tile tile, final long millisTime) {
		// Unlike the chunk-wide variant, a missing name to set stops the effect here, so once past
		// these checks a decorator is always added.
		if ((this.decoratorToReplace == null) || this.decoratorToReplace.isEmpty()) {
			return;
		}
		if ((this.decoratorToSet == null) || this.decoratorToSet.isEmpty()) {
			return;
		}
		DecoratorDefinition decoratorReplace = gameState.getDecoratorState().getDecorationIndex().getByName(this.decoratorToReplace);
		if (decoratorReplace == null) {
			Log2.warnWith("No decorator definition found for '" + this.decoratorToReplace + "', can't run : " + this.getName(), this);
			return;
		}
		DecoratorDefinition decoratorSet = gameState.getDecoratorState().getDecorationIndex().getByName(this.decoratorToSet);
		if (decoratorSet == null) {
			Log2.warnWith("No decorator definition found for '" + this.decoratorToSet + "', can't run : " + this.getName(), this);
			return;
		}
		GridPoint chunkLoc = GridPoint.fromPosition(tile, millisTime);
		DecoratorStore decoratorStore = gameState.getDecoratorState().getStore(chunkLoc);
		if (decoratorStore == null) {
			Log2.warnWith("Null decorator map at " + chunkLoc + ", can't fire effect " + this.getName(), this);
			chunkLoc.recycle();
			return;
		}
		List<Tile> decoratorLocs = decoratorStore.tilesOfType(decoratorReplace.getGuid());
		// No instance in this chunk: nothing changes and the chunk isn't marked.
		if (decoratorLocs.isEmpty()) {
			chunkLoc.recycle();
			return;
		}
		// Pick one matching location at random
		int indexSelection = 0;
		// Example: three matches give nextInt(3), an index of 0, 1 or 2; with one match index 0 is
		// used and no random number is drawn, so the game random isn't advanced.
		if (decoratorLocs.size() > 1) {
			indexSelection = gameState.getWorldRandom().getGameRandom().nextInt(decoratorLocs.size());
		}
		// The copy is used for the store edits and ambient offsets and is released at the end.
		Tile locCurrent = decoratorLocs.get(indexSelection).copy();
		decoratorStore.addDecorator(locCurrent, decoratorSet);
		decoratorStore.removeDecorator(locCurrent, decoratorReplace);
		// The world tile is built only when one of the two decorators needs a platform source; for
		// example chunk (1, 0) and local (3, 9) give world (67, 9).
		if (decoratorSet.isAmbientContinuous() || decoratorReplace.isAmbientContinuous()) {
			long xOffset = chunkLoc.getX() * 64L;
			long yOffset = chunkLoc.getY() * 64L;
			Tile tile2 = Tile.of(xOffset + locCurrent.getX(), yOffset + locCurrent.getY());
			if (decoratorSet.isAmbientContinuous()) {
				gameState.getPlatformInfo().addSourceToObject(decoratorSet, tile2, millisTime);
			}
			if (decoratorReplace.isAmbientContinuous()) {
				gameState.getPlatformInfo().removeSourceFromObject(decoratorReplace, tile2, millisTime);
			}
			tile2.release();
		}
		// The chunk is marked whatever removeDecorator returned.
		gameState.getDecoratorState().getChunkList().add(chunkLoc);
		gameState.getTriggerDispatcher().release(chunkLoc);
		locCurrent.release();
		chunkLoc.recycle();
	}
}

/*
 * Replaces decorators on a single tile with another decorator, which is found by name or, if the
 * name doesn't resolve, picked at random among those with configured tags. The decorator to remove
 * is the named one if its name resolves; otherwise it is the tag matches in the tile's list.
 * loadParams stores the names, tag lists and remove-all flag. applySingle resolves definitions
 * from the decoration index and edits the chunk's store at local coordinates. It keeps platform
 * ambient sources in step, then marks the chunk and releases it on the trigger dispatcher after a
 * replacement.
 */
package com.brararix.core.effect.decorator;

import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecoratorReplaceEffect extends TileEffectBase<DecoratorReplaceSingleEffectIniField>
		implements SingleTileEffectDefinition<DecoratorReplaceSingleEffectIniField> {

	/**
	 * Raw values from the config map; an absent key leaves them null.
	 */
	private String decoratorToReplace;
	private String decoratorToSet;
	/**
	 * Used only on the tag path: false stops at the first tag match.
	 */
	private boolean isRemoveAllMatches;
	/**
	 * Final lists that loadParams clears and refills on each load.
	 */
	private final List<String> tagsToReplace;
	private final List<String> tagsToSet;

	public DecoratorReplaceEffect() {
		super(DecoratorReplaceEffect.class.getSimpleName(),
				"21d0451c-676d-4907-af11-a75ccba153a2",
				EffectPerformType.SINGLE_TILE);
		this.tagsToReplace = new ArrayList<>();
		this.tagsToSet = new ArrayList<>();
	}

	@Override
	public void loadParams(final Map<String, String> param) {
		super.loadParams(param);
		decoratorToReplace = param.get(DecoratorReplaceSingleEffectIniField.DECORATOR_TO_REPLACE.getKey());
		decoratorToSet = param.get(DecoratorReplaceSingleEffectIniField.DECORATOR_TO_SET.getKey());
		this.tagsToReplace.clear();
		this.tagsToSet.clear();
		this.tagsToReplace.addAll(ListCodec.decode(param.get(DecoratorReplaceSingleEffectIniField.TAGS_TO_REPLACE.getKey())));
		this.tagsToSet.addAll(ListCodec.decode(param.get(DecoratorReplaceSingleEffectIniField.TAGS_TO_SET.getKey())));
		DecoratorReplaceSingleEffectIniField field = DecoratorReplaceSingleEffectIniField.IS_REMOVE_ALL_MATCHES;
		this.isRemoveAllMatches = ParseUtil.parseBooleanWithFallback(param.get(field.getKey()), field.getDefault());
	}

	@Override
	public TileEffectDefinition<DecoratorReplaceSingleEffectIniField> copy() {
		return new DecoratorReplaceEffect();
	}

	@Override
	public void applySingle(final GameSession2<?> gameState, final Tile tile, final long millisTime) {
		// The named decorator wins; tagsToSet is consulted only when the name doesn't resolve, and
		// the effect stops with an error if neither yields a definition.
		DecoratorDefinition decoratorSet = gameState.getDecoratorState().getDecorationIndex().getByName(decoratorToSet);
		if (decoratorSet == null) {
			// Fall back to a random decorator carrying one of the configured tags
			if (!this.tagsToSet.isEmpty()) {
				decoratorSet = gameState.getDecoratorState().getDecorationIndex()
						.pickRandom(gameState.getWorldRandom().getGameRandom(), this.tagsToSet);
			}
			if (decoratorSet == null) {
				Log2.errorWith("*** No decorator found to set in " + this.getName(), this);
				return;
			}
		}
		// A resolved name selects the named path below; otherwise tagsToReplace must be non-empty
		// for the tag path to run.
		DecoratorDefinition decoratorReplace = gameState.getDecoratorState().getDecorationIndex().getByName(this.decoratorToReplace);
		if ((decoratorReplace == null) && this.tagsToReplace.isEmpty()) {
			Log2.errorWith("*** No decorator set to replace in " + this.getName(), this);
			return;
		}
		GridPoint chunkLoc = GridPoint.fromPosition(tile, millisTime);
		DecoratorStore decoratorStore = gameState.getDecoratorState().getStore(chunkLoc);
		if (decoratorStore == null) {
			Log2.warnWith("Null decorator map at " + chunkLoc + ", can't fire effect " + this.getName(), this);
			chunkLoc.recycle();
			return;
		}
		// Both paths edit the store at chunk-local coordinates while ambient sources use the world
		// tile; tileLocInChunk and chunkLoc are given back at the end of either path.
		Tile tileLocInChunk = CoordinateUtil.toLocalCoords(tile);
		if (decoratorReplace == null) {
			List<DecoratorDefinition> decoratorDefList = decoratorStore.decoratorsAt(tileLocInChunk);
			if (decoratorDefList != null) {
				int defCount = decoratorDefList.size();
				// Example: tagsToReplace [moss] and tile list [A{moss}, B{moss}] remove only A
				// with remove-all off and both with it on; decoratorSet is added once in both
				// cases.
				List<DecoratorDefinition> highestDecorators = new ArrayList<>();
				DecoratorDefinition defCurrent;
				for (int i = 0; i < defCount; i++) {
					defCurrent = decoratorDefList.get(i);
					if (defCurrent.hasAnyTag(this.tagsToReplace)) {
						highestDecorators.add(defCurrent);
						if (!this.isRemoveAllMatches) {
							break;
						}
					}
				}
				int numReplace = highestDecorators.size();
				// With no match nothing is added, so the tile is left unchanged and the chunk
				// isn't marked.
				if (numReplace > 0) {
					Log2.infoWith("Replacing " + numReplace + " decorators with " + decoratorSet.getDecorationName(), this);
					for (int i = 0; i < numReplace; i++) {
						DecoratorDefinition topDef = highestDecorators.get(i);
						boolean removed = decoratorStore.removeDecorator(tileLocInChunk, topDef);
						if (removed && topDef.isAmbientContinuous()) {
							gameState.getPlatformInfo().removeSourceFromObject(topDef, tile, millisTime);
						}
					}
					// Added once, after the removal loop, however many matches were taken.
					decoratorStore.addDecorator(tileLocInChunk, decoratorSet);
					if (decoratorSet.isAmbientContinuous()) {
						gameState.getPlatformInfo().addSourceToObject(decoratorSet, tile, millisTime);
					}
					gameState.getDecoratorState().getChunkList().add(chunkLoc);
					gameState.getTriggerDispatcher().release(chunkLoc);
				}
			}
		} else {
			// Named path: the new decorator is added only if the named one was found and removed
			// on this tile; otherwise a warning is logged and the store is left as it was.
			if (!decoratorStore.removeDecorator(tileLocInChunk, decoratorReplace)) {
				Log2.warnWith("Didn't find " + decoratorReplace.getDecorationName() + " to remove. Can't replace.", this);
			} else {
				Log2.infoWith("Replacing " + decoratorReplace.getDecorationName() + " with " + decoratorSet.getDecorationName(), this);
				decoratorStore.addDecorator(tileLocInChunk, decoratorSet);
				if (decoratorReplace.isAmbientContinuous()) {
					gameState.getPlatformInfo().removeSourceFromObject(decoratorReplace, tile, millisTime);
				}
				if (decoratorSet.isAmbientContinuous()) {
					gameState.getPlatformInfo().addSourceToObject(decoratorSet, tile, millisTime);
				}
				gameState.getDecoratorState().getChunkList().add(chunkLoc);
				gameState.getTriggerDispatcher().release(chunkLoc);
			}
		}
		tileLocInChunk.release();
		chunkLoc.recycle();
	}
}

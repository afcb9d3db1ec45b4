/*
 * Removes decorators whose tags match from one tile, which is either the origin or the target of a
 * directional effect. loadParams fills the flags and the tag list from the config map, and
 * applyDirectional later reads them. applyDirectional finds the chunk store for the tile and
 * collects matching decorators in list order. It then removes them, drops their ambient sources
 * and records the chunk when anything was removed.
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
import entity.CharacterBase;
import npc.ScriptedNpc;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecoratorRemoveByTagsEffect extends TileEffectBase<DecoratorRemoveByTagsIniField>
		implements DirectionalTileEffectDefinition<DecoratorRemoveByTagsIniField> {

	/**
	 * When true the effect works on the target tile, otherwise on the origin tile; the source
	 * character is still looked up on the origin tile either way.
	 */
	private boolean isRunInTarget;
	/**
	 * When false, collecting stops at the first matching decorator in the tile's list.
	 */
	private boolean isRemoveAll;
	/**
	 * When true, the tags of a ScriptedNpc standing on the origin tile also count as search tags,
	 * alongside decoratorTags.
	 */
	private boolean isUseFindDecorator;
	/**
	 * Final and reused: loadParams clears it before refilling, so loading again doesn't append to
	 * the old tags.
	 */
	private final List<String> decoratorTags;

	public DecoratorRemoveByTagsEffect() {
		super(DecoratorRemoveByTagsEffect.class.getSimpleName(),
				"c8f3b77e-bda4-4b2f-8bee-ec378d04b913", EffectPerformType.DIRECTIONAL_TILE);
		this.decoratorTags = new ArrayList<>();
	}

	@Override
	public void loadParams(final Map<String, String> param) {
		super.loadParams(param);
		DecoratorRemoveByTagsIniField field = DecoratorRemoveByTagsIniField.IS_REMOVE_ALL;
		this.isRemoveAll = ParseUtil.parseBooleanWithFallback(param.get(field.getKey()), field.getDefault());
		field = DecoratorRemoveByTagsIniField.IS_RUN_IN_TARGET;
		this.isRunInTarget = ParseUtil.parseBooleanWithFallback(param.get(field.getKey()), field.getDefault());
		field = DecoratorRemoveByTagsIniField.IS_USE_FIND_DECORATOR;
		this.isUseFindDecorator = ParseUtil.parseBooleanWithFallback(param.get(field.getKey()), field.getDefault());
		this.decoratorTags.clear();
		this.decoratorTags.addAll(ListCodec.decode(param.get(DecoratorRemoveByTagsIniField.DECORATOR_TAGS.getKey())));
	}

	@Override
	public TileEffectDefinition<DecoratorRemoveByTagsIniField> copy() {
		return new DecoratorRemoveByTagsEffect();
	}

	@Override
	public void applyDirectional(final GameSession2<?> gameState, final Tile tileOrigin,
								 final Tile tileTarget, final long millisTime) {
		Tile searchTile;
		if (isRunInTarget) {
			searchTile = tileTarget;
		} else {
			searchTile = tileOrigin;
		}
		// pointLoc and tileLocal are handed back with recycle and release on every exit after they
		// are obtained, including the early returns below.
		GridPoint pointLoc = GridPoint.fromPosition(searchTile, millisTime);
		DecoratorStore decoratorStore = gameState.getDecoratorState().getStore(pointLoc);
		if (decoratorStore == null) {
			pointLoc.recycle();
			return;
		}
		// The store is queried with coordinates local to its chunk, so the world tile is converted
		// first.
		Tile tileLocal = CoordinateUtil.toLocalCoords(searchTile);
		List<DecoratorDefinition> decoratorDefList = decoratorStore.decoratorsAt(tileLocal);
		if (decoratorDefList == null) {
			pointLoc.recycle();
			tileLocal.release();
			return;
		}
		int defCount = decoratorDefList.size();
		if (defCount == 0) {
			pointLoc.recycle();
			tileLocal.release();
			return;
		}
		// Stays null unless find mode is on and the origin holds a ScriptedNpc; any other
		// character leaves only the configured tags.
		List<String> attackerTags = null;
		if (this.isUseFindDecorator) {
			CharacterBase sourceEntity = TileEffectBase.findCharacterAt(gameState, tileOrigin, millisTime);
			if ((sourceEntity != null) && (sourceEntity instanceof ScriptedNpc npcEnt)) {
				attackerTags = npcEnt.getTags();
			}
		}
		// An empty list turns that tag source off; with no configured tags and no usable attacker
		// tags nothing can match, so nothing is removed. Example: tags [rock] and tile list
		// [A{rock}, B{tree,rock}] collect only A with remove-all off, and both A and B with it on.
		boolean hasNullTagSet = this.decoratorTags.isEmpty();
		boolean hasNullAttackerTags = !this.isUseFindDecorator || (attackerTags == null) || attackerTags.isEmpty();
		// Matches are gathered first and removed in a second loop, so the list being walked isn't
		// changed during the scan.
		List<DecoratorDefinition> highestDecorators = new ArrayList<>();
		DecoratorDefinition defCurrent;
		// Only the first match is taken unless all matches are to be removed
		for (int i = 0; i < defCount; i++) {
			defCurrent = decoratorDefList.get(i);
			if ((!hasNullTagSet && defCurrent.hasAnyTag(this.decoratorTags)) ||
					(!hasNullAttackerTags && defCurrent.hasAnyTag(attackerTags))) {
				highestDecorators.add(defCurrent);
				if (!this.isRemoveAll) {
					break;
				}
			}
		}
		DecoratorDefinition topDef;
		boolean didDelete = false;
		int numToRemove = highestDecorators.size();
		for (int i = 0; i < numToRemove; i++) {
			topDef = highestDecorators.get(i);
			// A failed removal is only logged and the remaining matches are still tried; didDelete
			// becomes true only if at least one removal succeeds.
			if (decoratorStore.removeDecorator(tileLocal, topDef)) {
				didDelete = true;
				// For continuous ambient decorators the platform source is also removed, at the
				// world tile rather than the local one.
				if (topDef.isAmbientContinuous()) {
					gameState.getPlatformInfo().removeSourceFromObject(topDef, searchTile, millisTime);
				}
			} else {
				Log2.warnWith("Failed to remove decorator while searching by tag", this);
			}
		}
		// The chunk is recorded only when the store actually changed.
		if (didDelete) {
			gameState.getDecoratorState().getChunkList().add(pointLoc);
		}
		pointLoc.recycle();
		tileLocal.release();
	}
}

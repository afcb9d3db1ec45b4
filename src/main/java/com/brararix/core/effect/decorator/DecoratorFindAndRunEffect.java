/*
 * Finds every tile in one chunk that holds a given decorator type and runs configured effects and
 * events between a read tile and each found tile. The read tile is either the calling source or
 * the target, and the chunk searched is the one containing it. Found chunk-local tiles are shifted
 * to world coordinates by the chunk origin. It runs on one random match, on all matches in random
 * order via a deck, or on all matches in stored order.
 */
package com.brararix.core.effect.decorator;

import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.Deck;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecoratorFindAndRunEffect extends TileEffectBase<DecoratorFindAndRunIniField>
                                       implements DirectionalTileEffectDefinition<DecoratorFindAndRunIniField> {

	private boolean isRunOnSingle;
	private boolean isRandom;
	/**
	 * Field initialisers only matter before loadParams runs, which overwrites all four flags.
	 */
	private boolean isReversed = false;
	private boolean isUseCallingSource = true;
	private String decoratorGuid;
	private final List<String> effects = new ArrayList<>();
	private final List<String> events = new ArrayList<>();

	public DecoratorFindAndRunEffect() {
		super(DecoratorFindAndRunEffect.class.getSimpleName(),
			  "1314a232-45b2-4ab2-895b-4283bee3fcfa",
			  EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> paramMap) {
		super.loadParams(paramMap);

		this.isReversed =
			ParseUtil.parseBooleanWithFallback(
				paramMap.get(DecoratorFindAndRunIniField.IS_REVERSED.getKey()),
				DecoratorFindAndRunIniField.IS_REVERSED.getDefault());
		this.isUseCallingSource =
			ParseUtil.parseBooleanWithFallback(
				paramMap.get(DecoratorFindAndRunIniField.IS_USE_CALLING_SOURCE.getKey()),
				DecoratorFindAndRunIniField.IS_USE_CALLING_SOURCE.getDefault());
		this.isRunOnSingle =
			ParseUtil.parseBooleanWithFallback(
				paramMap.get(DecoratorFindAndRunIniField.IS_RUN_ON_SINGLE.getKey()),
				DecoratorFindAndRunIniField.IS_RUN_ON_SINGLE.getDefault());
		this.isRandom =
			ParseUtil.parseBooleanWithFallback(
				paramMap.get(DecoratorFindAndRunIniField.IS_RANDOM.getKey()),
				DecoratorFindAndRunIniField.IS_RANDOM.getDefault());

		// Used as read; a missing key leaves it null and it is passed straight to tilesOfType.
		this.decoratorGuid =
			paramMap.get(DecoratorFindAndRunIniField.DECORATOR_GUID.getKey());

		// Both lists are cleared before decoding, so reloading replaces earlier entries.
		this.effects.clear();
		this.events.clear();

		this.effects.addAll(ListCodec.decode(
			paramMap.get(DecoratorFindAndRunIniField.EFFECTS.getKey())));
		this.events.addAll(ListCodec.decode(
			paramMap.get(DecoratorFindAndRunIniField.EVENTS.getKey())));
	}

	@Override
	public TileEffectDefinition<DecoratorFindAndRunIniField> copy() {
		return new DecoratorFindAndRunEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> session, Tile sourceTile, Tile targetTile, long startMillis) {
		// With is_use_calling_source true (the default) the chunk is found from the source tile,
		// otherwise from the target tile.
		final Tile readTile = this.isUseCallingSource ? sourceTile : targetTile;

		final GridPoint pt = GridPoint.fromPosition(readTile, startMillis);
		final DecoratorStore chunkDecorators = session.getDecoratorState().getStore(pt);
		if (chunkDecorators == null) {
			Log2.warnWith("No decorator chunk defined for " + pt + ", can't run " + getName(), this);
			pt.recycle();
			return;
		}
		// stored tiles are chunk-local; offset them by the chunk origin (64 tiles per chunk)
		final long chunkRootX = pt.getX() * 64L;
		// Example: chunk point (2, 3) gives origin (128, 192), so stored local tile (5, 7) becomes
		// world tile (133, 199).
		final long chunkRootY = pt.getY() * 64L;
		// The point is recycled once its coordinates are copied into the two longs.
		pt.recycle();

		final List<Tile> substitutions = chunkDecorators.tilesOfType(decoratorGuid);
		// No matching tiles means nothing runs and no warning is logged.
		if (substitutions == null || substitutions.isEmpty()) {
			return;
		}

		// Single mode picks one index with the game random and ignores is_random_iteration.
		if (isRunOnSingle) {
			final Tile randomTile = substitutions.get(session.getWorldRandom().getGameRandom().nextInt(substitutions.size()));
			runEffectsOnTiles(session, readTile,
				Tile.of(randomTile.getX() + chunkRootX, randomTile.getY() + chunkRootY), startMillis);
		} else {
			final int subCount = substitutions.size();
			final List<Tile> subClones = new ArrayList<>();
			for (int i = 0; i < subCount; i++) {
				subClones.add(substitutions.get(i).copy());
			}

			if (isRandom) {
				final Deck<Tile> deck = new Deck<>(subClones);
				Tile tile;
				// Each pass draws a tile from the deck until draw returns null, which ends the
				// loop.
				do {
					tile = deck.draw(session.getWorldRandom().getGameRandom());
					if (tile == null) break;
					runEffectsOnTiles(session, readTile,
						Tile.of(tile.getX() + chunkRootX, tile.getY() + chunkRootY), startMillis);
				} while (true);
			} else {
				for (int i = 0; i < subCount; i++) {
					final Tile subT = subClones.get(i);
					runEffectsOnTiles(session, readTile,
						Tile.of(subT.getX() + chunkRootX, subT.getY() + chunkRootY), startMillis);
				}
			}
		}
	}

	/**
	 * Applies all configured effects first, then schedules all events, for one read/write pair.
	 * Without reversal, read is the source and write the target. is_reversed swaps them, so with
	 * read A and write B each call gets B as source and A as target.
	 */
	protected void runEffectsOnTiles(GameSession2<?> session,
									 Tile readTile, Tile writeTile, long startMillis) {
		final int effectCount = effects.size();
		for (int i = 0; i < effectCount; i++) {
			session.getEffectState().runTileEffect(session, effects.get(i),
				isReversed ? writeTile : readTile, isReversed ? readTile : writeTile, startMillis);
		}

		final int eventCount = events.size();
		for (int i = 0; i < eventCount; i++) {
			session.getEffectState().scheduleEvent(session, events.get(i),
				isReversed ? writeTile : readTile, isReversed ? readTile : writeTile, startMillis);
		}
	}
}

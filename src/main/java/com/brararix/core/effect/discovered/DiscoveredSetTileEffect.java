/*
 * Writes the discovered flag for one tile into the chunk discovery mask reached through the prefs
 * state, using the tile's coordinates local to its chunk. When is_set_forced_discovered is on, the
 * same value also goes into the legacy mask. Both flags come from loadParams. The grid point is
 * marked pending after any visit that found a mask.
 */
package com.brararix.core.effect.discovered;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.ParseUtil;
import world.chunk.DiscoveryMask;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Manipulates the discovered state of a single tile based on the configuration
 * options.
 */
public class DiscoveredSetTileEffect extends TileEffectBase<DiscoveredSetTileEffectIniField> implements SingleTileEffectDefinition<DiscoveredSetTileEffectIniField> {

	/**
	 * The value written into the mask, from is_set_discovered; default true.
	 */
	private boolean discovered;
	/**
	 * Whether the legacy mask is written too, from is_set_forced_discovered; default false.
	 */
	private boolean forcedDiscovered;

	public DiscoveredSetTileEffect() {
		super(DiscoveredSetTileEffect.class.getSimpleName(), "02a9a166-50ba-414a-8afb-fb2f2c3d52a4", EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(final Map<String, String> map) {
		super.loadParams(map);
		this.discovered = ParseUtil.parseBooleanWithFallback(map.get(DiscoveredSetTileEffectIniField.IS_DISCOVERED.getKey()),
			DiscoveredSetTileEffectIniField.IS_DISCOVERED.getDefault());
		this.forcedDiscovered = ParseUtil.parseBooleanWithFallback(map.get(DiscoveredSetTileEffectIniField.IS_SET_FORCED_DISCOVERED.getKey()),
			DiscoveredSetTileEffectIniField.IS_SET_FORCED_DISCOVERED.getDefault());
	}

	@Override
	public TileEffectDefinition<DiscoveredSetTileEffectIniField> copy() {
		return new DiscoveredSetTileEffect();
	}

	@Override
	public void applySingle(final GameSession2<?> gs, final Tile tile, final long depth) {
		final GridPoint gp = GridPoint.fromPosition(tile, depth);
		// A null mask means there is no chunk for this grid point. The tile is then only logged
		// and not marked pending.
		final DiscoveryMask d = gs.getPrefsState().getState(gp);
		if (d == null) {
			Log2.warnWith("Can't set discovered. No chunk for tile " + tile, this);
		}
		else {
			final Tile tnorm = CoordinateUtil.toLocalCoords(tile);
			// Writes happen only when the tile is not yet discovered in the main mask, so an
			// already-discovered tile keeps its state in both masks.
			if (!d.isDiscovered((int) tnorm.getX(), (int) tnorm.getY())) {
				d.setDiscovered(discovered, (int) tnorm.getX(), (int) tnorm.getY());
				// The legacy mask is looked up separately, so it can be missing even when the main
				// one exists.
				if (forcedDiscovered) {
					final DiscoveryMask df = gs.getPrefsState().getLegacyState(gp);
					if (df == null) {
						Log2.warnWith("Can't set force discovered. No chunk for tile " + tile, this);
					}
					else {
						df.setDiscovered(discovered, (int) tnorm.getX(), (int) tnorm.getY());
					}
				}
			}
			// The local tile is released here, and the grid point is recycled below on both
			// branches.
			tnorm.release();
			// The grid point is marked pending even when nothing was written.
			gs.getPrefsState().markPending(gp);
		}
		gp.recycle();
	}
}

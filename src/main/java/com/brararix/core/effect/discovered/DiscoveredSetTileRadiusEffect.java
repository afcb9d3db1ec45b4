/*
 * Applies the single-tile discovered write to every tile in a square around the target, with the
 * same main and legacy mask handling for each tile. The square reaches radius tiles each way on
 * both axes, so tile_radius 1 covers 3 by 3 tiles and 2 covers 5 by 5. The radius, discovered and
 * forced flags are read in loadParams.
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
 * Manipulates the discovered state of a group of tiles based on the configuration
 * options.
 */
public class DiscoveredSetTileRadiusEffect extends TileEffectBase<DiscoveredSetTileRadiusEffectIniField> implements SingleTileEffectDefinition<DiscoveredSetTileRadiusEffectIniField> {

	/**
	 * Half-width of the square, from tile_radius; default 1. At 0 only the target tile is touched,
	 * and a negative value makes the loops run zero times.
	 */
	private int radius;
	private boolean discovered;
	private boolean forcedDiscovered;

	public DiscoveredSetTileRadiusEffect() {
		super(DiscoveredSetTileRadiusEffect.class.getSimpleName(), "0f2eebfc-e27a-4c68-86a8-b9eef81bdbc7", EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(final Map<String, String> map) {
		super.loadParams(map);
		this.discovered = ParseUtil.parseBooleanWithFallback(map.get(DiscoveredSetTileRadiusEffectIniField.IS_DISCOVERED.getKey()),
			DiscoveredSetTileRadiusEffectIniField.IS_DISCOVERED.getDefault());
		this.forcedDiscovered = ParseUtil.parseBooleanWithFallback(map.get(DiscoveredSetTileRadiusEffectIniField.IS_SET_FORCED_DISCOVERED.getKey()),
			DiscoveredSetTileRadiusEffectIniField.IS_SET_FORCED_DISCOVERED.getDefault());
		this.radius = ParseUtil.parseIntWithFallback(map.get(DiscoveredSetTileRadiusEffectIniField.TILE_RADIUS.getKey()),
			DiscoveredSetTileRadiusEffectIniField.TILE_RADIUS.getDefault());
	}

	@Override
	public TileEffectDefinition<DiscoveredSetTileRadiusEffectIniField> copy() {
		return new DiscoveredSetTileRadiusEffect();
	}

	@Override
	public void applySingle(final GameSession2<?> gs, Tile tile, final long depth) {
		// Both offsets run from -radius to radius inclusive. For example, radius 1 visits offsets
		// -1, 0 and 1 on each axis, nine tiles in all.
		for (int dx = -radius; dx <= radius; ++dx) {
			for (int dy = -radius; dy <= radius; ++dy) {
				// A neighbouring tile may fall in a different chunk, so the grid point and mask
				// are looked up again for each tile.
				final Tile t = Tile.of(tile.getX() + dx, tile.getY() + dy);
				final GridPoint gp = GridPoint.fromPosition(t, depth);
				final DiscoveryMask d = gs.getPrefsState().getState(gp);
				if (d == null) {
					Log2.warnWith("Can't set discovered. No chunk for tile " + t, this);
				}
				else {
					final Tile tnorm = CoordinateUtil.toLocalCoords(t);
					// Only tiles not yet discovered in the main mask are written.
					if (!d.isDiscovered((int) tnorm.getX(), (int) tnorm.getY())) {
						d.setDiscovered(discovered, (int) tnorm.getX(), (int) tnorm.getY());
						if (forcedDiscovered) {
							final DiscoveryMask df = gs.getPrefsState().getLegacyState(gp);
							if (df == null) {
								Log2.warnWith("Can't set force discovered. No chunk for tile " + t, this);
							}
							else {
								df.setDiscovered(discovered, (int) tnorm.getX(), (int) tnorm.getY());
							}
						}
					}
					tnorm.release();
					// A chunk shared by many tiles is marked pending once for each of its tiles
					// that found a mask.
					gs.getPrefsState().markPending(gp);
				}
				gp.recycle();
				// Each new tile and grid point is released on every iteration, including when no
				// mask was found.
				t.release();
			}
		}
	}
}

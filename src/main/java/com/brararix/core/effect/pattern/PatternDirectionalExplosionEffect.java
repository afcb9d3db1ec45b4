/*
 * Spreads one configured tile effect over every tile inside a circle around a target tile, always
 * leaving out the center. loadParams reads the target effect GUID, the radius and the direction
 * flag into fields. applySingle then looks the target up in the session's tile effect library and
 * runs it once per tile in the circle. The target's perform type decides whether the center or the
 * splash tile is passed as source, so loadParams must run before applySingle.
 */
package com.brararix.core.effect.pattern;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import static com.brararix.core.effect.pattern.PatternDirectionalExplosionEffectIniField.EXPLOSION_SIZE_TILES;
import static com.brararix.core.effect.pattern.PatternDirectionalExplosionEffectIniField.IS_SOURCE_TO_DEST;
import static com.brararix.core.effect.pattern.PatternDirectionalExplosionEffectIniField.TARGET_EFFECT_GUID;

import java.util.Map;

public class PatternDirectionalExplosionEffect extends TileEffectBase<PatternDirectionalExplosionEffectIniField> implements SingleTileEffectDefinition<PatternDirectionalExplosionEffectIniField> {

    private String toEffect;
    /**
     * Radius in tiles, parsed as a float; a fractional part can widen the circle without widening
     * the scan square.
     */
    private double size;
    /**
     * Only read for DIRECTIONAL_TILE targets: true runs from the center to each splash tile, false
     * from each splash tile to the center.
     */
    private boolean sourceToDest;

    public PatternDirectionalExplosionEffect() {
        super(PatternDirectionalExplosionEffect.class.getSimpleName(), "d67454e2-6b54-4739-a1fc-9dd07bb20c71", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> effectParams) {
        super.loadParams(effectParams);
        toEffect = effectParams.get(TARGET_EFFECT_GUID.getKey());
        sourceToDest = ParseUtil.parseBooleanWithFallback(effectParams.get(IS_SOURCE_TO_DEST.getKey()), IS_SOURCE_TO_DEST.getDefault());
        size = ParseUtil.parseFloatWithFallback(effectParams.get(EXPLOSION_SIZE_TILES.getKey()), EXPLOSION_SIZE_TILES.getDefault());
    }

    @Override
    public TileEffectDefinition<PatternDirectionalExplosionEffectIniField> copy() {
        return new PatternDirectionalExplosionEffect();
    }

    @Override
    public void applySingle(GameSession2<?> game, Tile location, long gameCounter) {
        final TileEffectDefinition<?> effect = game.getEffectState().getTileEffectLibrary().getDefinition(toEffect);
        if (effect == null) {
            Log2.errorWith("No tile effect named '" + toEffect + "' in " + getName(), this);
            return;
        }

        // The truncated radius bounds the scan and the squared radius decides membership. Size 1.5
        // gives a 3x3 square with rangeSquared 2.25, so all 8 neighbours pass (1+1=2), while size
        // 1 keeps only the 4 orthogonal ones. A negative size leaves both loops empty.
        final int intSize = (int) size;
        final double rangeSquared = size * size;

        for (int i = -intSize; i <= intSize; i++) {
            final double iSquared = i * i;
            for (int j = -intSize; j <= intSize; j++) {
                if (i == 0 && j == 0) {
                    continue;
                }
                final double jSquared = j * j;
                if (iSquared + jSquared > rangeSquared) {
                    continue;
                }

                Tile splashLocation = Tile.of(location.getX() + i, location.getY() + j);

                // NO_TILE targets get the center as source and the splash tile as destination;
                // SINGLE_TILE targets get the splash tile as source and the center as destination.
                switch (effect.getPerformType()) {
                    case NO_TILE: {
                        game.getEffectState().runTileEffect(game, toEffect, location, splashLocation, gameCounter);
                    }
                    break;

                    case SINGLE_TILE: {
                        game.getEffectState().runTileEffect(game, toEffect, splashLocation, location, gameCounter);
                    }
                    break;

                    case DIRECTIONAL_TILE: {
                        if (sourceToDest) {
                            game.getEffectState().runTileEffect(game, toEffect, location, splashLocation, gameCounter);
                        } else {
                            game.getEffectState().runTileEffect(game, toEffect, splashLocation, location, gameCounter);
                        }
                    }
                    break;

                    // Logged once per tile in the circle, since the switch sits inside both loops.
                    default: {
                        Log2.error("Unhandled effect type " + effect.getPerformType() + " for " + getName());
                    }
                }
            }
        }
    }
}

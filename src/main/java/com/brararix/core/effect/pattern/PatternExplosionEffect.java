/*
 * Runs a configured tile effect on every tile within a circular radius of a target tile, and on
 * the target itself unless that is switched off. loadParams fills in the GUID, the radius and the
 * origin flag. applySingle looks the GUID up in the session's tile effect library and then calls
 * it with each tile as both source and destination.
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

import static com.brararix.core.effect.pattern.PatternExplosionEffectIniField.EXPLOSION_SIZE_TILES;
import static com.brararix.core.effect.pattern.PatternExplosionEffectIniField.RUN_AT_ORIGIN;
import static com.brararix.core.effect.pattern.PatternExplosionEffectIniField.TARGET_EFFECT_GUID;

import java.util.Map;

public class PatternExplosionEffect extends TileEffectBase<PatternExplosionEffectIniField> implements SingleTileEffectDefinition<PatternExplosionEffectIniField> {

    private String toEffect;
    private double size;
    private boolean runAtOrigin;

    public PatternExplosionEffect() {
        super(PatternExplosionEffect.class.getSimpleName(), "5c8db366-f763-4714-a6f9-183e3ef00e13", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> effectParams) {
        super.loadParams(effectParams);
        toEffect = effectParams.get(TARGET_EFFECT_GUID.getKey());
        String with = effectParams.get(RUN_AT_ORIGIN.getKey());
        // A missing or empty value uses the default "true". Any other text goes through
        // Boolean.parseBoolean, so only "true", in any letter case, enables it.
        runAtOrigin = with == null || "".equals(with) ? Boolean.parseBoolean(RUN_AT_ORIGIN.getDefault()) : Boolean.parseBoolean(with);
        with = effectParams.get(EXPLOSION_SIZE_TILES.getKey());
        // A missing or empty value uses the default "1". Text that does not parse becomes 0.0, so
        // only the center can be hit, and only when runAtOrigin is set.
        size = with == null || "".equals(with) ? ParseUtil.parseFloatOrDefault(EXPLOSION_SIZE_TILES.getDefault(), 0.0F) : ParseUtil.parseFloatOrDefault(with, 0.0F);
    }

    @Override
    public TileEffectDefinition<PatternExplosionEffectIniField> copy() {
        return new PatternExplosionEffect();
    }

    @Override
    public void applySingle(GameSession2<?> game, Tile location, long gameCounter) {
        final TileEffectDefinition<?> effect = game.getEffectState().getTileEffectLibrary().getDefinition(toEffect);
        if (effect == null) {
            Log2.errorWith("No tile effect named '" + toEffect + "' in " + getName(), this);
            return;
        }

        // The truncated radius bounds the scan and the squared radius decides membership. The
        // default size 1 with runAtOrigin true hits five tiles: the center and its four orthogonal
        // neighbours.
        final int intSize = (int) size;
        final double rangeSquared = size * size;

        for (int i = -intSize; i <= intSize; i++) {
            final double iSquared = i * i;
            for (int j = -intSize; j <= intSize; j++) {
                if (i == 0 && j == 0 && !runAtOrigin) {
                    continue;
                }
                final double jSquared = j * j;
                if (iSquared + jSquared > rangeSquared) {
                    continue;
                }
                Tile splashLocation = Tile.of(location.getX() + i, location.getY() + j);
                // Each splash tile is passed as both source and destination.
                game.getEffectState().runTileEffect(game, toEffect, splashLocation, splashLocation, gameCounter);
            }
        }
    }
}

/*
 * Grows a spreading wave of animated ephemera out from a target tile, with birth times staggered
 * by distance. The tiles come from findAdjacentTiles rather than a range query. loadParams must
 * run first, because a copy() result has a null ephemera name and both spawn methods give up with
 * an error. applyDirectional gives each tile its own delayed start and fixed lifetime.
 * createEphemera places one ephemera using the caller's start, end and cycle values. Every
 * ephemera is added to the layer chosen in the configuration.
 */
package com.brararix.core.effect.ephemera;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.notice.EphemeraCategory;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import game.effect.EphemeraEffect;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.ephemera.base.EphemeraCreatingEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EphemeraSpawnFlowVisibleEffect extends TileEffectBase<EphemeraSpawnFlowVisibleIniField>
     implements DirectionalTileEffectDefinition<EphemeraSpawnFlowVisibleIniField>, EphemeraCreatingEffect {

    /**
     * Passed as the reach of findAdjacentTiles; configured as a double with a default of 2.
     */
    private double radiusTileSize;
    private boolean isFillCenter;
    private String ephemeraName;
    private EphemeraCategory ephemeraLayer;
    /**
     * Lifetime of each wave ephemera, measured from its staggered birth rather than from the call.
     */
    private long aliveTimeMs;
    /**
     * Added to a tile's birth time once for every whole unit of distance from the target.
     */
    private long delayBirthMs;
    private boolean isAlwaysVisible;
    /**
     * Refilled in place by loadParams and passed to each created ephemera along with
     * onBirthEffects.
     */
    private final List<String> onDeathEffects = new ArrayList<>();
    private final List<String> onBirthEffects = new ArrayList<>();

    public EphemeraSpawnFlowVisibleEffect() {
        super(EphemeraSpawnFlowVisibleEffect.class.getSimpleName(), "d8b6ff42-080f-4ec1-9b9d-718dcddd72f5", EffectPerformType.DIRECTIONAL_TILE);
    }
    @Override
    public void loadParams(final Map<String, String> parameters) {
        // Runs the base loader first; each field below is then fully replaced on every call.
        super.loadParams(parameters);

        final EphemeraSpawnFlowVisibleIniField isFillCenterField = EphemeraSpawnFlowVisibleIniField.IS_FILL_CENTER;
        isFillCenter = ParseUtil.parseBooleanWithFallback(parameters.get(isFillCenterField.getKey()), isFillCenterField.getDefault());

        final EphemeraSpawnFlowVisibleIniField tileRadiusSizeField = EphemeraSpawnFlowVisibleIniField.RADIUS_TILE_SIZE;
        radiusTileSize = ParseUtil.parseDoubleWithFallback(parameters.get(tileRadiusSizeField.getKey()), tileRadiusSizeField.getDefault());

        final EphemeraSpawnFlowVisibleIniField aliveField = EphemeraSpawnFlowVisibleIniField.ALIVE_FOR_TIME_MS;
        aliveTimeMs = ParseUtil.parseLongWithFallback(parameters.get(aliveField.getKey()), aliveField.getDefault());
        // A zero or negative lifetime is logged but kept, which puts each ephemera's end time no
        // later than its birth time.
        if (aliveTimeMs <= 0) {
            Log2.error(getName() + " has non-positive life time ms! " + aliveTimeMs);
        }

        // No fallback is applied, so an absent key gives null, and both spawn paths reject that
        // before they load an animation.
        ephemeraName = parameters.get(EphemeraSpawnFlowVisibleIniField.EPHEMERA_DEFINITION_NAME.getKey());
        final String ephemeraLayerName = parameters.get(EphemeraSpawnFlowVisibleIniField.EPHEMERA_LAYER.getKey());
        ephemeraLayer = EphemeraCategory.fromDisplayName(ephemeraLayerName);

        final EphemeraSpawnFlowVisibleIniField isAlwaysVisibleField = EphemeraSpawnFlowVisibleIniField.IS_ALWAYS_VISIBLE;
        isAlwaysVisible = ParseUtil.parseBooleanWithFallback(parameters.get(isAlwaysVisibleField.getKey()), isAlwaysVisibleField.getDefault());

        // Clearing first keeps names from an earlier parameter map from lingering.
        onDeathEffects.clear();
        final String onDeathEffectString = parameters.get(EphemeraSpawnFlowVisibleIniField.ON_DEATH_PER_TILE_EFFECTS.getKey());
        onDeathEffects.addAll(ListCodec.decode(onDeathEffectString));

        onBirthEffects.clear();
        final String onBirthEffectString = parameters.get(EphemeraSpawnFlowVisibleIniField.ON_BIRTH_PER_TILE_EFFECTS.getKey());
        onBirthEffects.addAll(ListCodec.decode(onBirthEffectString));

        final EphemeraSpawnFlowVisibleIniField lifeDelayField = EphemeraSpawnFlowVisibleIniField.DELAY_LIFE_BY_DISTANCE_MS;
        delayBirthMs = ParseUtil.parseLongWithFallback(parameters.get(lifeDelayField.getKey()), lifeDelayField.getDefault());
    }

    @Override
    public TileEffectDefinition<EphemeraSpawnFlowVisibleIniField> copy() {
        // Produces a blank instance with none of the loaded settings; loadParams has to be called
        // on it before use.
        return new EphemeraSpawnFlowVisibleEffect();
    }

    @Override
    public void createEphemera(GameSession2<?> parent, long maxCycles, long startTime, long maxTimeMs, Tile placementTile, long depth) {

        if (ephemeraName == null) {
            Log2.errorWith("Null ephemera name in effect: " + super.getName(), this);
            return;
        }
        // The animation is resolved from the session's library on every call, and a null result
        // stops the spawn.
        final AnimationClip playableAnimation = parent.getEphemeraState().getAnimationLibrary().loadSprite(ephemeraName);
        if (playableAnimation == null) {
            Log2.errorWith("Null animation for ephemera '" + ephemeraName + "' in effect: " + super.getName(), this);
            return;
        }

        // This path ignores the radius, delay, lifetime and centre settings and uses exactly the
        // timing the caller supplies.
        final EphemeraEffect ephemera
                = EphemeraEffect.create(
                super.getGuid(),
                playableAnimation,
                placementTile,
                depth,
                startTime,
                maxTimeMs,
                maxCycles,
                false,
                false,
                null,
                null,
                null,
                -1,
                null,
                null,
                null,
                isAlwaysVisible,
                onDeathEffects,
                onBirthEffects
        );

        parent.getEphemeraState().addToLayer(ephemeraLayer, ephemera);
    }

    @Override
    public void applyDirectional(final GameSession2<?> parent, final Tile target, final Tile anchor, final long depth) {

        if (ephemeraName == null) {
            Log2.errorWith("Null ephemera name in effect: " + super.getName(), this);
            return;
        }

        final AnimationClip playableAnimation = parent.getEphemeraState().getAnimationLibrary().loadSprite(ephemeraName);
        if (playableAnimation == null) {
            Log2.errorWith("Null animation for ephemera '" + ephemeraName + "' in effect: " + super.getName(), this);
            return;
        }

        // findAdjacentTiles may return the target tile itself, which the loop filters out when
        // isFillCenter is false.
        final List<Tile> affectedTiles = parent.getPurchaseState().findAdjacentTiles(parent, target, depth, radiusTileSize * 1.0);

        // All delays are measured from this one reading of the clock.
        final long currentTime = parent.getEphemeralStore().getTimeMs();
        final int len = affectedTiles.size();
        for (int i = 0; i < len; ++i) {
            final Tile tile = affectedTiles.get(i);
            // the center tile is only used when the center should be filled
            if (!isFillCenter && tile.equals(target)) {
                // A dropped centre tile is released before the loop skips it, while kept tiles are
                // passed to EphemeraEffect.create.
                tile.release();
                continue;
            }

            // tiles farther from the target are born later
            final int distanceRank = (int) (tile.distanceTo(target) / 1.0);
            final long delay = distanceRank * delayBirthMs;
            // The window runs from currentTime + delay to that time plus aliveTimeMs, with -1 as
            // the cycle count. With the defaults, a rank-1 tile runs from T+100 to T+300.
            final EphemeraEffect ephemera
                    = EphemeraEffect.create(
                                        super.getGuid(),
                                        playableAnimation,
                                        tile,
                                        depth,
                                        currentTime + delay,
                                        currentTime + delay + aliveTimeMs,
                                        -1,
                                        false,
                                        false,
                                        null,
                                        null,
                                        null,
                                        -1,
                                        null,
                                        null,
                                        null,
                                        isAlwaysVisible,
                                        onDeathEffects,
                                        onBirthEffects
            );

            parent.getEphemeraState().addToLayer(ephemeraLayer, ephemera);
        }
    }
}

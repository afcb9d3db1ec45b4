/*
 * Spawns animated ephemera over the tiles around a target, delaying each tile's birth by its
 * distance so the animation spreads outward from the centre. loadParams fills every field from the
 * parameter map and must run before either spawn method: a fresh instance from copy() has no
 * ephemera name, so both methods would log an error and return. applyDirectional creates one
 * ephemera per tile from findTilesInRange using the configured radius, lifetime and delay.
 * createEphemera places a single ephemera with timing supplied by the caller. Both methods resolve
 * the animation by name and add the result to the configured layer.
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

public class EphemeraSpawnFlowEffect extends TileEffectBase<EphemeraSpawnFlowEffectIniField>
     implements DirectionalTileEffectDefinition<EphemeraSpawnFlowEffectIniField>, EphemeraCreatingEffect {

    /**
     * Radius handed to findTilesInRange in applyDirectional; parsed as a double with a default of
     * 2.
     */
    private double radiusTileSize;
    private boolean isFillCenter;
    private String ephemeraName;
    private EphemeraCategory ephemeraLayer;
    /**
     * How long each ephemera from applyDirectional lives, counted from its delayed birth.
     */
    private long aliveTimeMs;
    private long delayBirthMs;
    private boolean isAlwaysVisible;
    /**
     * Effect names decoded from the configured list strings and passed to every ephemera this
     * effect creates; final, so loadParams refills them in place.
     */
    private final List<String> onDeathEffects = new ArrayList<>();
    private final List<String> onBirthEffects = new ArrayList<>();

    public EphemeraSpawnFlowEffect() {
        super(EphemeraSpawnFlowEffect.class.getSimpleName(), "37325c9c-8787-4508-bb90-9a31a2cfc1e4", EffectPerformType.DIRECTIONAL_TILE);
    }
    @Override
    public void loadParams(final Map<String, String> parameters) {
        // Base parameters load first, then every field below is overwritten, so a reload with a
        // new map replaces the earlier configuration.
        super.loadParams(parameters);

        final EphemeraSpawnFlowEffectIniField isFillCenterField = EphemeraSpawnFlowEffectIniField.IS_FILL_CENTER;
        isFillCenter = ParseUtil.parseBooleanWithFallback(parameters.get(isFillCenterField.getKey()), isFillCenterField.getDefault());

        final EphemeraSpawnFlowEffectIniField tileRadiusSizeField = EphemeraSpawnFlowEffectIniField.RADIUS_TILE_SIZE;
        radiusTileSize = ParseUtil.parseDoubleWithFallback(parameters.get(tileRadiusSizeField.getKey()), tileRadiusSizeField.getDefault());

        final EphemeraSpawnFlowEffectIniField aliveField = EphemeraSpawnFlowEffectIniField.ALIVE_FOR_TIME_MS;
        aliveTimeMs = ParseUtil.parseLongWithFallback(parameters.get(aliveField.getKey()), aliveField.getDefault());
        // This only logs: a non-positive value is still stored and makes each ephemera's end time
        // fall at or before its birth time.
        if (aliveTimeMs <= 0) {
            Log2.error(getName() + " has non-positive life time ms! " + aliveTimeMs);
        }

        // Read without a fallback, so a missing key leaves ephemeraName null, which both spawn
        // methods check first.
        ephemeraName = parameters.get(EphemeraSpawnFlowEffectIniField.EPHEMERA_DEFINITION_NAME.getKey());
        final String ephemeraLayerName = parameters.get(EphemeraSpawnFlowEffectIniField.EPHEMERA_LAYER.getKey());
        ephemeraLayer = EphemeraCategory.fromDisplayName(ephemeraLayerName);

        final EphemeraSpawnFlowEffectIniField isAlwaysVisibleField = EphemeraSpawnFlowEffectIniField.IS_ALWAYS_VISIBLE;
        isAlwaysVisible = ParseUtil.parseBooleanWithFallback(parameters.get(isAlwaysVisibleField.getKey()), isAlwaysVisibleField.getDefault());

        // Cleared before decoding so that repeated loadParams calls don't pile up names from
        // earlier maps.
        onDeathEffects.clear();
        final String onDeathEffectString = parameters.get(EphemeraSpawnFlowEffectIniField.ON_DEATH_PER_TILE_EFFECTS.getKey());
        onDeathEffects.addAll(ListCodec.decode(onDeathEffectString));

        onBirthEffects.clear();
        final String onBirthEffectString = parameters.get(EphemeraSpawnFlowEffectIniField.ON_BIRTH_PER_TILE_EFFECTS.getKey());
        onBirthEffects.addAll(ListCodec.decode(onBirthEffectString));

        final EphemeraSpawnFlowEffectIniField lifeDelayField = EphemeraSpawnFlowEffectIniField.DELAY_LIFE_BY_DISTANCE_MS;
        delayBirthMs = ParseUtil.parseLongWithFallback(parameters.get(lifeDelayField.getKey()), lifeDelayField.getDefault());
    }

    @Override
    public TileEffectDefinition<EphemeraSpawnFlowEffectIniField> copy() {
        // Returns a new unconfigured instance, not a copy of the loaded fields, so the caller must
        // run loadParams on it.
        return new EphemeraSpawnFlowEffect();
    }

    @Override
    public void createEphemera(GameSession2<?> parent, long maxCycles, long startTime, long maxTimeMs, Tile placementTile, long depth) {

        if (ephemeraName == null) {
            Log2.errorWith("Null ephemera name in effect: " + super.getName(), this);
            return;
        }
        // A null animation aborts the spawn with a logged error, so a bad name costs one log line
        // per call.
        final AnimationClip playableAnimation = parent.getEphemeraState().getAnimationLibrary().loadSprite(ephemeraName);
        if (playableAnimation == null) {
            Log2.errorWith("Null animation for ephemera '" + ephemeraName + "' in effect: " + super.getName(), this);
            return;
        }

        // Start time, end time and cycle count all come from the caller here, so the configured
        // lifetime, delay, radius and centre flag have no effect on this path.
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

        // The candidate tiles may include the target itself, which the loop checks against
        // isFillCenter.
        final List<Tile> affectedTiles = parent.getPurchaseState().findTilesInRange(parent, target, depth, radiusTileSize * 1.0);

        // A single time snapshot is taken before the loop, so all births are offsets from the same
        // instant.
        final long currentTime = parent.getEphemeralStore().getTimeMs();
        final int len = affectedTiles.size();
        for (int i = 0; i < len; ++i) {
            final Tile tile = affectedTiles.get(i);
            // the center tile is only used when the center should be filled
            if (!isFillCenter && tile.equals(target)) {
                // The skipped tile is released before moving on; tiles that are kept are handed to
                // EphemeraEffect.create instead.
                tile.release();
                continue;
            }

            // tiles farther from the target are born later
            final int distanceRank = (int) (tile.distanceTo(target) / 1.0);
            final long delay = distanceRank * delayBirthMs;
            // Each ephemera lives from currentTime + delay to currentTime + delay + aliveTimeMs
            // with -1 as the cycle count. With the defaults and a start time T, a rank-2 tile
            // lives from T+200 to T+400.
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

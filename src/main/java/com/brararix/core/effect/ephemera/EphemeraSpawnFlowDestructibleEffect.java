/*
 * Spreads short-lived ephemeras over the tiles found along rays from the origin within a
 * configured radius. Each tile's birth is delayed by its whole-tile distance, so the effect
 * appears to flow outward. For every tile it first runs the configured immediate effects, then
 * adds a time-limited EphemeraEffect carrying the on-death and on-birth per-tile effect lists.
 * loadParams must run first; createEphemera is a separate single-tile path that uses the limits
 * the caller supplies.
 */
package com.brararix.core.effect.ephemera;

import app.notice.EphemeraCategory;
import game.effect.EphemeraEffect;
import app.geometry.Tile;
import app.animation.model.AnimationClip;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.ephemera.base.EphemeraCreatingEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EphemeraSpawnFlowDestructibleEffect extends TileEffectBase<EphemeraSpawnFlowDestructibleIniField> implements DirectionalTileEffectDefinition<EphemeraSpawnFlowDestructibleIniField>, EphemeraCreatingEffect
{
   /**
    * When true, the immediate effects receive (tile, origin) instead of (origin, tile).
    */
   private boolean isReverseImmediates;

   private double radiusTiles;
   private boolean isFillCenter;

   private String ephemeraName;
   private EphemeraCategory layer;
   private long aliveForTimeMs;
   /**
    * A birth delay charged per whole tile of distance from the origin, not a flat delay.
    */
   private long delayLifeByDistanceMs;
   private boolean isAlwaysVisible;

   /**
    * Each list is cleared and refilled on load; the death and birth lists are handed to every
    * ephemera this effect creates.
    */
   private final List<String> onDeathPerTileEffects = new ArrayList<>();
   private final List<String> onBirthPerTileEffects = new ArrayList<>();
   private final List<String> immediateTileEffects = new ArrayList<>();

   public EphemeraSpawnFlowDestructibleEffect()
   {
      super(EphemeraSpawnFlowDestructibleEffect.class.getSimpleName(), "ac7774fc-ea9d-4380-8d5b-431bfd279ffc", EffectPerformType.DIRECTIONAL_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params)
   {
      super.loadParams(params);

      EphemeraSpawnFlowDestructibleIniField field = EphemeraSpawnFlowDestructibleIniField.IS_FILL_CENTER;
      this.isFillCenter = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

      field = EphemeraSpawnFlowDestructibleIniField.RADIUS_TILE_SIZE;
      this.radiusTiles = ParseUtil.parseDoubleWithFallback(params.get(field.getKey()), field.getDefault());

      field = EphemeraSpawnFlowDestructibleIniField.ALIVE_FOR_TIME_MS;
      this.aliveForTimeMs = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());

      // A non-positive lifetime is only logged; the value is still stored and used.
      if(this.aliveForTimeMs <= 0)
      {
         Log2.error(super.getName() + " has non-positive life time ms! " + this.aliveForTimeMs);
      }

      this.ephemeraName = params.get(EphemeraSpawnFlowDestructibleIniField.EPHEMERA_DEFINITION_NAME.getKey());
      this.layer = EphemeraCategory.fromDisplayName(params.get(EphemeraSpawnFlowDestructibleIniField.EPHEMERA_LAYER.getKey()));

      field = EphemeraSpawnFlowDestructibleIniField.IS_ALWAYS_VISIBLE;
      this.isAlwaysVisible = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

      field = EphemeraSpawnFlowDestructibleIniField.IS_REVERSE_IMMEDIATES;
      this.isReverseImmediates = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

      this.onDeathPerTileEffects.clear();
      this.onDeathPerTileEffects.addAll(ListCodec.decode(params.get(EphemeraSpawnFlowDestructibleIniField.ON_DEATH_PER_TILE_EFFECTS.getKey())));

      this.onBirthPerTileEffects.clear();
      this.onBirthPerTileEffects.addAll(ListCodec.decode(params.get(EphemeraSpawnFlowDestructibleIniField.ON_BIRTH_PER_TILE_EFFECTS.getKey())));
      this.immediateTileEffects.clear();
      this.immediateTileEffects.addAll(ListCodec.decode(params.get(EphemeraSpawnFlowDestructibleIniField.IMMEDIATE_TILE_EFFECTS.getKey())));

      field = EphemeraSpawnFlowDestructibleIniField.DELAY_LIFE_BY_DISTANCE_MS;

      this.delayLifeByDistanceMs = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());
   }

   @Override
   public TileEffectDefinition<EphemeraSpawnFlowDestructibleIniField> copy()
   {
      return new EphemeraSpawnFlowDestructibleEffect();
   }

   /**
    * Places one ephemera at the given location with the caller's limits; unlike applyDirectional
    * it looks up no tiles and runs no immediate effects.
    */
   @Override
   public void createEphemera(GameSession2<?> state, long turnLimit, long spawnTime, long timeLimit, Tile location, long depth)
   {
      if (null == this.ephemeraName)
      {
         Log2.errorWith("Null ephemera name in effect: " + super.getName(), this);
         return;
      }

      final AnimationClip clip = state.getEphemeraState().getAnimationLibrary().loadSprite(this.ephemeraName);
      if(null == clip)
      {
         Log2.errorWith("Null animation for ephemera '" + this.ephemeraName + "' in effect: " + super.getName(), this);
         return;
      }

      // The light, trigger and per-turn arguments are fixed to false, null or -1; only the clip,
      // placement, limits, visibility and effect lists vary.
      final EphemeraEffect ephemera = EphemeraEffect.create(
         super.getGuid(),
         clip,
         location,
         depth,
         spawnTime,
         timeLimit,
         turnLimit,
         false,
         false,
         null,
         null,
         null,
         -1,
         null,
         null,
         null,
         this.isAlwaysVisible,
         this.onDeathPerTileEffects,
         this.onBirthPerTileEffects

         );
      state.getEphemeraState().addToLayer(this.layer, ephemera);
   }

   @Override
   public void applyDirectional(GameSession2<?> state, Tile origin, Tile target, long depth)
   {
      if (this.ephemeraName == null)
      {
         Log2.errorWith("Null ephemera name in effect: " + super.getName(), this);
         return;
      }

      // The clip is resolved once and shared by every tile's ephemera.
      final AnimationClip clip = state.getEphemeraState().getAnimationLibrary().loadSprite(this.ephemeraName);
      if (null == clip)
      {
         Log2.errorWith("Null animation for ephemera '" + this.ephemeraName + "' in effect: " + super.getName(), this);
         return;
      }

      // Each returned tile is either released below or handed to an ephemera.
      final List<Tile> tiles = state.getPurchaseState().findTilesAlongRays(state, origin, depth, this.radiusTiles * 1.0);

      final long systemTime = state.getEphemeralStore().getTimeMs();

      final int numImmediateEffects = this.immediateTileEffects.size();
      double distanceFromOrigin;
      double stepSize = 1.0;

      long timeLimit;
      // -1 leaves these ephemeras limited by time only.
      final long turnLimit = -1;
      long birthTime;

      final int size = tiles.size();
      Tile tile;
      int index;
      for (index = 0; index < size; index++)
      {
         tile = tiles.get(index);

         // With fill-center off, the origin tile (matched by equals) is released and gets neither
         // immediate effects nor an ephemera.
         if (!this.isFillCenter && tile.equals(origin))
         {
            tile.release();
            continue;
         }

         // Immediate effects run at once for each tile, in list order, before that tile's ephemera
         // is added and regardless of its delayed birth.
         if(numImmediateEffects > 0)
         {
            Tile a = this.isReverseImmediates ? tile : origin;
            Tile b = this.isReverseImmediates ? origin : tile;

            for (int immediateIdx = 0; immediateIdx < numImmediateEffects; immediateIdx++)
            {
               String effectName = this.immediateTileEffects.get(immediateIdx);
               state.getEffectState().runTileEffect(state, effectName, a, b, depth);
            }
         }

         // Distance is truncated to whole tiles; e.g. with the defaults (100 ms per tile, 200 ms
         // life), a tile 2.8 tiles away at time 5000 gets birth 5200 and limit 5400, while the
         // origin is born at 5000.
         distanceFromOrigin = tile.distanceTo(origin) / stepSize;
         birthTime = systemTime + (this.delayLifeByDistanceMs * ((int) distanceFromOrigin));
         timeLimit = (birthTime + this.aliveForTimeMs);

         EphemeraEffect ephemeraEffect = EphemeraEffect.create(
            super.getGuid(),
            clip,
            tile,
            depth,
            birthTime,
            timeLimit,
            turnLimit,
            false,
            false,
            null,
            null,
            null,
            -1L,
            null,
            null,
            null,
            this.isAlwaysVisible,
            this.onDeathPerTileEffects,
            this.onBirthPerTileEffects
         );

         state.getEphemeraState().addToLayer(this.layer, ephemeraEffect);
      }
   }
}

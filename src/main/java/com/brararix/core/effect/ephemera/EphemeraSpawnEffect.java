/*
 * Loads an ephemera spawn configuration from a string map and, when applied between two tiles,
 * places one ephemera built from a named animation on a configured layer, limited by time, by
 * turns or by both. loadParams must run first, since it fills every field that applyDirectional
 * and createEphemera read; it also clamps light radii and clears light data when the ephemera is
 * not a light source. applyDirectional turns the configured lifetimes and delays into absolute
 * limits from the session clock. Both it and createEphemera then hand off to spawnEphemera, which
 * resolves the animation and adds the built EphemeraEffect to the session's ephemera state.
 */
package com.brararix.core.effect.ephemera;

import app.notice.EphemeraCategory;
import game.effect.EphemeraEffect;
import app.geometry.Tile;
import app.animation.model.AnimationClip;
import app.render.lighting.WaveMode;
import app.render.color.Color;
import app.light.data.LightSample;
import app.util.log.Log2;
import app.state.GraphicsSettings;
import app.game.session.GameSession2;
import app.trigger.TriggerEvent;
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

public class EphemeraSpawnEffect extends TileEffectBase<EphemeraSpawnEffectIniField> implements DirectionalTileEffectDefinition<EphemeraSpawnEffectIniField>, EphemeraCreatingEffect
{

   private String            ephemeraName;
   private EphemeraCategory  ephemeraLayer;
   private boolean           isLightSink;
   private boolean           isLightSource;
   private LightSample       sourceLight;
   private LightSample       dynamicLight; // dynamic properties
   private WaveMode          lightTransition;
   private long              lightTransitionMs;
   /**
    * Time and turn lifetimes use -1 for "not set"; applyDirectional only computes a limit from a
    * value that is zero or more.
    */
   private long              aliveForTimeMs;
   private long              aliveForTurns;
   /**
    * Added to the session time before the lifetime starts; delayPerTileMs adds a further delay per
    * tile of origin-to-target distance.
    */
   private long              delayBirthMs;
   private long              delayPerTileMs;
   /**
    * When true the ephemera is placed on the target tile instead of the origin.
    */
   private boolean           isReversed;
   private String            triggerEvent;
   private TriggerEvent      triggerType;
   private String            perTurnEvent;
   private boolean           isAlwaysVisible;
   /**
    * Cleared and refilled on each load, so it holds only the names from the latest params.
    */
   private final List<String> onCreateEffects = new ArrayList<>();

   public EphemeraSpawnEffect()
   {
      super(EphemeraSpawnEffect.class.getSimpleName(), "4ed15c6d-3e45-4d02-9de8-b0ff95b3f95b", EffectPerformType.DIRECTIONAL_TILE);
   }

   /**
    * Shared end of both spawn paths: limits of -1 pass through unchanged, and nothing is added
    * when the name is unset or the library returns no clip, each failure only being logged.
    */
   private void spawnEphemera(GameSession2<?> state, long spawnTime, long spawnTimeLimit, long spawnTurnLimit, Tile origin, long depth)
   {
      if(null == this.ephemeraName)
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

      // Light arguments are null here when loadParams cleared them; the null sits in the slot
      // where the flow effect passes its on-death list, and the on-create list fills its on-birth
      // slot.
      EphemeraEffect ephemeraEffect = EphemeraEffect.create(
         super.getGuid(),
         clip,
         origin,
         depth,
         spawnTime,
         spawnTimeLimit,
         spawnTurnLimit,
         isLightSink,
         isLightSource,
         sourceLight,
         dynamicLight,
         lightTransition,
         lightTransitionMs,
         triggerEvent,
         triggerType,
         perTurnEvent,
         isAlwaysVisible,
         null, onCreateEffects
      );

      state.getEphemeraState().addToLayer(this.ephemeraLayer, ephemeraEffect);
   }

   @Override
   public void loadParams(Map<String, String> params)
   {
      super.loadParams(params);

      // Clearing first keeps a reload from appending to names decoded by an earlier call.
      this.onCreateEffects.clear();
      this.onCreateEffects.addAll(ListCodec.decode(params.get(EphemeraSpawnEffectIniField.ON_CREATE_EFFECTS.getKey())));

      EphemeraSpawnEffectIniField field = EphemeraSpawnEffectIniField.ALIVE_FOR_TIME_MS;
      final long aliveForTimeMs = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());

      field = EphemeraSpawnEffectIniField.ALIVE_FOR_TURN;
      final long aliveForTurns = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());

      // Having both lifetimes set is only logged; loading continues and applyDirectional later
      // computes both a time limit and a turn limit.
      if(aliveForTimeMs >= 0 && aliveForTurns >= 0)
      {
         Log2.errorWith("****************** LOADING EPHEMERA EFFECT WITH BOTH TIME AND TURN LIFETIMES!!!! " + super.getName(), this);
      }

      field = EphemeraSpawnEffectIniField.IS_LIGHT_SINK;
      this.isLightSink = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

      field = EphemeraSpawnEffectIniField.IS_LIGHT_SOURCE;
      this.isLightSource = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

      // The else branch nulls all light data, so values from an earlier load do not carry over to
      // a non-source.
      if(this.isLightSource)
      {
         final Color dynamicColor = Color.parse(params.get(EphemeraSpawnEffectIniField.DYNAMIC_LIGHT_SOURCE_COLOR.getKey()));

         field = EphemeraSpawnEffectIniField.DYNAMIC_BRIGHTNESS;
         double dynamicBrightness = ParseUtil.parseFloatWithFallback(params.get(field.getKey()), field.getDefault());

         field = EphemeraSpawnEffectIniField.DYNAMIC_RADIUS_TILES;
         double dynamicDistanceTiles = ParseUtil.parseFloatWithFallback(params.get(field.getKey()), field.getDefault());

         // Each radius is clamped into [2, max light radius], lower bound checked first; e.g. the
         // default dynamic radius of 1 warns and becomes 2.0, and 50 with a max of 8 becomes 8.
         if (dynamicDistanceTiles < 2)
         {
            Log2.warnWith("*** Swapping dynamic light distance < 2 with 2", this);
            dynamicDistanceTiles = 2.0;
         } else if(dynamicDistanceTiles > GraphicsSettings.getMaxLightRadius())
         {
            Log2.warnWith("*** Swapping dynamic distance > max with max", this);
            dynamicDistanceTiles = GraphicsSettings.getMaxLightRadius();
         }

         final Color sourceColor = Color.parse(params.get(EphemeraSpawnEffectIniField.SOURCE_LIGHT_SOURCE_COLOR.getKey()));

         field = EphemeraSpawnEffectIniField.SOURCE_BRIGHTNESS;
         final double sourceBrightness = ParseUtil.parseFloatWithFallback(params.get(field.getKey()), field.getDefault());

         field = EphemeraSpawnEffectIniField.SOURCE_RADIUS_TILES;
         double sourceDistanceTiles = ParseUtil.parseFloatWithFallback(params.get(field.getKey()), field.getDefault());

         if (sourceDistanceTiles < 2)
         {
            Log2.warnWith("*** Swapping light distance < 2 with 2", this);
            sourceDistanceTiles = 2.0;
         } else if (sourceDistanceTiles > GraphicsSettings.getMaxLightRadius())
         {
            Log2.warnWith("*** Swapping light distance > max with max", this);
            sourceDistanceTiles = GraphicsSettings.getMaxLightRadius();
         }

         this.sourceLight = new LightSample(sourceColor, sourceBrightness, sourceDistanceTiles);
         this.dynamicLight = new LightSample(dynamicColor, dynamicBrightness, dynamicDistanceTiles);
         this.lightTransition = WaveMode.fromName(params.get(EphemeraSpawnEffectIniField.LIGHT_TRANSITION.getKey()));

         field = EphemeraSpawnEffectIniField.LIGHT_TRANISITION_MS;
         this.lightTransitionMs = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());
      } else
      {
         this.sourceLight = null;
         this.dynamicLight = null;
         this.lightTransition = null;
         this.lightTransitionMs = 0L;
      }

      this.ephemeraName = params.get(EphemeraSpawnEffectIniField.EPHEMERA_DEFINITION_NAME.getKey());
      this.ephemeraLayer = EphemeraCategory.fromDisplayName(params.get(EphemeraSpawnEffectIniField.EPHEMERA_LAYER.getKey()));

      this.aliveForTimeMs = aliveForTimeMs;
      this.aliveForTurns = aliveForTurns;

      field = EphemeraSpawnEffectIniField.DELAY_BIRTH_MS;
      this.delayBirthMs = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());

      field = EphemeraSpawnEffectIniField.DELAY_PER_TILE_MS;
      this.delayPerTileMs = ParseUtil.parseLongWithFallback(params.get(field.getKey()), field.getDefault());

      field = EphemeraSpawnEffectIniField.IS_REVERSED;
      this.isReversed = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

      this.perTurnEvent = params.get(EphemeraSpawnEffectIniField.PER_TURN_EVENT.getKey());
      this.triggerEvent = params.get(EphemeraSpawnEffectIniField.TRIGGER_EVENT.getKey());
      this.triggerType = TriggerEvent.fromValue(params.get(EphemeraSpawnEffectIniField.TRIGGER_TYPE.getKey()));

      field = EphemeraSpawnEffectIniField.IS_ALWAYS_VISIBLE;
      this.isAlwaysVisible = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());
   }

   @Override
   public TileEffectDefinition<EphemeraSpawnEffectIniField> copy()
   {
      return new EphemeraSpawnEffect();
   }

   /**
    * turnLimit comes first here but is moved to the last limit slot of spawnEphemera; the caller's
    * limits are used as given, without this effect's delays or lifetimes.
    */
   @Override
   public void createEphemera(GameSession2<?> state, long turnLimit, long spawnTime, long timeLimit, Tile location, long depth)
   {
      this.spawnEphemera(state, spawnTime, timeLimit, turnLimit, location, depth);
   }

   @Override
   public void applyDirectional(GameSession2<?> state, Tile origin, Tile target, long depth)
   {
      // Each limit stays -1 unless its lifetime is configured, which is how "no limit of this
      // kind" reaches EphemeraEffect.
      long spawnTimeLimit = -1L;
      long spawnTurnLimit = -1L;
      long spawnTime = -1L;

      if (this.aliveForTimeMs >= 0)
      {
         spawnTime = state.getEphemeralStore().getTimeMs() + this.delayBirthMs;

         // distanceTo gives a double and the compound assignment truncates back to long; e.g. time
         // 1000, delayBirthMs 0, delayPerTileMs 50 and distance 2.5 give spawnTime 1125, and
         // aliveForTimeMs 500 gives a limit of 1625.
         if(this.delayPerTileMs > 0)
         {
            double distance = target.distanceTo(origin);

            spawnTime += (this.delayPerTileMs * distance);
         }

         spawnTimeLimit = spawnTime + this.aliveForTimeMs;
      }

      // Turn limits ignore both delays; e.g. turn 5 with aliveForTurns 3 gives 8. When only turns
      // are set, spawnTime stays -1.
      if(this.aliveForTurns >= 0)
      {
         spawnTurnLimit = state.getEphemeralStore().getTurn() + this.aliveForTurns;
      }

      // With neither limit set the ephemera would never expire, so nothing is spawned; an
      // aliveForTimeMs of 0 still counts as set and yields a limit equal to spawnTime.
      if(spawnTimeLimit >= 0 || spawnTurnLimit >= 0)
      {
         Tile location = this.isReversed ? target : origin;
         this.spawnEphemera(state, spawnTime, spawnTimeLimit, spawnTurnLimit, location, depth);
      } else
      {
         Log2.errorWith("Attempt to spawn infinite ephemera '" + this.ephemeraName + "', skipping", this);
      }
   }
}

/*
 * On directional application, plays a named ephemera animation that moves from the origin (or from
 * the target when reversed) to the tile directly above it. The name is resolved in two steps: an
 * entry lookup in the ephemera state's library, whose value then serves as the clip key in the
 * game services' animation library. A miss at any step logs an error and aborts.
 */
package com.brararix.core.effect.ephemera;

import app.notice.TextPair;
import app.geometry.Tile;
import app.animation.model.AnimationClip;
import app.render.color.Color;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class EphemeraSpawnFloatingEffect extends TileEffectBase<EphemeraSpawnFloatingIniField> implements DirectionalTileEffectDefinition<EphemeraSpawnFloatingIniField>
{
   private boolean isReversed;
   private String ephemeraName;

   public EphemeraSpawnFloatingEffect()
   {
      super(EphemeraSpawnFloatingEffect.class.getSimpleName(), "7a03a1c4-9530-464e-b370-63678f43c2dc", EffectPerformType.DIRECTIONAL_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params)
   {
      super.loadParams(params);

      // Uses a literal false fallback rather than the enum's default, which is also false.
      this.isReversed = ParseUtil.parseBooleanOrDefault(params.get(EphemeraSpawnFloatingIniField.IS_REVERSED.getKey()), false);

      this.ephemeraName = params.get(EphemeraSpawnFloatingIniField.EPHEMERA.getKey());
      // An empty name becomes null, so applyDirectional needs a single null check for both unset
      // and blank names.
      if(this.ephemeraName != null && this.ephemeraName.isEmpty())
      {
         this.ephemeraName = null;
      }
   }

   @Override
   public TileEffectDefinition<EphemeraSpawnFloatingIniField> copy()
   {
      return new EphemeraSpawnFloatingEffect();
   }

   @Override
   public void applyDirectional(GameSession2<?> state, Tile origin, Tile target, long depth)
   {
      if (this.ephemeraName == null)
      {
         Log2.errorWith("**** No animation or ephemera set for " + super.getName(), this);
         return;
      }

      TextPair ephemera = state.getEphemeraState().getAnimationLibrary().findEntry(this.ephemeraName);
      if (ephemera == null)
      {
         Log2.errorWith("*** Unknown ephemera " + this.ephemeraName + " in " + super.getName(), this);
         return;
      }

      final AnimationClip clip = state.getGameServices().getAnimationLibrary().getClip(ephemera.getValue());
      if (clip == null)
      {
         Log2.errorWith("No animation found for ephemera " + ephemera.getKey() + " in " + super.getName(), this);
         return;
      }

      final Tile source = this.isReversed ? target : origin;
      // The flight ends one tile above its start, and the clip is drawn with a white tint.
      final Tile flightEnd = source.up();

      state.getEphemeraState().addAnimationEphemera(clip, source, flightEnd, depth, Color.WHITE);
   }
}

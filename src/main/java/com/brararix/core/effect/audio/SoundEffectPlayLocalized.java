/*
 * Plays one sound effect from the platform registry at the target tile and depth. It reads the
 * same config keys as SoundEffectPlay and makes the same checks: no id, sound disabled or no
 * registry entry all mean no sound, and the last case also logs a warning. Only the final call
 * differs, passing the tile and depth on to playSoundAt.
 */
package com.brararix.core.effect.audio;

import app.content.Descriptor;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Play a sound effect localized at the target tile.
 *
 */
public class SoundEffectPlayLocalized extends TileEffectBase<SoundEffectPlayIniField> implements SingleTileEffectDefinition<SoundEffectPlayIniField>  {
   // The sound to play
   private String soundGuid;

   public SoundEffectPlayLocalized() {
      super(SoundEffectPlayLocalized.class.getSimpleName(), "7a264b3d-1a7e-4588-8098-4fd51d80a4e3", EffectPerformType.SINGLE_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params) {
      super.loadParams(params);
      this.soundGuid = params.get(SoundEffectPlayIniField.SOUND_EFFECT_GUID.getKey());
      // Mapping empty to null lets the single null check in applySingle cover both missing and
      // empty ids.
      if ("".equals(this.soundGuid)) {
         this.soundGuid = null;
      }
   }

   @Override
   public TileEffectDefinition<SoundEffectPlayIniField> copy() {
      // The copy has no id until loadParams runs on it, so applying it first does nothing.
      return new SoundEffectPlayLocalized();
   }

   @Override
   public void applySingle(GameSession2<?> state, Tile origin, long depth) {
      if (this.soundGuid != null) {
         // This is the enabled flag that AudioEnableEffect's sound branch writes; when it is off,
         // no lookup is made.
         if (state.getPlatformInfo().isEnabled()) {
            Descriptor soundEffect = state.getPlatformInfo().getRegistry().findEntry(this.soundGuid);
            if (soundEffect == null) {
               Log2.warnWith("No sound effect found for '" + this.soundGuid + "', can't play for " + super.getName(), this);
               return;
            }
            // Unlike SoundEffectPlay, the tile and depth are passed on so the sound is placed at
            // the target.
            state.getPlatformInfo().playSoundAt(soundEffect, origin, depth);
         }
      }
   }
}

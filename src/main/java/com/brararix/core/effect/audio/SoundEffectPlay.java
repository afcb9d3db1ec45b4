/*
 * Plays one sound effect looked up by id in the platform registry. loadParams stores the id and
 * turns an empty value into null. applySingle receives a tile and a depth but uses neither, and
 * plays only when an id is set, the enabled flag is on and the registry holds an entry.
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
 * Play a sound effect.
 *
 */
public class SoundEffectPlay extends TileEffectBase<SoundEffectPlayIniField> implements SingleTileEffectDefinition<SoundEffectPlayIniField>  {
   // The sound to play
   private String soundGuid;

   public SoundEffectPlay() {
      super(SoundEffectPlay.class.getSimpleName(), "72f4c386-201c-40cf-8e49-90c548164342", EffectPerformType.SINGLE_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params) {
      super.loadParams(params);
      this.soundGuid = params.get(SoundEffectPlayIniField.SOUND_EFFECT_GUID.getKey());
      // Empty becomes null so that one null check in applySingle covers both missing and empty
      // config.
      if ("".equals(this.soundGuid)) {
         this.soundGuid = null;
      }
   }

   @Override
   public TileEffectDefinition<SoundEffectPlayIniField> copy() {
      return new SoundEffectPlay();
   }

   @Override
   public void applySingle(GameSession2<?> state, Tile origin, long depth) {
      if (this.soundGuid != null) {
         // When sound effects are disabled, the registry is not searched and nothing is logged.
         if (state.getPlatformInfo().isEnabled()) {
            Descriptor soundEffect = state.getPlatformInfo().getRegistry().findEntry(this.soundGuid);
            if (soundEffect == null) {
               // An id with no registry entry is logged as a warning each time the effect is
               // applied.
               Log2.warnWith("No sound effect found for '" + this.soundGuid + "', can't play for " + super.getName(), this);
               return;
            }
            state.getPlatformInfo().playEffect(soundEffect);
         }
      }
   }
}

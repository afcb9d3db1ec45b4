/*
 * Sets the platform's silenced flag and can also release the current track. Both booleans start
 * true in their field initialisers, and loadParams overwrites them from the config map, falling
 * back to each field's default text.
 */
package com.brararix.core.effect.audio;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class MusicSetSilencedEffect extends TileEffectBase<MusicSetSilencedEffectIniField> implements NoTileEffectDefinition<MusicSetSilencedEffectIniField>  {
   // silenced or not
   private boolean silence = true;
   // stop the current track from continuing
   private boolean stopMusic = true;

   public MusicSetSilencedEffect() {
      super(MusicSetSilencedEffect.class.getSimpleName(), "58ce0af5-2e75-45d2-a688-2463f43fb3d1", EffectPerformType.NO_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params) {
      super.loadParams(params);
      this.silence = ParseUtil.parseBooleanWithFallback(params.get(MusicSetSilencedEffectIniField.IS_SILENCE.getKey()), MusicSetSilencedEffectIniField.IS_SILENCE.getDefault());
      this.stopMusic = ParseUtil.parseBooleanWithFallback(params.get(MusicSetSilencedEffectIniField.IS_STOP_MUSIC.getKey()), MusicSetSilencedEffectIniField.IS_STOP_MUSIC.getDefault());
   }

   @Override
   public TileEffectDefinition<MusicSetSilencedEffectIniField> copy() {
      return new MusicSetSilencedEffect();
   }

   @Override
   public void applyNoTile(GameSession2<?> state) {
      // Silenced is set first on every apply, and the release follows only when stopMusic is true;
      // with silence false and stopMusic true the flag is cleared and the track still stops.
      state.getPlatformInfo().setSilenced(this.silence);
      if (this.stopMusic) {
         state.getPlatformInfo().release();
      }
   }
}

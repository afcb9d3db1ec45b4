/*
 * Switches music and sound-effect output on, off, or to the opposite of their current state.
 * loadParams turns four config strings into booleans, using each field's default text as the
 * fallback. applyNoTile then handles music through the platform's active flag and sound effects
 * through its enabled flag, each only when its set flag is true. When toggle is true, setEnabled
 * is not read.
 */
package com.brararix.core.effect.audio;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class AudioEnableEffect extends TileEffectBase<AudioEnableEffectIniField> implements NoTileEffectDefinition<AudioEnableEffectIniField>  {
   // enable or disable the selected music and/or sound
   private boolean setEnabled;
   // Toggle from current state. Overrides setEnabled
   private boolean toggle;
   // Set music enabled / disabled
   private boolean setMusic;
   // Set sound enabled / disabled
   private boolean setSound;

   public AudioEnableEffect() {
      super(AudioEnableEffect.class.getSimpleName(), "8ce45997-2eda-464a-a990-c39471daf806", EffectPerformType.NO_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params) {
      super.loadParams(params);
      // Fallbacks are "true" for enabled, music and sound and "false" for toggle, so an empty map
      // switches both music and sound on.
      this.setEnabled = ParseUtil.parseBooleanWithFallback(params.get(AudioEnableEffectIniField.IS_SET_ENABLED.getKey()), AudioEnableEffectIniField.IS_SET_ENABLED.getDefault());
      this.setMusic = ParseUtil.parseBooleanWithFallback(params.get(AudioEnableEffectIniField.IS_SET_MUSIC.getKey()), AudioEnableEffectIniField.IS_SET_MUSIC.getDefault());
      this.setSound = ParseUtil.parseBooleanWithFallback(params.get(AudioEnableEffectIniField.IS_SET_SOUND.getKey()), AudioEnableEffectIniField.IS_SET_SOUND.getDefault());
      this.toggle = ParseUtil.parseBooleanWithFallback(params.get(AudioEnableEffectIniField.IS_TOGGLE.getKey()), AudioEnableEffectIniField.IS_TOGGLE.getDefault());
   }

   @Override
   public TileEffectDefinition<AudioEnableEffectIniField> copy() {
      return new AudioEnableEffect();
   }

   @Override
   public void applyNoTile(GameSession2<?> state) {
      // Do Music
      if (this.setMusic) {
         if (this.toggle) {
            // Toggle flips whatever the active flag holds right now, so applying twice restores
            // the starting state.
            state.getPlatformInfo().setActive(!state.getPlatformInfo().isActive());
         } else {
            state.getPlatformInfo().setActive(this.setEnabled);
         }
      }

      // Do Sound Effects
      if (this.setSound) {
         if (this.toggle) {
            // Sound effects use the enabled flag, the same one SoundEffectPlay checks before
            // playing.
            state.getPlatformInfo().setEnabled(!state.getPlatformInfo().isEnabled());
         } else {
            state.getPlatformInfo().setEnabled(this.setEnabled);
         }
      }
   }
}

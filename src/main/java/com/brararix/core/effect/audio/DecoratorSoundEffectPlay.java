/*
 * Plays a sound picked by label from the SoundEvent set, with no tile involved. loadParams
 * resolves the configured label once into a SoundEvent, and applyNoTile hands it to the platform
 * only when that lookup produced a value.
 */
package com.brararix.core.effect.audio;

import app.audio.event.SoundEvent;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Play a sound effect found by its decorator name.
 *
 */
public class DecoratorSoundEffectPlay extends TileEffectBase<DecoratorSoundEffectPlayIniField> implements NoTileEffectDefinition<DecoratorSoundEffectPlayIniField>  {
   // effect name
   private static final String TAG = DecoratorSoundEffectPlay.class.getSimpleName();

   // Play this sound effect.
   private SoundEvent sound;

   public DecoratorSoundEffectPlay() {
      super(TAG, "c8adfe21-51b4-419b-a95b-879ec5e9e10b", EffectPerformType.NO_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params) {
      super.loadParams(params);
      // The label is resolved here, not at apply time, so every later apply reuses the same
      // SoundEvent; if this leaves sound null, applyNoTile plays nothing.
      this.sound = SoundEvent.fromLabel(params.get(DecoratorSoundEffectPlayIniField.SOUND_EFFECT_NAME.getKey()));
   }

   @Override
   public TileEffectDefinition<DecoratorSoundEffectPlayIniField> copy() {
      // The copy has no sound until loadParams runs on it, so applying it first plays nothing.
      return new DecoratorSoundEffectPlay();
   }

   @Override
   public void applyNoTile(GameSession2<?> state) {
      if (this.sound != null) {
         state.getPlatformInfo().playSoundKey(this.sound);
      }
   }
}

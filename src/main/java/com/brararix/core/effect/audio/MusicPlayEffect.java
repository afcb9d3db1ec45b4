/*
 * Loads a music tag set by name when music is active. loadParams stores the tag; applyNoTile calls
 * loadSoundSet only if the tag is non-null and non-empty and the platform's active flag, the one
 * AudioEnableEffect sets for music, is true.
 */
package com.brararix.core.effect.audio;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class MusicPlayEffect extends TileEffectBase<MusicPlayEffectIniField> implements NoTileEffectDefinition<MusicPlayEffectIniField>  {
   // Set the music to this tag set
   private String musicTag;

   public MusicPlayEffect() {
      super(MusicPlayEffect.class.getSimpleName(), "3d9e55a1-af25-4fe4-b228-2e3f46962862", EffectPerformType.NO_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params) {
      super.loadParams(params);
      this.musicTag = params.get(MusicPlayEffectIniField.MUSIC_TAG.getKey());
   }

   @Override
   public TileEffectDefinition<MusicPlayEffectIniField> copy() {
      return new MusicPlayEffect();
   }

   @Override
   public void applyNoTile(GameSession2<?> state) {
      // With music inactive the request is simply dropped; another apply after music is switched
      // on is needed to load the set.
      if (this.musicTag != null && !this.musicTag.isEmpty() && state.getPlatformInfo().isActive()) {
         state.getPlatformInfo().loadSoundSet(this.musicTag);
      }
   }
}

/*
 * Asks the platform to clear its sounds through clearSounds whenever applied, with no tile and no
 * settings besides the shared name key.
 */
package com.brararix.core.effect.audio;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class SoundEffectClearContinuous extends TileEffectBase<NameOnlyTileEffectIniField> implements NoTileEffectDefinition<NameOnlyTileEffectIniField>  {
   public SoundEffectClearContinuous() {
      super(SoundEffectClearContinuous.class.getSimpleName(), "45178cf9-d1ee-4bf6-a87f-a6ebe3fe2903", EffectPerformType.NO_TILE);
   }

   @Override
   public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
      // This class has no fields of its own to carry over.
      return new SoundEffectClearContinuous();
   }

   @Override
   public void applyNoTile(GameSession2<?> state) {
      state.getPlatformInfo().clearSounds();
   }
}

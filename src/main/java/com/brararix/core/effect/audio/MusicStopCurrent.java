/*
 * Releases the platform's current music track when applied, needing no tile and no settings beyond
 * the shared name key. It matches MusicSetSilencedEffect with stopMusic on, except that it leaves
 * the silenced flag untouched.
 */
package com.brararix.core.effect.audio;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class MusicStopCurrent extends TileEffectBase<NameOnlyTileEffectIniField> implements NoTileEffectDefinition<NameOnlyTileEffectIniField>  {
   public MusicStopCurrent() {
      super(MusicStopCurrent.class.getSimpleName(), "71c53696-5ef1-443c-b9fe-b410b96dbc21", EffectPerformType.NO_TILE);
   }

   @Override
   public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
      // This class has no fields of its own to carry over.
      return new MusicStopCurrent();
   }

   @Override
   public void applyNoTile(GameSession2<?> state) {
      state.getPlatformInfo().release();
   }
}

/*
 * Hands a configured album id to the platform's sound set when applied, without needing a tile.
 * loadParams stores the id from the config map and applyNoTile passes it to setSoundSet on each
 * call.
 */
package com.brararix.core.effect.audio;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class AlbumPlayOrSkipEffect extends TileEffectBase<AlbumPlayOrSkipEffectIniField> implements NoTileEffectDefinition<AlbumPlayOrSkipEffectIniField>  {
   private String albumGuid;

   public AlbumPlayOrSkipEffect() {
      super(AlbumPlayOrSkipEffect.class.getSimpleName(), "ceb7c1b9-a19a-4243-bc97-faa5639180fd", EffectPerformType.NO_TILE);
   }

   @Override
   public void loadParams(Map<String, String> params) {
      super.loadParams(params);
      // Stored as read: a missing key leaves albumGuid null and an empty value stays empty, and
      // neither case is checked before setSoundSet.
      this.albumGuid = params.get(AlbumPlayOrSkipEffectIniField.ALBUM_GUID.getKey());
   }

   @Override
   public TileEffectDefinition<AlbumPlayOrSkipEffectIniField> copy() {
      // The copy holds no album id until loadParams runs on it.
      return new AlbumPlayOrSkipEffect();
   }

   @Override
   public void applyNoTile(GameSession2<?> state) {
      state.getPlatformInfo().setSoundSet(this.albumGuid);
   }
}

/*
 * Stops a continuous sound at the origin tile, mirroring the start effect. loadParams reads the
 * same GUID key and turns an empty value into null. applySingle resolves the GUID in the platform
 * registry and calls removeSound with the descriptor, tile and depth. Unlike the start effect, the
 * lookup runs with no check on the GUID or on whether the platform is enabled. A null lookup
 * result logs a warning and returns.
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

public class SoundEffectStopContinuous
    extends TileEffectBase<SoundEffectPlayIniField>
    implements SingleTileEffectDefinition<SoundEffectPlayIniField> {

  /**
   * Null when the key is absent or empty.
   */
  private String soundEffectGuid;

  public SoundEffectStopContinuous() {
    super(SoundEffectStopContinuous.class.getSimpleName(),
        "8457a8a4-c314-4ca1-b827-17adf7783b6e", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    soundEffectGuid = params.get(SoundEffectPlayIniField.SOUND_EFFECT_GUID.getKey());

    // Empty values should be null instead
    if ("".equals(soundEffectGuid)) {
      soundEffectGuid = null;
    }
  }

  @Override
  public TileEffectDefinition<SoundEffectPlayIniField> copy() {
    return new SoundEffectStopContinuous();
  }

  @Override
  public void applySingle(GameSession2<?> gameSession, Tile originTile, long depth) {
    // Runs even when soundEffectGuid is null.
    Descriptor sound = gameSession.getPlatformInfo().getRegistry().findEntry(soundEffectGuid);
    if (sound == null) {
      Log2.warnWith("No sound effect found for '"+soundEffectGuid+"', can't remove for "+getDisplayName(), this);
      return;
    }

    // The tile and depth given to this effect are passed straight to removeSound.
    gameSession.getPlatformInfo().removeSound(sound, originTile, depth);
  }
}

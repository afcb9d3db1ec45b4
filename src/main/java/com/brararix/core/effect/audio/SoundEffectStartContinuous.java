/*
 * Starts a continuous sound at the effect's origin tile. loadParams reads the sound GUID from the
 * config map and turns an empty value into null. applySingle looks that GUID up in the platform
 * registry and passes the descriptor, the tile and the depth to addSound. Nothing plays if the
 * GUID is unset or the platform info reports it is not enabled. A GUID with no registry entry logs
 * a warning and returns.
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

public class SoundEffectStartContinuous
    extends TileEffectBase<SoundEffectPlayIniField>
    implements SingleTileEffectDefinition<SoundEffectPlayIniField> {

  /**
   * Null when the key is absent or empty; applySingle reads null as "play nothing".
   */
  private String soundEffectGuid;

  public SoundEffectStartContinuous() {
    super(SoundEffectStartContinuous.class.getSimpleName(),
        "5ff18ff4-1827-4a9a-93c3-05a6f42d7f3b", EffectPerformType.SINGLE_TILE);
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

  /**
   * Builds a fresh instance through the no-arg constructor, so its soundEffectGuid stays null
   * until loadParams runs on the copy.
   */
  @Override
  public TileEffectDefinition<SoundEffectPlayIniField> copy() {
    return new SoundEffectStartContinuous();
  }

  @Override
  public void applySingle(GameSession2<?> gameSession, Tile originTile, long depth) {
    // Both guards are checked before the registry lookup, so a disabled platform never reaches
    // findEntry.
    if (soundEffectGuid != null && gameSession.getPlatformInfo().isEnabled()) {
      Descriptor sound = gameSession.getPlatformInfo().getRegistry().findEntry(soundEffectGuid);
      if (sound == null) {
        Log2.warnWith("No sound effect found for '" + soundEffectGuid + "', can't play for "
            + getDisplayName(), this);
        return;
      }
      // The origin tile and depth both go with the sound.
      gameSession.getPlatformInfo().addSound(sound, originTile, depth);
    }
  }
}

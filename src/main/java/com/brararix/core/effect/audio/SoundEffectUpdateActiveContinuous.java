package com.brararix.core.effect.audio;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Needs no tile. Updates all running continuous sounds against the player's current position
 * and depth.
 */
public class SoundEffectUpdateActiveContinuous
    extends TileEffectBase<NameOnlyTileEffectIniField>
    implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {

  public SoundEffectUpdateActiveContinuous() {
    super(SoundEffectUpdateActiveContinuous.class.getSimpleName(),
        "bdbe6224-9cc6-43f0-a5d7-1ff9264cf1bd", EffectPerformType.NO_TILE);
  }

  @Override
  public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
    return new SoundEffectUpdateActiveContinuous();
  }

  @Override
  public void applyNoTile(GameSession2<?> gameSession) {
    // The player is fetched twice, once for position and once for depth.
    gameSession.getPlatformInfo().refreshNearby(
        gameSession.getItemState().getPlayerEntity().getLocation(),
        gameSession.getItemState().getPlayerEntity().getCreatedAt()
    );
  }
}

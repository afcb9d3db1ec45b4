/*
 * A no-tile effect that reads no parameters of its own; applying it creates a session scope from
 * the given session and calls onExit on that scope.
 */
package com.brararix.core.effect.device;

import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

/**
 * Opens the software license viewer for the current session device.
 */
public class DeviceShowSoftwareLicensesEffect extends TileEffectBase<NameOnlyTileEffectIniField>
    implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {
  /**
   * Creates the no-tile device effect.
   */
  public DeviceShowSoftwareLicensesEffect() {
    // Registers the effect under its simple class name and a fixed identifier, with the NO_TILE
    // perform type.
    super(
        DeviceShowSoftwareLicensesEffect.class.getSimpleName(),
        "c0fefc18-91a7-435f-9ede-c91e809f47a8",
        EffectPerformType.NO_TILE);
  }

  @Override
  public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
    // Returns a fresh instance, which loses nothing because this effect keeps no loaded state.
    return new DeviceShowSoftwareLicensesEffect();
  }

  @Override
  public void applyNoTile(GameSession2<?> me) {
    // A new scope is created on each application, and only its onExit is invoked.
    me.createSessionScope().onExit();
  }
}

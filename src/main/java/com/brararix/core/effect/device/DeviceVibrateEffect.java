/*
 * A no-tile effect that sends an amplitude and a duration to the session scope's onUpdate call.
 * loadParams must run before applyNoTile, because it is the only place the two fields are set.
 */
package com.brararix.core.effect.device;

import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Runs a vibration pulse on the current session device.
 */
public class DeviceVibrateEffect extends TileEffectBase<DeviceVibrateEffectIniField>
    implements NoTileEffectDefinition<DeviceVibrateEffectIniField> {
  /**
   * Kept within 1 to 254 once loadParams has run; it is 0 before then.
   */
  private int amplitude;
  /**
   * At least 1 once loadParams has run; the value is parsed as an int and widened to long.
   */
  private long durationMs;

  /**
   * Creates the no-tile device effect.
   */
  public DeviceVibrateEffect() {
    super(
        DeviceVibrateEffect.class.getSimpleName(),
        "fd8b5371-b765-494c-b8be-e6ae888b18d9",
        EffectPerformType.NO_TILE);
  }

  @Override
  public void loadParams(Map<String, String> iniFile) {
    // The base class loads the shared fields, such as the effect name, before this class reads its
    // own keys.
    super.loadParams(iniFile);

    int defaultAmplitude = 120;
    int defaultDuration = 100;

    // A missing or unparsable value falls back to the defaults declared in the field enum.
    int amplitude = ParseUtil.parseIntOrDefault(
        iniFile.get(DeviceVibrateEffectIniField.AMPLITUDE.getKey()),
        defaultAmplitude);
    int durationMs = ParseUtil.parseIntOrDefault(
        iniFile.get(DeviceVibrateEffectIniField.DURATION_MS.getKey()),
        defaultDuration);

    // Clamps the amplitude into 1..254, so 0 becomes 1, 300 becomes 254, and 120 passes through
    // unchanged.
    if (amplitude < 1) {
      amplitude = 1;
    } else if (amplitude > 254) {
      amplitude = 254;
    }

    this.amplitude = amplitude;
    // A zero or negative duration such as -5 becomes 1.
    this.durationMs = durationMs > 0 ? durationMs : 1;
  }

  @Override
  public TileEffectDefinition<DeviceVibrateEffectIniField> copy() {
    // The copy starts with zeroed fields and needs its own loadParams call.
    return new DeviceVibrateEffect();
  }

  @Override
  public void applyNoTile(GameSession2<?> me) {
    // Uses the values that were clamped at load time.
    me.createSessionScope().onUpdate(this.amplitude, this.durationMs);
  }
}

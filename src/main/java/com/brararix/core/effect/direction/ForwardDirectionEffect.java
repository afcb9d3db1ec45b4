/*
 * A single-tile effect that finds the character on the target tile and takes the tile one step
 * ahead of it in its behavior's direction. It then schedules the configured event and runs the
 * configured effect between the target and that forward tile. loadParams sets the effect, event
 * and orientation flag, and applySingle relies on them. The orientation flag decides which of the
 * two tiles is passed as source.
 */
package com.brararix.core.effect.direction;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Runs the configured effect and/or event between the target tile and the tile in front of the
 * character found there.
 */
public class ForwardDirectionEffect extends TileEffectBase<ForwardDirectionEffectIniField>
    implements SingleTileEffectDefinition<ForwardDirectionEffectIniField> {
  /**
   * When true, the forward tile is passed as the source and the target as the target; when false,
   * the order is reversed.
   */
  private boolean isTargetToSource;
  /**
   * May be null or empty, and either one means no event.
   */
  private String eventToRun;
  /**
   * May be null or empty, and either one means no effect.
   */
  private String effectToRun;

  public ForwardDirectionEffect() {
    super(
        ForwardDirectionEffect.class.getSimpleName(),
        "f76e5534-fab5-41f7-8e00-02c9c4386aa2",
        EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> iniFile) {
    super.loadParams(iniFile);
    this.effectToRun = iniFile.get(ForwardDirectionEffectIniField.EFFECT_TO_RUN.getKey());
    this.eventToRun = iniFile.get(ForwardDirectionEffectIniField.EVENT_TO_RUN.getKey());

    ForwardDirectionEffectIniField field = ForwardDirectionEffectIniField.IS_TARGET_TO_SOURCE;
    // A missing or unparsable value falls back to the enum default, "false".
    this.isTargetToSource = ParseUtil.parseBooleanWithFallback(iniFile.get(field.getKey()), field.getDefault());
  }

  @Override
  public TileEffectDefinition<ForwardDirectionEffectIniField> copy() {
    return new ForwardDirectionEffect();
  }

  @Override
  public void applySingle(GameSession2<?> me, Tile target, long depth) {
    // Returning before the character lookup avoids any work, and any tile allocation, when nothing
    // is configured.
    if ((this.effectToRun == null || this.effectToRun.isEmpty())
        && (this.eventToRun == null || this.eventToRun.isEmpty())) {
      return;
    }

    // With no character on the target tile there is no facing direction, so nothing runs.
    CharacterBase cb = findCharacterAt(me, target, depth);
    if (cb == null) {
      return;
    }

    // The step starts from the character's own location, not from the target tile passed in.
    Tile forward = cb.getBehavior().getDirection().step(cb.getLocation());

    if (this.eventToRun != null && !this.eventToRun.isEmpty()) {
      // The event is scheduled before the effect runs, and both use the same tile order.
      me.getEffectState().scheduleEvent(me, this.eventToRun, this.isTargetToSource ? forward : target, this.isTargetToSource ? target : forward, depth);
    }

    if (this.effectToRun != null && !this.effectToRun.isEmpty()) {
      me.getEffectState().runTileEffect(me, this.effectToRun, this.isTargetToSource ? forward : target, this.isTargetToSource ? target : forward, depth);
    }

    // The forward tile is released only after both calls have used it.
    forward.release();
  }
}

/*
 * A directional effect that chooses what to run from the direction between two tiles. loadParams
 * fills two direction-keyed maps from the configuration, one for effects and one for events, and
 * sets which way the offset is measured. applyDirectional reduces the tile offset to one step per
 * axis and turns it into a Direction. It then applies the matching effect definition and
 * afterwards schedules the matching event, passing the same source, target and depth to both.
 */
package com.brararix.core.effect.direction;

import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * Execute different behavior depending on the direction the triggering event came from.
 */
public class DirectionalEffect extends TileEffectBase<DirectionalEffectIniField>
    implements DirectionalTileEffectDefinition<DirectionalEffectIniField>{
  /**
   * Only holds directions whose effect key had a non-empty value.
   */
  private final Map<Direction, String> effectsByDirection = new HashMap<>();
  /**
   * Only holds directions whose event key had a non-empty value.
   */
  private final Map<Direction, String> eventsByDirection = new HashMap<>();
  private boolean isSourceToTarget;

  public DirectionalEffect() {
    super(
        DirectionalEffect.class.getSimpleName(),
        "4dd288e0-09f8-44f6-8092-9afaf2b5ca9a",
        EffectPerformType.DIRECTIONAL_TILE);
  }

  @Override
  public void loadParams(Map<String, String> iniFile) {
    super.loadParams(iniFile);
    // Clearing both maps stops entries from an earlier load from surviving a reload that leaves a
    // key out.
    this.effectsByDirection.clear();
    this.eventsByDirection.clear();
    // When the key is absent or cannot be parsed, the offset is measured from source to target.
    this.isSourceToTarget = ParseUtil.parseBooleanOrDefault(iniFile.get(
        DirectionalEffectIniField.IS_SOURCE_TO_TARGET.getKey()), true);

    for (DirectionalEffectIniField iniField : DirectionalEffectIniField.values()) {
      Direction direction = iniField.getDirection();
      // Fields without a direction, such as the effect name and the orientation flag, are not
      // routing entries.
      if (direction == null) {
        continue;
      }

      String value = iniFile.get(iniField.getKey());
      if (value == null || value.isEmpty()) {
        continue;
      }

      // Fields whose category matches "events", ignoring case, go to the event map, and all other
      // directional fields go to the effect map.
      Map<Direction, String> byDirectionMap = DirectionalEffectIniField.getEventsCategory().equalsIgnoreCase(iniField.getCategory())
          ? this.eventsByDirection
          : this.effectsByDirection;

      byDirectionMap.put(direction, value);
    }
  }

  @Override
  public TileEffectDefinition<DirectionalEffectIniField> copy() {
    return new DirectionalEffect();
  }

  @Override
  public void applyDirectional(GameSession2<?> me, Tile source, Tile target, long depth) {
    // Equal tiles give a zero offset, which names no direction.
    if (source.equals(target)) {
      return;
    }

    int dx;
    int dy;

    // For source (2,5) and target (7,5), dx is 5 and dy is 0; with the flag off, the signs flip to
    // give dx -5.
    if (this.isSourceToTarget) {
      dx = (int)(target.getX() - source.getX());
      dy = (int)(target.getY() - source.getY());
    } else {
      dx = (int)(source.getX() - target.getX());
      dy = (int)(source.getY() - target.getY());
    }

    // Only the sign of each axis is kept, so distance does not matter: an offset of (5,-3) becomes
    // (1,-1), a diagonal.
    if (dx < 0) {
      dx = -1;
    } else if (dx > 0) {
      dx = 1;
    }

    if (dy < 0) {
      dy = -1;
    } else if (dy > 0) {
      dy = 1;
    }

    // The z offset is always 0, so only in-plane directions can be chosen.
    Direction direction = Direction.fromOffset(dx, dy, 0);

    // Skips both the effect and the event when fromOffset finds no Direction for the offset.
    if (direction == null) {
      return;
    }

    String effectToRun = this.effectsByDirection.get(direction);
    String eventToRun = this.eventsByDirection.get(direction);

    if (effectToRun != null && !effectToRun.isEmpty()) {
      // The configured string is looked up in the session's tile effect library.
      TileEffectDefinition<?> definition = me.getEffectState().getTileEffectLibrary().getDefinition(effectToRun);
      if (definition == null) {
        // A missing definition is logged and only the effect is skipped; the event below is still
        // scheduled.
        Log2.errorWith("No definition found for '" + effectToRun + " in " + this.getName(), this);
      } else {
        applyDefinition(me, definition, source, target, depth);
      }
    }

    if (eventToRun != null && !eventToRun.isEmpty()) {
      me.getEffectState().scheduleEvent(me, eventToRun, source, target, depth);
    }
  }
}

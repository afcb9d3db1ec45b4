package com.brararix.core.map.decorator.restriction;

import app.state.DecorationCache;
import app.map.gen.MapGen;
import app.geometry.Tile;
import app.state.NpcCache;
import b.b.a.t.config.ConfigKey;
import app.util2.Provider;

import java.util.Map;
import java.util.Random;

/**
 * A restriction that decides on which tiles a map decorator may be placed.
 */
public interface DecoratorRestriction<T extends ConfigKey> {

  String getName();

  /**
   * Gives a separate instance, so settings loaded into one decorator's restriction stay apart from
   * the shared prototype.
   */
  DecoratorRestriction<T> copy();

  /**
   * Stable identifier, kept apart from the display name that lookups match on.
   */
  String getId();

  /**
   * Loads this restriction's settings from the given ini values.
   */
  void load(Map<String, String> data);

  /**
   * Order in which this restriction is evaluated among others.
   */
  int getOrder();

  /**
   * Tests whether a decorator may be placed at the given tile.
   */
  boolean allows(final Provider provider, final DecorationCache decorationCache, final NpcCache npcCache, final Random random, final Tile sourceTile, long time);

  /**
   * Tests whether a decorator may be placed at the given tile of the generated map.
   */
  boolean allowsAt(final Random random, final MapGen map, final Tile sourceTile, long time);

}

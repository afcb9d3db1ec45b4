/*
 * Catalogue of the built-in decorator restrictions, with each constant holding one prototype
 * restriction instance. Name and id are copied from the prototype when the constant is created.
 * find looks a constant up by name ignoring case, and copyRestriction returns the prototype's copy
 * rather than the prototype itself. toString returns the name, so constants print as their
 * restriction names.
 */
package com.brararix.core.map.decorator.restriction;

import b.b.a.t.config.ConfigKey;

import com.brararix.core.map.decorator.restriction.adjacent.AdjacentDecoratorCountRestriction;
import com.brararix.core.map.decorator.restriction.adjacent.AdjacentDecoratorCountRestrictionIniField;
import com.brararix.core.map.decorator.restriction.adjacent.AdjacentDecoratorRestriction;
import com.brararix.core.map.decorator.restriction.adjacent.AdjacentDecoratorRestrictionIniField;
import com.brararix.core.map.decorator.restriction.adjacent.AdjacentTileRestriction;
import com.brararix.core.map.decorator.restriction.adjacent.AdjacentTileRestrictionIniField;
import com.brararix.core.map.decorator.restriction.adjacent.NoAdjacentDecoratorRestriction;
import com.brararix.core.map.decorator.restriction.adjacent.NoAdjacentDecoratorRestrictionIniField;
import com.brararix.core.map.decorator.restriction.base.NameOnlyRestrictionIniField;
import com.brararix.core.map.decorator.restriction.chance.ChanceRestriction;
import com.brararix.core.map.decorator.restriction.chance.ChanceRestrictionIniField;
import com.brararix.core.map.decorator.restriction.count.LimitPerChunkRestriction;
import com.brararix.core.map.decorator.restriction.count.LimitPerChunkRestrictionIniField;
import com.brararix.core.map.decorator.restriction.div.DivRestriction;
import com.brararix.core.map.decorator.restriction.div.DivRestrictionIniField;
import com.brararix.core.map.decorator.restriction.never.ZalvaTroDecoratorRestriction;
import com.brararix.core.map.decorator.restriction.open.OpenRestriction;
import com.brararix.core.map.decorator.restriction.open.OpenRestrictionIniField;
import com.brararix.core.map.decorator.restriction.other.NoOtherDecoratorRestriction;
import com.brararix.core.map.decorator.restriction.other.NoSpecificDecoratorIniField;
import com.brararix.core.map.decorator.restriction.other.NoSpecificDecoratorRestriction;
import com.brararix.core.map.decorator.restriction.other.RequireOtherDecoratorIniField;
import com.brararix.core.map.decorator.restriction.other.RequireOtherDecoratorRestriction;
import com.brararix.core.map.decorator.restriction.tag.DecoratorTagRestriction;
import com.brararix.core.map.decorator.restriction.tag.DecoratorTagRestrictionIniField;
import com.brararix.core.map.decorator.restriction.wall.SourceTileRestriction;
import com.brararix.core.map.decorator.restriction.wall.SourceTileRestrictionIniField;
import com.brararix.core.map.decorator.restriction.wall.SurroundingWallRestriction;
import com.brararix.core.map.decorator.restriction.wall.SurroundingWallRestrictionIniField;
import com.brararix.core.map.decorator.restriction.z.TileZRestriction;
import com.brararix.core.map.decorator.restriction.z.TileZRestrictionIniField;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum StandardDecoratorRestriction {

  /**
   * Prototypes are built once, when the enum class initialises, and the same instance backs every
   * use of its constant.
   */
  ADJACENT_DECORATOR(new AdjacentDecoratorRestriction(), AdjacentDecoratorRestrictionIniField.class),
  ADJACENT_DECORATOR_COUNT(new AdjacentDecoratorCountRestriction(), AdjacentDecoratorCountRestrictionIniField.class),
  ADJACENT_TILE(new AdjacentTileRestriction(), AdjacentTileRestrictionIniField.class),
  CHANCE(new ChanceRestriction(), ChanceRestrictionIniField.class),
  DIV(new DivRestriction(), DivRestrictionIniField.class),
  LIMIT_PER_CHUNK(new LimitPerChunkRestriction(), LimitPerChunkRestrictionIniField.class),
  NEVER(new ZalvaTroDecoratorRestriction(), NameOnlyRestrictionIniField.class),
  NO_ADJACENT_DECORATORS(new NoAdjacentDecoratorRestriction(), NoAdjacentDecoratorRestrictionIniField.class),
  NO_OTHER_DECORATORS(new NoOtherDecoratorRestriction(), NameOnlyRestrictionIniField.class),
  NO_OTHER_SPECIFIC(new NoSpecificDecoratorRestriction(), NoSpecificDecoratorIniField.class),
  OPEN(new OpenRestriction(), OpenRestrictionIniField.class),
  REQUIRE_OTHER(new RequireOtherDecoratorRestriction(), RequireOtherDecoratorIniField.class),
  SURROUNDING_WALL(new SurroundingWallRestriction(), SurroundingWallRestrictionIniField.class),
  SOURCE_TILE(new SourceTileRestriction(), SourceTileRestrictionIniField.class),
  TAG_RESTRICTION(new DecoratorTagRestriction(), DecoratorTagRestrictionIniField.class),
  TILE_Z_RESTRICTION(new TileZRestriction(), TileZRestrictionIniField.class),
  ;

  static {
    final Map<String, StandardDecoratorRestriction> map = new HashMap<>();
    for (final StandardDecoratorRestriction restriction : StandardDecoratorRestriction.values()) {
      map.put(restriction.getId(), restriction);
    }
    Collections.unmodifiableMap(map);
  }

  private final DecoratorRestriction<?> restriction;
  private final String name;
  private final String id;

  /**
   * Name and id are read from the prototype once here, so getName, getId and toString never call
   * the restriction again.
   */
  StandardDecoratorRestriction(final DecoratorRestriction<?> restriction, final Class<? extends ConfigKey> iniFieldType) {
    this.restriction = restriction;
    this.name = restriction.getName();
    this.id = restriction.getId();
  }

  /**
   * Linear scan over all constants in declaration order, comparing against each stored name
   * ignoring case. The first match wins and an unmatched name returns null. A null name matches
   * nothing, because equalsIgnoreCase(null) is false.
   */
  public static StandardDecoratorRestriction find(final String name) {
    for (final StandardDecoratorRestriction restriction : StandardDecoratorRestriction.values()) {
      if (restriction.getName().equalsIgnoreCase(name)) {
        return restriction;
      }
    }
    return null;
  }

  /**
   * Hands out the result of the prototype's copy() instead of the shared prototype instance.
   */
  public DecoratorRestriction<?> copyRestriction() {
    return this.restriction.copy();
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Prints as the restriction's name, the same string that find matches against.
   */
  @Override
  public String toString() {
    return this.name;
  }

}

/*
 * Holds one character placement on a level map: its definition, action state, direction, item
 * group, grid coordinates and three flags. The constructor fills defaults so that the state and
 * direction getters never return null, and it stores the literal text "null" as a label as a real
 * null.
 */
package app.level.map;

import app.creature.ActionType;
import app.creature.CharacterDefinition;
import app.geometry.Direction;
import app.item.ItemGroup;

public class Cell {

  private final CharacterDefinition tile;
  private final int depth;
  private final ActionType state;
  private final Direction light;
  private final ItemGroup item;

  /**
   * x and y are read only by toString; no getter exposes them.
   */
  private final int x;
  private final int y;

  private boolean solid;
  private boolean lit;
  private boolean known;
  private String label;

  public Cell(final CharacterDefinition tile, final ActionType state,
              final Direction light, final int depth, final ItemGroup item, final int x, final int y,
              final boolean solid, final boolean lit, final boolean known, final String label) {
    super();

    this.tile = tile;
    this.depth = depth;
    // A missing state falls back to IDLE and a missing direction to BELOW_Y, so callers need no
    // null checks on these two.
    this.state = (state == null) ? ActionType.IDLE : state;
    this.light = (light == null) ? Direction.BELOW_Y : light;
    this.item = item;

    this.x = x;
    this.y = y;

    this.solid = solid;
    this.lit = lit;
    this.known = known;

    // The text "null" is taken as no label
    if ("null".equals(label)) {
      this.label = null;
    } else {
      this.label = label;
    }
  }

  public CharacterDefinition getTile() {
    return this.tile;
  }

  public Direction getLight() {
    return this.light;
  }

  public ItemGroup getItem() {
    return this.item;
  }

  public int getDepth() {
    return this.depth;
  }

  public String getLabel() {
    return this.label;
  }

  public ActionType getState() {
    return this.state;
  }

  public boolean isLit() {
    return this.lit;
  }

  public boolean isKnown() {
    return this.known;
  }

  public boolean isSolid() {
    return this.solid;
  }

  @Override
  public String toString() {
    // Prints only the coordinates, e.g. "Tile [3, 7]" for x = 3, y = 7.
    return "Tile [" + this.x + ", " + this.y + "]";
  }
}

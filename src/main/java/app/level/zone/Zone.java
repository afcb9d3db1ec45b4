/*
 * Names the regions of the world by depth and chooses a fill tile for each. zoneForDepth maps a
 * grid point to a zone: z of zero is the surface, positive z steps through boss bands ten levels
 * wide, and negative z uses the straight-line distance from the origin measured in ring widths.
 * zoneByLabel reverses getLabel without regard to case. fillTile draws a random wall or floor name
 * from a tile set and resolves it through the tile library; the surface prefers floors, while
 * every other zone prefers walls.
 */
package app.level.zone;

import app.geometry.GridPoint;
import app.state.GraphicsSettings;
import app.tileset.TileDefinition;
import app.tileset.TileLibrary;
import app.tileset.TileSet;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public enum Zone {
  /**
   * Surface override: floor first, wall as fallback, and unlike the default it still tries a wall
   * when the chosen floor name does not resolve.
   */
  SURFACE("Surface") {
    @Override
    public byte fillTile(TileLibrary tileLibrary, Random rng, final TileSet tileSet) {
      // On the surface fill with floor if available, otherwise with wall
      if (!tileSet.hasNoFloors()) {
        final TileDefinition tile = tileLibrary.getTileByName(tileSet.pickFloor(rng));

        if (tile != null) {
          return tile.getCode();
        }
      }

      if (!tileSet.hasNoWalls()) {
        final TileDefinition tile = tileLibrary.getTileByName(tileSet.pickWall(rng));

        if (tile != null) {
          return tile.getCode();
        }
      }

      // Reached when neither pick resolves or the set has neither kind; 0 is then returned as the
      // tile code.
      Log2.errorWith("Missing tile definition in fill level " + getLabel(), this);

      return 0;
    }
  },
  RING_1_PRISON("Ring 1 - Prison"),
  RING_2_SEWERS("Ring 2 - Sewers"),
  RING_3_CAVES("Ring 3 - Caves"),
  RING_4_FIRE("Ring 4 - Fire"),
  RING_5_ICE("Ring 5 - Ice"),
  RING_6_VOID("Ring 6 - Void"),
  RING_7_TECH("Ring 7 - Tech"),
  UNDERGROUND("Underground"),
  BOSS_Z_10("Boss 1 - 10"),
  BOSS_Z_20("Boss 11 - 20"),
  BOSS_Z_30("Boss 21 - 30"),
  BOSS_Z_40("Boss 31 - 40"),
  BOSS_Z_50("Boss 41 - 50"),
  BOSS_Z_60("Boss 51 - 60"),
  BOSS_Z_ALL("Boss 61+");

  private final String label;

  Zone(final String label) {
    this.label = label;
  }

  public static Zone zoneForDepth(final GridPoint point) {
    final long distZ = point.getZ();

    if (distZ == 0) {
      return SURFACE;
    } else if (distZ > 0) {
      // Bands are tested from deepest up: z = 25 fails the >60, >50, >40 and >30 checks and
      // matches >20, giving BOSS_Z_30, while z from 1 to 10 gives BOSS_Z_10.
      if (distZ > 60) {
        return BOSS_Z_ALL;
      } else if (distZ > 50) {
        return BOSS_Z_60;
      } else if (distZ > 40) {
        return BOSS_Z_50;
      } else if (distZ > 30) {
        return BOSS_Z_40;
      } else if (distZ > 20) {
        return BOSS_Z_30;
      } else if (distZ > 10) {
        return BOSS_Z_20;
      } else {
        return BOSS_Z_10;
      }
    } else {
      // Distance is counted in ring widths and truncated: with a ring width of 100 and point (0,
      // 0, -250) it is 2.5, case 2, so RING_3_CAVES; seven or more widths give UNDERGROUND.
      final double dist = Math.sqrt(point.getX() * point.getX() + point.getY() * point.getY()
          + distZ * distZ) / (double) GraphicsSettings.getRingWidth();

      switch ((int) dist) {
        case 0:
          return RING_1_PRISON;
        case 1:
          return RING_2_SEWERS;
        case 2:
          return RING_3_CAVES;
        case 3:
          return RING_4_FIRE;
        case 4:
          return RING_5_ICE;
        case 5:
          return RING_6_VOID;
        case 6:
          return RING_7_TECH;
        default:
          return UNDERGROUND;
      }
    }
  }

  private static final List<Zone> ZONE_ORDER;

  private static final int ZONE_COUNT;

  static {
    // Search order for zoneByLabel; each of the sixteen constants appears once, and since the
    // labels differ, the order does not change which zone is found.
    final List<Zone> list = new ArrayList<>();
    list.add(BOSS_Z_ALL);
    list.add(BOSS_Z_60);
    list.add(BOSS_Z_50);
    list.add(BOSS_Z_40);
    list.add(BOSS_Z_30);
    list.add(BOSS_Z_20);
    list.add(BOSS_Z_10);
    list.add(SURFACE);
    list.add(RING_1_PRISON);
    list.add(RING_2_SEWERS);
    list.add(RING_3_CAVES);
    list.add(RING_4_FIRE);
    list.add(RING_5_ICE);
    list.add(RING_6_VOID);
    list.add(RING_7_TECH);
    list.add(UNDERGROUND);

    ZONE_ORDER = Collections.unmodifiableList(list);
    ZONE_COUNT = ZONE_ORDER.size();
  }

  public static Zone zoneByLabel(final String label) {
    for (int i = 0; i < ZONE_COUNT; i++) {
      final Zone zone = ZONE_ORDER.get(i);

      // equalsIgnoreCase returns false for a null argument, so a null label ends with null; "ring
      // 1 - prison" matches RING_1_PRISON.
      if (zone.getLabel().equalsIgnoreCase(label)) {
        return zone;
      }
    }

    return null;
  }

  public String getLabel() {
    return this.label;
  }

  /**
   * Default fill: a wall when the set has any, otherwise a floor; a name that fails to resolve is
   * logged and gives 0 without trying the other kind.
   */
  public byte fillTile(TileLibrary tileLibrary, Random rng, final TileSet tileSet) {
    final TileDefinition tile;

    // Fill with wall if available, otherwise with floor
    if (!tileSet.hasNoWalls()) {
      final String name = tileSet.pickWall(rng);
      tile = tileLibrary.getTileByName(name);

      if (tile != null) {
        return tile.getCode();
      }

      Log2.errorWith("Missing tile definition '" + name + "' in fill level " + getLabel(), this);
    } else if (!tileSet.hasNoFloors()) {
      final String name = tileSet.pickFloor(rng);
      tile = tileLibrary.getTileByName(name);

      if (tile != null) {
        return tile.getCode();
      }

      Log2.errorWith("Missing tile definition '" + name + "' in fill level " + getLabel(), this);
    }

    // Also reached without any log when the set has neither walls nor floors.
    return 0;
  }
}

/*
 * Builds read-only lookup tables from a settings Batch in a fixed order: tile definitions first,
 * then patterns whose cells refer to tiles by id, then tile sets whose weighted entries refer to
 * those tiles and patterns, then zone display names. Each stage resolves references only against
 * maps filled by earlier stages, so the Batch need not list items in dependency order. Unknown
 * references in sets and zones are logged and dropped instead of stopping the build. After
 * construction, every getter is a plain map read that returns null on a miss.
 */
package app.tileset;

import app.config.proto.SettingsProto.Batch;
import app.config.proto.SettingsProto.Item3;
import app.config.proto.SettingsProto.Profile5;
import app.config.proto.SettingsProto.Record3;
import app.config.proto.SettingsProto.Settings4;
import app.config.proto.SettingsProto.UserSettings;
import app.level.zone.Zone;
import app.util.log.Log2;
import world.material.Material;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileLibrary {
   /**
    * Holds the values of the id map, in HashMap iteration order.
    */
   private final List tiles;
   /**
    * Keyed by tile id, because it is built from map2, so getTileByName expects an id.
    */
   private final Map tilesByName;
   private final Map tilesByCode;
   /**
    * Keyed by the set's name.
    */
   private final Map tileSetsByKey;
   /**
    * Keyed by the set's id, which comes from the profile's description.
    */
   private final Map tileSetsByName;
   private final Map fillLevelNames;
   /**
    * Keyed by the pattern id, which comes from the panel's name field.
    */
   private final Map patternsById;

   public TileLibrary(Batch b) {
      Map map = new HashMap();
      Map map2 = new HashMap();
      Map map3 = new HashMap();
      Map map4 = new HashMap();
      Map map5 = new HashMap();
      Map map6 = new HashMap();
      int i = b.getEntriesCount();

      int idx;
      UserSettings tc;
      TileDefinition tile;
      for (idx = 0; idx < i; ++idx) {
         tc = b.getEntries(idx);
         // Proto fields map by position: the display name becomes the id, the username becomes the
         // name, the level becomes the code, the locale becomes the material key and the enabled
         // field becomes the flag.
         tile = new TileDefinition(tc.getDisplayName(), tc.getUsername(), tc.getAvatarUrl(), tc.getLevel(), tc.getEmail(), Material.fromKey(tc.getLocale()), tc.getEnabled());
         // A later entry replaces an earlier one under the same key. Two tiles whose stored code
         // bytes are equal leave only the last one in the code map.
         map3.put(tile.getCode(), tile);
         map.put(tile.getName(), tile);
         map2.put(tile.getId(), tile);
      }

      Map patterns = new HashMap();
      i = b.getPanelAtCount();

      TilePattern pattern;
      Settings4 tpd;
      for (idx = 0; idx < i; ++idx) {
         tpd = b.getPanelAt(idx);
         Map map7 = new HashMap();
         int i3 = tpd.getFirstIntCount();

         for (int idx2 = 0; idx2 < i3; ++idx2) {
            // A cell whose tag names no known tile id is skipped without a log entry.
            tile = (TileDefinition) map2.get(tpd.getTag(idx2));
            if (tile != null) {
               map7.put(app.geometry.Tile.of(tpd.getFirstInt(idx2), tpd.getSecondInt(idx2)), tile);
            }
         }

         // A mode or policy label that matches no constant becomes null, which TilePattern
         // replaces with RANDOM or ONLY_FULL_PATTERN.
         pattern = new TilePattern(tpd.getName(), tpd.getTitle(), tpd.getEnabled(), PlacementMode.fromLabel(tpd.getLabel()), PatternPolicy.fromLabel(tpd.getDescription()), map7);
         patterns.put(tpd.getName(), pattern);
      }

      i = b.getProfilesCount();

      for (idx = 0; idx < i; ++idx) {
         Profile5 ts = b.getProfiles(idx);
         ArrayList floorChoices = new ArrayList();
         int i2 = ts.getEntriesCount();

         int idx3;
         for (idx3 = 0; idx3 < i2; ++idx3) {
            Record3 ftapd3 = ts.getEntries(idx3);
            TileDefinition tilex = (TileDefinition) map2.get(ftapd3.getName());
            if (tilex == null) {
               Log2.errorWith("Unknown TileDefinition: \'" + ftapd3.getName() + "\' found in TileSet: " + ts.getDescription(), this);
            } else {
               // Each floor choice keeps the tile's id and name with the record's raw weight;
               // TileSet normalizes the weights later.
               floorChoices.add(new TileSet.WeightedChoice(tilex.getId(), tilex.getName(), ftapd3.getValue(), false));
            }
         }

         ArrayList decorationChoices = new ArrayList();
         i2 = ts.getExtrasCount();

         for (idx3 = 0; idx3 < i2; ++idx3) {
            Record3 ftapd2 = ts.getExtras(idx3);
            TilePattern extraPattern = (TilePattern) patterns.get(ftapd2.getName());
            if (extraPattern == null) {
               Log2.errorWith("Unknown TilePattern: \'" + ftapd2.getName() + "\' found in TileSet: " + ts.getName(), this);
            } else {
               // Extras are resolved as patterns, not tiles, and become the set's decoration
               // choices.
               decorationChoices.add(new TileSet.WeightedChoice(extraPattern.getId(), extraPattern.getName(), ftapd2.getValue(), true));
            }
         }

         ArrayList wallChoices = new ArrayList();
         i2 = ts.getItemsCount();

         for (idx3 = 0; idx3 < i2; ++idx3) {
            Record3 ftapd = ts.getItems(idx3);
            TileDefinition itemTile = (TileDefinition) map2.get(ftapd.getName());
            if (itemTile == null) {
               Log2.errorWith("Unknown TileDefinition: \'" + ftapd.getName() + "\' found in TileSet: " + ts.getName(), this);
            } else {
               // Item records become the set's wall choices.
               wallChoices.add(new TileSet.WeightedChoice(itemTile.getId(), itemTile.getName(), ftapd.getValue(), false));
            }
         }

         ArrayList patternChoices = new ArrayList();
         i2 = ts.getGroupsCount();

         for (idx3 = 0; idx3 < i2; ++idx3) {
            Record3 ftapd4 = ts.getGroups(idx3);
            TilePattern tilePattern = (TilePattern) patterns.get(ftapd4.getName());
            if (tilePattern == null) {
               Log2.errorWith("Unknown TilePattern: \'" + ftapd4.getName() + "\' found in TileSet: " + ts.getName(), this);
            } else {
               patternChoices.add(new TileSet.WeightedChoice(tilePattern.getId(), tilePattern.getName(), ftapd4.getValue(), true));
            }
         }

         // Arguments go in the order floors, walls, decorations, patterns. The profile's
         // description becomes the set id and its weight becomes the density.
         TileSet set = new TileSet(ts.getDescription(), ts.getName(), floorChoices, wallChoices, decorationChoices, patternChoices, ts.getWeight());
         map4.put(set.getName(), set);
         map5.put(set.getId(), set);
      }

      i = b.getItemAtCount();

      for (idx = 0; idx < i; ++idx) {
         Item3 item = b.getItemAt(idx);
         // Zone keys are matched by label, and unknown labels are logged and skipped.
         Zone fillLevel = Zone.zoneByLabel(item.getKey());
         if (fillLevel == null) {
            Log2.errorWith("Unknown fill level name \'" + item.getKey() + "\', ignoring...", this);
         } else {
            map6.put(fillLevel, item.getValue());
         }
      }

      // Built from the id map, so a tile that repeats an id appears only once.
      this.tiles = Collections.unmodifiableList(new ArrayList(map2.values()));
      Collections.unmodifiableMap(map);
      this.tilesByName = Collections.unmodifiableMap(map2);
      this.tilesByCode = Collections.unmodifiableMap(map3);
      this.tileSetsByKey = Collections.unmodifiableMap(map4);
      this.tileSetsByName = Collections.unmodifiableMap(map5);
      this.fillLevelNames = Collections.unmodifiableMap(map6);
      this.patternsById = Collections.unmodifiableMap(patterns);
   }

   /**
    * Returns null for a zone that has no configured name.
    */
   public String getFillLevelName(Zone fillLevel) { return (String) this.fillLevelNames.get(fillLevel); }

   /**
    * The code must include the flag bit as TileDefinition stored it; for example, tile 5 with the
    * flag off is found under -123, not 5.
    */
   public TileDefinition getTileByCode(byte code) { return (TileDefinition) this.tilesByCode.get(code); }

   public TileDefinition getTileByName(String name) { return (TileDefinition) this.tilesByName.get(name); }

   public TilePattern getPatternById(String id) { return (TilePattern) this.patternsById.get(id); }

   public TileSet getTileSetByKey(String key) { return (TileSet) this.tileSetsByKey.get(key); }

   public TileSet getTileSetByName(String name) { return (TileSet) this.tileSetsByName.get(name); }
}

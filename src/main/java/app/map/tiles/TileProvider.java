package app.map.tiles;

import app.config.GameSetting;
import app.config.GameSettings;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.graph.geometry.Line;
import app.map.tilecache.TileBounds;
import app.map.tilecache.TileSnapshot;
import app.map.tilecache.TileState;
import app.state.SceneStore;
import app.util2.ParseUtil;
import world.dungeon.Room;
import app.world.populate.GeneratorProviders;
import app.world.populate.ListPopulator;
import app.world.populate.Populator;
import app.world.populate.ProviderSuppliers;
import app.world.populate.StructurePopulator;
import app.world.populate.StructureSupplier;
import app.world.populate.Supplier;
import world.BlockChunk;
import world.DiscoveryMap;

import java.util.List;

/**
 * The TileProvider class is responsible for loading and saving various types of tile-related data
 * for per-tile persistence.
 *
 * It has a variety of methods for loading and saving connections, regions, states, maps, and room
 * data from/to the data store. The class also provides implementations for suppliers and populators
 * of various types of tile-related data.
 */
public class TileProvider implements ProviderSuppliers, GeneratorProviders {

  /**
   * Session notified when a map chunk is saved; may be null.
   */
  private final GameSession2<?> host;
  private final SceneStore dataStore;
  private final boolean showAllMap;
  private final Supplier<List<TileBounds>> connectionLoader;
  private final Supplier<List<TileSnapshot>> regionLoader;
  private final StructureSupplier stateLoader;
  private final Supplier<BlockChunk> mapLoader;
  private final Supplier<List<Room>> roomLoader;
  private final Populator<List<TileBounds>> connectionSaver;
  private final StructurePopulator stateSaver;
  private final ListPopulator regionSaver;
  private final Populator<BlockChunk> mapSaver;
  private final Populator<List<Room>> roomSaver;
  private final Populator<List<Line>> segmentSaver;

  /**
   * Every supplier and populator is built once here, and the getters below hand out these same
   * instances to every caller.
   */
  public TileProvider(GameSession2<?> host, SceneStore dataStore, GameSettings settings) {
    this.host = host;
    this.dataStore = dataStore;

    // The show-all setting is read only once. The field is final, so changing the setting later
    // does not affect an existing provider.
    GameSetting mapSetting = GameSetting.IS_SHOW_ALL_MAP;
    String mapState = settings.getString(mapSetting);
    showAllMap = ParseUtil.parseBooleanWithFallback(mapState, mapSetting.getDefault());

    /*
     * Instantiate all our Supplier and Populator methods
     */
    connectionLoader =
      new Supplier<List<TileBounds>>() {
        // Each anonymous supplier and populator calls back through TileProvider.this. A subclass
        // that overrides a load or save method therefore changes what these handed-out objects do.
        @Override
        public List<TileBounds> resolve(GridPoint gridPoint) {
          return TileProvider.this.loadConnections(gridPoint);
        }
      };

    regionLoader =
      new Supplier<List<TileSnapshot>>() {
        @Override
        public List<TileSnapshot> resolve(GridPoint gridPoint) {
          return TileProvider.this.loadRegions(gridPoint);
        }
      };

    stateLoader =
      new StructureSupplier() {
        @Override
        public TileState resolve(GridPoint gridPoint) {
          return TileProvider.this.loadState(gridPoint);
        }
      };

    mapLoader =
      new Supplier<BlockChunk>() {
        @Override
        public BlockChunk resolve(GridPoint gridPoint) {
          return TileProvider.this.loadMap(gridPoint);
        }
      };

    roomLoader =
      new Supplier<List<Room>>() {
        @Override
        public List<Room> resolve(GridPoint gridPoint) {
          return TileProvider.this.loadRooms(gridPoint);
        }
      };

    connectionSaver =
      new Populator<List<TileBounds>>() {
        @Override
        public void populate(GridPoint gridPoint, List<TileBounds> tileBounds) {
          TileProvider.this.saveConnections(gridPoint, tileBounds);
        }
      };

    stateSaver =
      new StructurePopulator() {
        @Override
        public void populate(GridPoint gridPoint, TileState tileState) {
          TileProvider.this.saveState(gridPoint, tileState);
        }
      };

    regionSaver =
      new ListPopulator() {
        @Override
        public void populate(GridPoint gridPoint, List<TileSnapshot> snapshots) {
          TileProvider.this.saveRegions(gridPoint, snapshots);
        }
      };

    mapSaver =
      new Populator<BlockChunk>() {
        @Override
        public void populate(GridPoint gridPoint, BlockChunk tile) {
          TileProvider.this.saveMap(gridPoint, tile);
        }
      };

    roomSaver =
      new Populator<List<Room>>() {
        @Override
        public void populate(GridPoint gridPoint, List<Room> rooms) {
          TileProvider.this.saveRooms(gridPoint, rooms);
        }
      };

    segmentSaver =
      new Populator<List<Line>>() {
        @Override
        public void populate(GridPoint gridPoint, List<Line> lines) {
          TileProvider.this.saveSegments(gridPoint, lines);
        }
      };
  }

  /**
   * Returns the populator that saves biome connections.
   *
   * @return The populator that saves biome connections.
   */
  @Override
  public Populator<List<TileBounds>> getConnectionPopulator() {
    return connectionSaver;
  }

  /**
   * Returns the structure populator responsible for saving tile-related state data.
   *
   * @return The structure populator responsible for saving tile-related state data.
   */
  @Override
  public StructurePopulator getStructurePopulator() {
    return stateSaver;
  }

  /**
   * Begins a data store transaction.
   */
  @Override
  public void beginTransaction() {
    dataStore.beginTransaction();
  }

  /**
   * Returns the supplier that loads generated rooms.
   *
   * @return the supplier that loads generated rooms.
   */
  @Override
  public Supplier<List<Room>> getRoomSupplier() {
    return roomLoader;
  }

  /**
   * Returns the populator that saves map chunks.
   *
   * @return The populator that saves map chunks.
   */
  @Override
  public Populator<BlockChunk> getChunkPopulator() {
    // Saves made through it go through saveMap, which
    // also refreshes the view and writes discovery data.
    return mapSaver;
  }

  /**
   * Returns the structure supplier responsible for loading tile-related state data.
   *
   * @return The structure supplier responsible for loading tile-related state data.
   */
  @Override
  public StructureSupplier getStructureSupplier() {
    return stateLoader;
  }

  /**
   * Returns the supplier that loads biome connections.
   *
   * @return The supplier that loads biome connections.
   */
  @Override
  public Supplier<List<TileBounds>> getConnectionSupplier() {
    return connectionLoader;
  }

  /**
   * Returns the populator that saves generated rooms.
   *
   * @return The populator that saves generated rooms.
   */
  @Override
  public Populator<List<Room>> getRoomPopulator() {
    return roomSaver;
  }

  /**
   * Returns the segment populator.
   *
   * @return The segment populator.
   */
  @Override
  public Populator<List<Line>> getSegmentPopulator() {
    // The segment populator writes room connection lines to the store's attribute list.
    return segmentSaver;
  }

  /**
   * Commits the data store transaction.
   */
  @Override
  public void commitTransaction() {
    dataStore.commitTransaction();
  }

  /**
   * Returns the populator that saves biome regions.
   *
   * @return The populator that saves biome regions.
   */
  @Override
  public ListPopulator getRegionPopulator() {
    return regionSaver;
  }

  /**
   * Returns the supplier that loads map chunks.
   *
   * @return The supplier that loads map chunks.
   */
  @Override
  public Supplier<BlockChunk> getChunkSupplier() {
    // TileCache calls it on every cache miss.
    return mapLoader;
  }

  /**
   * Returns the supplier that loads biome regions.
   *
   * @return The supplier that loads biome regions.
   */
  @Override
  public Supplier<List<TileSnapshot>> getRegionSupplier() {
    return regionLoader;
  }

  /**
   * Loads the biome regions for a given grid point.
   *
   * @param gridPoint the grid point for which to load the regions
   *
   * @return the list of regions for the specified grid point
   */
  protected List<TileSnapshot> loadRegions(GridPoint gridPoint) {
    // Each loader returns whatever the store yields for this point, without checking it.
    return dataStore.getBiomeInfo().get(gridPoint);
  }

  /**
   * Loads the state associated with a given grid point.
   *
   * @param gridPoint the grid point for which to load the state
   *
   * @return the state of the grid point
   */
  protected TileState loadState(GridPoint gridPoint) {
    return dataStore.getChunkSchedule().get(gridPoint);
  }

  /**
   * Load the biome connections for the given grid point.
   *
   * @param gridPoint the grid point to use for loading connections
   *
   * @return a List of TileBounds representing the loaded connections
   */
  protected List<TileBounds> loadConnections(GridPoint gridPoint) {
    return dataStore.getBiomeConnections().get(gridPoint);
  }

  /**
   * Loads the map chunk for the given grid point.
   *
   * @param gridPoint the grid point for which to load the map chunk
   *
   * @return the map chunk for the given grid point
   */
  public BlockChunk loadMap(GridPoint gridPoint) {
    // Unlike the other loaders, this one is public. When it returns null, TileCache caches a new
    // BlockChunk instead.
    return dataStore.getChunks().get(gridPoint);
  }

  /**
   * Loads the rooms stored at a given grid point.
   *
   * @param gridPoint the grid point for which to load the rooms
   *
   * @return a list of Room objects stored at the given grid point
   */
  protected List<Room> loadRooms(GridPoint gridPoint) {
    return dataStore.getRooms().get(gridPoint);
  }

  /**
   * Saves the connections at the specified grid point.
   *
   * @param gridPoint the grid point to save the connections at
   * @param connections the list of tile bounds representing the connections to save
   */
  protected void saveConnections(GridPoint gridPoint, List<TileBounds> connections) {
    dataStore.getBiomeConnections().replace(gridPoint, connections);
  }

  /**
   * Saves the regions at a given grid point.
   *
   * @param gridPoint the grid point to which the regions should be saved
   * @param regions the list of regions to be saved
   */
  protected void saveRegions(GridPoint gridPoint, List<TileSnapshot> regions) {
    dataStore.getBiomeInfo().replace(gridPoint, regions);
  }

  /**
   * Saves the state for a given grid point.
   *
   * @param gridPoint the grid point for which the state is to be saved
   * @param state the state to be saved
   */
  protected void saveState(GridPoint gridPoint, TileState state) {
    dataStore.getChunkSchedule().replace(gridPoint, state);
  }

  /**
   * Saves a chunk of tiles to the data store.
   *
   * @param gridPoint the grid point of the chunk's location
   * @param tileChunk the chunk of tiles to be saved
   */
  protected void saveMap(GridPoint gridPoint, BlockChunk tileChunk) {
    // The chunk is written before the map view is refreshed for this point.
    dataStore.getChunks().replace(gridPoint, tileChunk);
    // With no session, only the chunk is stored. There is no view refresh and no discovery
    // snapshot, even when showAllMap is set.
    if (host != null) {
      host.getBiomeDatabase().getChunkCache().discardChunk(gridPoint);
      if (showAllMap) {
        // Showing the whole map: store the chunk as fully discovered.
        DiscoveryMap discoveredMap = new DiscoveryMap();
        // A new DiscoveryMap is built for each save, and the same area is marked whatever the
        // chunk contains.
        discoveredMap.setDiscoveredArea(true, 0, 0, 63, 63);

        // The discovery snapshot is saved before the prefs state is refreshed for the same point.
        dataStore.getDiscovered().replace(gridPoint, discoveredMap);
        host.getPrefsState().forget(gridPoint);
      }
    }
  }

  /**
   * Saves the room connection segments for the given grid point.
   *
   * @param gridPoint the grid point to save the segments for
   * @param lines a list of lines that represent the segments to be saved
   */
  protected void saveSegments(GridPoint gridPoint, List<Line> lines) {
    dataStore.getRoomConnections().replace(gridPoint, lines);
  }

  /**
   * Saves the rooms of the given grid point.
   *
   * @param gridPoint the grid point to save the rooms for
   * @param rooms the List of Room objects to save
   */
  protected void saveRooms(GridPoint gridPoint, List<Room> rooms) {
    dataStore.getRooms().replace(gridPoint, rooms);
  }
}

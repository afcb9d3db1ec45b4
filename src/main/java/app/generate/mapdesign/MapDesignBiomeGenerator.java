/*
 * Stamps a prebuilt level design onto the region, centered on the region's position, doing one
 * stage per tryPlace call. The stages are: look up the design, copy tiles, queue decorations, add
 * items, place characters, then register the design's rooms as features. tryPlace returns false
 * while stages remain and true once finished or failed, so the caller keeps calling it. initialize
 * sets the catalog and resets the stage, and storeParams supplies the design id used in the first
 * stage. Unless the design is sealed, content farther from the center than the region value is
 * skipped.
 */
package app.generate.mapdesign;

import app.config.GameSettings;
import app.state.WorldRandom;
import app.geometry.Tile;
import app.level.map.Cell;
import app.level.map.Level;
import app.level.map.LevelCatalog;
import world.dungeon.Room;
import app.decorator.DecoratorDefinition;
import app.decorator.DecorationIndex;
import app.tileset.TileLibrary;
import app.world.config.MapRegistry;
import app.creature.CharacterRegistry;
import app.effects.EffectRegistry;
import app.map.gen.MapGen;
import app.map.gen.MapTile;
import app.biome.gen.BiomeDefinition;
import app.util.log.Log2;
import app.generate.base.BaseMapGenerator;

import java.util.List;
import java.util.Map;

public class MapDesignBiomeGenerator extends BaseMapGenerator<MapDesignOption> {

    /**
     * These are the steps in the order tryPlace runs them, one per call.
     */
    private enum Stage {
        SETUP,
        TILES,
        DECO,
        ITEM,
        NPC,
        CONN,
        COMPLETE
    }

    private LevelCatalog design;
    private String designGuid;
    private Level designData;
    /**
     * This is the square of the region value, set in the first stage. For value 20 it is 400, so a
     * point 15 across and 14 up (225 + 196 = 421) is left out.
     */
    private double maxDistanceSq;
    private Stage stage;

    public MapDesignBiomeGenerator() {
        super("Map Design Biome", MapDesignOption.class, true, true);
    }

    /**
     * Design coordinates are shifted so the design's middle sits on the region center. For size 40
     * and center (100,200), a room at (5,7) lands at (85,187). Locked rooms add each of their
     * tiles to the world's pending list. Rooms skip the distance check used by the other stages.
     */
    private void addDesignRooms() {

        List<app.level.map.Room> rooms = designData.getRooms();
        int count = rooms.size();

        if (count == 0) {
            return;
        }

        final int offset = designData.getSize() / 2;
        final Tile center = world.getRegion().getPos();
        final long left = center.getX() - offset;
        final long bottom = center.getY() - offset;

        app.level.map.Room room;
        Tile rPos;
        Room.BiomeConnection conn;
        List<Tile> pending = world.getPending();

        for (int i = 0; i < count; i++) {

            room = rooms.get(i);
            rPos = Tile.of(room.getX() + left, room.getY() + bottom);
            // isFlipX selects the connection flag, and isFlipY is passed on to the Room
            // constructor as it stands.
            conn = room.isFlipX() ? Room.BiomeConnection.POSSIBLE_BIOME_CONNECTION : Room.BiomeConnection.NO_BIOME_CONNECTION;

            if (room.isLocked()) {
                for (int xx = 0; xx < room.getWidth(); xx++) {
                    for (int yy = 0; yy < room.getHeight(); yy++) {
                        pending.add(Tile.of(rPos.getX() + xx, rPos.getY() + yy));
                    }
                }
            }

            world.getFeatures().add(new Room(rPos, center, room.getWidth(), room.getHeight(), null, room.isFlipY(), conn));
            rPos.release();
        }
    }

    /**
     * Each decorator at a design position gets its own shifted tile. Tiles that are kept go to
     * addCandidate, and the others are released.
     */
    private void placeDecorations() {


        final int offset = designData.getSize() / 2;
        final Tile center = world.getRegion().getPos();

        final long left = center.getX() - offset;
        final long bottom = center.getY() - offset;

        Tile tPos;

        for (Map.Entry<Tile, List<DecoratorDefinition>> set : designData.getDecorators().entrySet()) {

            for (DecoratorDefinition deco : set.getValue()) {

                tPos = Tile.of(set.getKey().getX() + left, set.getKey().getY() + bottom);

                if (designData.isSealed() || (center.distanceSquaredTo(tPos) <= maxDistanceSq)) {
                    world.addCandidate(deco, tPos);
                } else {
                    tPos.release();
                }
            }
        }
    }

    private void placeItems() {

        final int offset = designData.getSize() / 2;
        final Tile center = world.getRegion().getPos();
        final long left = center.getX() - offset;
        final long bottom = center.getY() - offset;
        Tile tPos;

        // Kept item positions become keys in the world's overlay map, and each item value is
        // stored as-is through raw-type casts.
        for (Map.Entry set : designData.getItems().entrySet()) {

            tPos = Tile.of(((Tile) set.getKey()).getX() + left, ((Tile) set.getKey()).getY() + bottom);

            if (designData.isSealed() || (center.distanceSquaredTo(tPos) <= maxDistanceSq)) {
                ((Map) world.getOverlays()).put(tPos, set.getValue());
            } else {
                tPos.release();
            }
        }
    }

    /**
     * Each character cell is rebuilt as a MapTile from its fields and put into the world. Unlike
     * the decoration and item stages, the position tile is released in every case.
     */
    private void placeNpcs() {

        final int offset = designData.getSize() / 2;
        final Tile center = world.getRegion().getPos();
        final long left = center.getX() - offset;
        final long bottom = center.getY() - offset;
        Tile tPos;

        for (Map.Entry<Tile, Cell> set : designData.getCharacters().entrySet()) {

            tPos = Tile.of(set.getKey().getX() + left, set.getKey().getY() + bottom);

            if (designData.isSealed() || !(center.distanceSquaredTo(tPos) > maxDistanceSq)) {
                MapTile obj;
                Cell cell = set.getValue();

                //@formatter:off
                obj = MapTile.obtain(
                        cell.getTile(),
                        cell.getDepth(),
                        cell.getItem() != null ? cell.getItem().getGroupId() : null,
                        cell.getState(),
                        cell.getLight(),
                        cell.isSolid(),
                        cell.isLit(),
                        cell.isKnown(),
                        cell.getLabel(),
                        null);
                //@formatter:on

                world.putTile(obj, tPos);
            }

            tPos.release();
        }
    }

    /**
     * Scans the full size-by-size square of the design. A tile code of 0 is skipped, so the
     * world's existing tile stays in that cell.
     */
    private void placeTiles() {

        final int size = designData.getSize();
        final int offset = size / 2;
        final Tile center = world.getRegion().getPos();
        final long left = center.getX() - offset;
        final long bottom = center.getY() - offset;

        byte tile;
        long x;
        long y;

        for (int xx = 0; xx < size; xx++) {

            x = xx + left;
            for (int yy = 0; yy < size; yy++) {

                y = yy + bottom;

                if (designData.isSealed() || !(center.distanceSquaredToCoords(x, y) > maxDistanceSq)) {

                    tile = designData.tileAt(xx, yy);

                    if (tile != 0) {
                        world.setTile(x, y, tile);
                    }
                }
            }
        }
    }

    @Override
    public boolean usesCustomFill() {
        // Reports false until a design has been loaded.
        return designData == null ? false : designData.isSealed();
    }

    @Override
    public void initialize(TileLibrary tiles, DecorationIndex decorators,
                           MapRegistry mapLib, CharacterRegistry charLib, EffectRegistry effectLib,
                           LevelCatalog design, MapGen world, GameSettings settings) {

        super.initialize(tiles, decorators, mapLib, charLib, effectLib, design, world, settings);

        this.design = design;
        // With no catalog, the stage starts at COMPLETE, so tryPlace finishes on its first call.
        stage = design == null ? Stage.COMPLETE : Stage.SETUP;

        if (design == null) {
            Log2.errorWith("Failing to generate MapDesign based biome. Failed to load library at startup", this);
        }
    }

    @Override
    public boolean tryPlace(final WorldRandom rand, final TileLibrary tiles,
                            final DecorationIndex decorators, final BiomeDefinition bDef) {

        Stage newStage = null;

        switch (stage) {

            case SETUP:
                designData = design.findLevel(designGuid);
                // When the design id has no match, generation stops and reports completion.
                if (designData == null) {
                    Log2.errorWith("***************** Missing MapDesign for '" + designGuid + "', failing generation.", this);
                    stage = Stage.COMPLETE;
                    return true;
                }

                int size = world.getRegion().getValue();
                maxDistanceSq = size * size;
                newStage = Stage.TILES;
                break;

            case TILES:
                placeTiles();
                newStage = Stage.DECO;
                break;

            case DECO:
                placeDecorations();
                newStage = Stage.ITEM;
                break;

            case ITEM:
                placeItems();
                newStage = Stage.NPC;
                break;

            case NPC:
                placeNpcs();
                newStage = Stage.CONN;
                break;

            case CONN:
                addDesignRooms();
                newStage = Stage.COMPLETE;
                break;

            // An unknown stage is logged and then falls through to the COMPLETE case, which
            // returns true.
            default:
                Log2.errorWith("Unhandled sub stage in " + getName() + " for " + stage, this);
            case COMPLETE:
                return true;
        }

        // The stage only moves on after its step has run, and returning false asks the caller for
        // another call.
        stage = newStage;

        return false;
    }

    @Override
    public void storeParams(final Map<MapDesignOption, String> params) {
        // This is the only setting read; the SETUP stage looks it up in the catalog.
        designGuid = params.get(MapDesignOption.MAP_DESIGN_GUID);
    }
}

/*
 * Generates a square starting room centred on the world region's position, its side one third of
 * the region value. The room is filled with the base room pattern, then one floor tile is set in
 * the row before the corner's row, and success is always reported.
 */
package app.world.gen.start;

import app.biome.gen.BiomeDefinition;
import app.decorator.DecorationIndex;
import world.dungeon.Room;
import app.tileset.TileDefinition;
import app.tileset.TileLibrary;
import app.geometry.Tile;
import app.state.WorldRandom;
import app.generate.base.BaseMapGenerator;

import java.util.Map;

public class StartingAreas extends BaseMapGenerator<StartingAreaType> {
	public StartingAreas() {
		super("Starting Areas", StartingAreaType.class);
	}

	@Override
	public boolean tryPlace(WorldRandom random, TileLibrary tileLibrary, DecorationIndex decorationIndex, BiomeDefinition biomeGenerator) {
		Tile centerTile = world.getRegion().getPos();

		// calculate corner and size
		double radius = world.getRegion().getValue();
		// Example: region value 30 and centre (100,100) give size 10, half 5 and corner (95,95),
		// and the extra tile lands at (100,94); the casts truncate toward zero, dropping any
		// fraction.
		double totalSize = radius / 3d;
		double halfSize = totalSize / 2d;
		double cornerX = centerTile.getX() - halfSize;
		double cornerY = centerTile.getY() - halfSize;
		Tile corner = Tile.of((long) cornerX, (long) cornerY);
		int size = (int) totalSize;

		Room startingRoom = new Room(corner, centerTile, size, size, null);
		world.addFeature(startingRoom);
		super.fillRoomPattern(random, tileLibrary, startingRoom);

		// place a biome tile just outside the room's corner row
		String biomeId = world.pickFloorName(random);
		TileDefinition biome = tileLibrary.getTileByName(biomeId);

		double tx = corner.getX() + halfSize;
		long ty = corner.getY() - 1L;
		world.setTile((long) tx, ty, biome.getCode());

		return true;
	}

	@Override
	public void storeParams(Map<StartingAreaType, String> params) {

	}

}

/*
 * Test generator that draws a cross of one floor tile type through the region centre, spanning the
 * region value each way, and fills a 5 by 5 room around the centre; it always reports success.
 */
package app.world.gen.test;

import app.biome.gen.BiomeDefinition;
import app.decorator.DecorationIndex;
import world.dungeon.Room;
import app.tileset.TileDefinition;
import app.tileset.TileLibrary;
import app.geometry.Tile;
import app.state.WorldRandom;
import app.generate.base.BaseMapGenerator;

import java.util.Map;

public class TestGenerator extends BaseMapGenerator<TestGeneratorType> {
	public TestGenerator() {
		super("Test", TestGeneratorType.class);
	}

	@Override
	public boolean tryPlace(WorldRandom random, TileLibrary tileLibrary, DecorationIndex decorationIndex, BiomeDefinition biomeGenerator) {

		TileDefinition biome = tileLibrary.getTileByName(world.pickFloorName(random));
		double radius = world.getRegion().getValue();
		Tile centerTile = world.getRegion().getPos();

		// With radius 3, d runs from -3 to 2, so each arm covers six tiles and the centre tile is
		// set twice.
		for (double d=-radius; d<radius; d++) {
			world.setTile(centerTile.getX(), (long)(centerTile.getY()+d), biome.getCode());
			world.setTile((long)(centerTile.getX()+d), centerTile.getY(), biome.getCode());
		}

		// add a starting area
		Room startingRoom = new Room(Tile.of(centerTile.getX()-2, centerTile.getY()-2), centerTile, 5, 5, null);
		// A corner at the centre minus 2 with side 5 puts the centre tile in the middle of the
		// room.
		super.fillRoomPattern(random, tileLibrary, startingRoom);
		world.addFeature(startingRoom);

		return true;
	}

	@Override
	public void storeParams(Map<TestGeneratorType, String> params) {

	}
}

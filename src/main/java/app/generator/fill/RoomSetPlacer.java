/*
 * Assigns room definitions to the playable rooms of unlocked biome exit cells, then repaints the
 * ring around each non-unique room. applyRoomSets first collects the min corners of the rooms
 * nearest each connection's endpoints. Then, for each room without a guid, it chooses one of three
 * room sets from the room's explored and lair state and picks a definition. It stores a copy of
 * the room carrying that guid back into the list from biomeRoomMap, and calls placeWallTile around
 * the room's border.
 */
package app.generator.fill;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileBounds;
import app.map.tilecache.TileCache;
import app.map.tilecache.TileSnapshot;
import app.state.WorldRandom;
import app.tileset.TileDefinition;
import app.tileset.TileLibrary;
import app.tileset.TileSet;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.TileMap;
import app.world.generate.StructureUtils;
import world.dungeon.Room;
import world.dungeon.RoomSet;
import world.dungeon.RoomSetTriple;
import world.dungeon.RoomDefinition;
import world.BlockChunk;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class RoomSetPlacer {
	private final TileLibrary tileLibrary;
	private final TileCache layoutSource;
	
	public RoomSetPlacer(TileLibrary tileLibrary, TileCache layoutSource) {
		this.tileLibrary = tileLibrary;
		this.layoutSource = layoutSource;
	}
	
	/**
	 * Repaints one tile with a floor pick from edgeSet, but only when its stored byte is in
	 * 1..127. Zero and negative values are kept, and a missing tile name is logged.
	 */
	private void placeWallTile(TileSet edgeSet, Random mapRandom, long x, long y, long worldZ) {
		Tile p = Tile.of(x, y);
		BlockChunk c = layoutSource.getTile(p, worldZ);
		Tile pInChunk = CoordinateUtil.toLocalCoords(p);
		byte v = c.get((int) pInChunk.getX(), (int) pInChunk.getY());
		
		// Only repaint non-empty tiles without the high bit set
		if (v != 0 && (v & ~(byte)127) == 0) {
			String name = edgeSet.pickFloor(mapRandom);
			
			TileDefinition ref = tileLibrary.getTileByName(name);
			
			if (ref != null) {
				c.set(ref.getCode(), (int) pInChunk.getX(), (int) pInChunk.getY());
			}
			else {
				Log2.errorWith("*** Missing tile definition for '" + name + "' in Tile Set " + edgeSet.getName(), this);
			}
		}
		
		p.release();
		pInChunk.release();
	}
	
	public void applyRoomSets(WorldRandom worldRandom, List<TileSnapshot> newBiomeList,
			TileMap<Boolean> biomeExitMap, TileMap<List<Room>> biomeRoomMap,
			TileMap<TileSet> tileSetMap, TileMap<RoomSetTriple> roomSetMap,
			List<TileBounds> biomeConnections, Set<Tile> monsterLairBiomes, GridPoint rPos) {
		Random mapRandom = worldRandom.getMapRandom();
		long worldZ = rPos.getZ();
		Set<Tile> connectionStarts = new HashSet<>();
		
		// A room counts as a connection start when it is the nearest room to the other end of some
		// connection. Such rooms are treated as explored below.
		for (int ctr = 0, l = biomeConnections.size(); ctr < l; ctr++) {
			TileBounds connection = biomeConnections.get(ctr);
			List<Room> rooms1 = biomeRoomMap.get(connection.getFrom());
			List<Room> rooms2 = biomeRoomMap.get(connection.getTo());
			Room temp = StructureUtils.findNearestBiomeConnection(connection.getFrom(), rooms2);
			Room temp2 = StructureUtils.findNearestBiomeConnection(connection.getTo(), rooms1);
			
			if (temp != null) {
				connectionStarts.add(temp.getMinCorner());
			}
			
			if (temp2 != null) {
				connectionStarts.add(temp2.getMinCorner());
			}
		}

		for (int ctr = 0, l = newBiomeList.size(); ctr < l; ctr++) {
			TileSnapshot r = newBiomeList.get(ctr);
			
			if (r.isLocked()) {
				continue;
			}
			
			Tile p = r.getPos();
			Boolean isExit = biomeExitMap.get(p);
			
			if (isExit == null || !isExit) {
				continue;
			}
			
			List<Room> rooms = biomeRoomMap.get(p);
			
			if (rooms == null || rooms.isEmpty()) {
				continue;
			}
			
			TileSet edgeSet = tileSetMap.get(p);
			RoomSetTriple triple = roomSetMap.get(p);
			
			for (int ctr2 = 0, l2 = rooms.size(); ctr2 < l2; ctr2++) {
				Room room = rooms.get(ctr2);
				
				if (!room.isPlayable()) {
					continue;
				}
				
				// Already has guid assigned
				if (room.getGuid() != null) {
					continue;
				}
					
				Tile mid = room.getCenter();
				// exit ends up true when the room is unexplored and is either a start room or has
				// its centre outside the lair biomes. For example, an unexplored non-start room
				// centred in a lair biome gets exit false and isExplored false, so it takes the
				// third set.
				boolean isExplored = room.isExplored() || connectionStarts.contains(room.getMinCorner());
				boolean exit = isExplored || !room.isStart() && monsterLairBiomes.contains(mid);
				exit = !exit;
				mid.release();
				
				RoomSet roomSet;
				
				if (exit) {
					roomSet = triple.getFirst();
				}
				else if (isExplored) {
					roomSet = triple.getSecond();
				}
				else {
					roomSet = triple.getThird();
				}
				
				if (roomSet == null) {
					Tile center = room.getCenter();
					Log2.errorWith("*** BAD ROOM SET CONTAINER. No room set found for room at : " + center + " biome exit: " + isExplored + " dead end: " + exit, this);
					center.release();
					continue;
				}
				
				RoomDefinition def = roomSet.pickRoom(worldRandom);
				
				if (def == null) {
					Tile center = room.getCenter();
					Log2.errorWith("*** BAD OR EMPTY ROOM DEFINITION. THIS PLANNED? Empty room set found for room at : " + center, this);
					center.release();
					continue;
				}
				
				// The copy replaces the entry in the shared list. Later lookups then see the
				// assigned guid, and the guid check above skips this room on a repeat call.
				room = room.copyWith(def.getGuid(), exit, isExplored);
				
				rooms.set(ctr2, room);
				
				// No border repaint on unique rooms
				if (!def.isUnique()) {
					long x = room.getMinCorner().getX();
					long y = room.getMinCorner().getY();
					long edge = room.getTop();
					long bottomEdge = room.getBottom() - 1;
					
					// Top + bottom row
					for (int ctr3 = 0, l3 = room.getWidth(); ctr3 < l3; ctr3++) {
						long px = x + ctr3;
						this.placeWallTile(edgeSet, mapRandom, px, edge, worldZ);
						this.placeWallTile(edgeSet, mapRandom, px, bottomEdge, worldZ);
					}
					
					long leftEdge = room.getLeft();
					long rightEdge = room.getRight() - 1;
					
					// Left + right column
					for (int ctr3 = -1, l3 = room.getHeight() + 1; ctr3 < l3; ctr3++) {
						long py = y + ctr3;
						this.placeWallTile(edgeSet, mapRandom, rightEdge, py, worldZ);
						this.placeWallTile(edgeSet, mapRandom, leftEdge, py, worldZ);
					}
				}
			}
		}
	}
}

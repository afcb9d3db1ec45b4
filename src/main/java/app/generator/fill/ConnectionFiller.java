/*
 * Carves hallways between rooms of neighbouring biome cells and dresses them. For each connection
 * with an endpoint in the current grid cell, fillConnections takes the nearest room on each side
 * and asks the biome's link strategy for a tile path between the two room centres. It then trims
 * path tiles that lie in those rooms. decorateEdgeTiles paints floor along the path, and
 * placeHallwayDecorations paints walls at the corners around each path tile and places spaced
 * decorators. Both write into chunks resolved from the shared TileCache and into the
 * DecorationCache, and pooled Tile and GridPoint objects are released or recycled after each use.
 */
package app.generator.fill;

import app.biome.gen.BiomeDefinition;
import app.biome.gen.BiomeLayer;
import app.biome.gen.BiomeSource;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.TileRange;
import app.graph.geometry.Line;
import app.map.connect.LinkStrategy;
import app.map.tilecache.TileBounds;
import app.map.tilecache.TileCache;
import app.map.tilecache.TileSnapshot;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.state.WorldRandom;
import app.tileset.TileDefinition;
import app.tileset.TileLibrary;
import app.tileset.TileSet;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.LongRange;
import app.util2.TileMap;
import app.world.generate.StructureUtils;
import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import app.decorator.DecorationIndex;
import world.BlockChunk;
import world.dungeon.Room;
import world.dungeon.RoomDefinition;
import world.dungeon.RoomSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class ConnectionFiller {
	private final TileLibrary tileLibrary;
	private final BiomeSource biomeSource;
	private final DecorationIndex decorationIndex;
	private final TileCache layoutSource;
	/**
	 * Receives the widened hallway tile list when the biome layer supplies a detail room.
	 */
	private final DecorationPlacer decorationPlacer;
	
	public ConnectionFiller(TileLibrary tileLibrary, BiomeSource biomeSource, DecorationIndex decorationIndex, TileCache layoutSource, DecorationPlacer decorationPlacer) {
		this.tileLibrary = tileLibrary;
		this.biomeSource = biomeSource;
		this.decorationIndex = decorationIndex;
		this.layoutSource = layoutSource;
		this.decorationPlacer = decorationPlacer;
	}
	
	/**
	 * Paints a floor tile from edgeSet on each path tile and on a square brush around it, and
	 * clears decorators from the tiles it handles. The brush spans offsets -start to end-1.
	 * tileCount 3 gives radius 1, start 1, end 2, so offsets -1..1 (3 wide). tileCount 4 gives
	 * radius 2, start 1, end 3, so offsets -1..2 (4 wide). tileCount 1 paints only the path tile.
	 */
	private void decorateEdgeTiles(WorldRandom worldRandom, DecorationCache decorations, TileSet edgeSet,
			TileRange rangeA, TileRange rangeB, int tileCount, List<Tile> tiles, long worldZ) {
		int radius = tileCount / 2;
		int start = tileCount > 1 && tileCount % 2 == 0 ? radius - 1 : radius;
		int end = radius + 1;
		
		int numTiles = tiles.size();
		// A path shorter than twice the width is painted one tile wide, e.g. 5 tiles at width 3.
		if (tileCount > 1 && numTiles < tileCount * 2) {
			start = 0;
			end = 1;
		}
		GridPoint prevCachePos = null;
		BlockChunk c = null;
		
		for (int ctr = 0; ctr < numTiles; ctr++) {
			Tile p = tiles.get(ctr);
			
			// The first and last tileCount tiles of the path get only their own tile, not the full
			// brush. With tileCount 1, every tile is treated this way.
			boolean edge = !(tileCount > 1 && ctr >= tileCount && ctr < numTiles - tileCount);
			for (int xOffset = -start; xOffset < end; xOffset++) {
				if (edge && xOffset != 0) {
					continue;
				}
				
				for (int yOffset = -start; yOffset < end; yOffset++) {
					if (edge && yOffset != 0) {
						continue;
					}
					
					Tile cur = p.offset(xOffset, yOffset);
					// Off-centre brush tiles that touch either room's bounds are left alone; the
					// centre tile is always handled.
					if ((xOffset == 0 && yOffset == 0) || (!rangeA.touches(cur, true) && !rangeB.touches(cur, true))) {
						GridPoint cachePos = GridPoint.fromPosition(cur, worldZ);
						boolean skip = false;
						// The chunk is resolved again only when the tile falls in a different
						// chunk from the previous one. The replaced GridPoint is recycled, and a
						// new GridPoint for the chunk already held is recycled at once.
						if (c == null || prevCachePos == null || !cachePos.equals(prevCachePos)) {
							if (prevCachePos != null) {
								prevCachePos.recycle();
							}
							c = this.layoutSource.resolve(cachePos);
							prevCachePos = cachePos;
						}
						else {
							cachePos.recycle();
						}
						
						Tile pInChunk = CoordinateUtil.toLocalCoords(cur);
						int v = c.get((int) pInChunk.getX(), (int) pInChunk.getY());
						// The mask test holds exactly when the stored byte is negative, that is,
						// when its high bit is set. Such tiles are not repainted.
						if ((v & ~(byte)127) == Byte.MIN_VALUE) {
							skip = true;
						}
						else {
							String name = edgeSet.pickFloor(worldRandom.getMapRandom());
							TileDefinition floorTile = this.tileLibrary.getTileByName(name);
							if (floorTile != null) {
								c.set(floorTile.getCode(),
										(int) pInChunk.getX(), (int) pInChunk.getY());
								c.setModified(true);
							}
						}
						
						if (prevCachePos != null) {
							// Decorators are cleared from painted tiles, and from skipped tiles
							// that lie outside both rooms' interiors. Each chunk changed this way
							// is recorded in the cache's chunk list.
							if (!skip || tileCount <= 0 || (!rangeA.containsExclusive(cur) && !rangeB.containsExclusive(cur))) {
								DecoratorStore chunk = decorations.getStore(prevCachePos);
								
								if (chunk != null) {
									List<DecoratorDefinition> existingDecorators = chunk.decoratorsAt(pInChunk);
									
									if (existingDecorators != null && !existingDecorators.isEmpty()) {
										chunk.removeTile(pInChunk);
										decorations.getChunkList().add(prevCachePos);
									}
								}
							}
						}
						
						cur.release();
						pInChunk.release();
					}
					else {
						cur.release();
					}
				}
			}
		}
		
		// The last resolved chunk position is still held after the loop and is recycled here.
		if (prevCachePos != null) {
			prevCachePos.recycle();
		}
	}
	
	/**
	 * Paints walls at the four corners of a square one tile beyond the floor brush around each
	 * path tile. When a decorator or choice list is given, it also places decorators on those wall
	 * tiles at a spacing drawn from range. Returns the path tiles plus the corners it paints, and
	 * also corners already holding negative values when detailRoom has doors. Returns null when
	 * detailRoom is null.
	 */
	private List<Tile> placeHallwayDecorations(WorldRandom worldRandom, DecorationCache decorations,
			NpcCache npcCache, TileSet edgeSet, TileRange rangeA, TileRange rangeB, DecoratorDefinition decorationDef,
			List<DecoratorDefinition> decorationChoices, LongRange range, int tileCount,
			List<Tile> tiles,  long worldZ, RoomDefinition detailRoom) {
		GridPoint prevCachePos = null;
		BlockChunk c = null;
		Random r = worldRandom.getMapRandom();
		boolean mustExpandPlacedTiles = false;
		Set<Tile> placedHallwayTiles = null; // hallway tiles plus the wall tiles placed around them
		
		if (detailRoom != null) {
			mustExpandPlacedTiles = !detailRoom.getDoors().isEmpty();
			placedHallwayTiles = new HashSet<>();
			placedHallwayTiles.addAll(tiles);
		}
		
		int numDecorations = decorationChoices.size();
		boolean autoPlace = false;
		int ctr = 0;
		// Placement is on only with a fixed decorator or a non-empty choice list, so
		// nextInt(numDecorations) below never gets zero. ctr counts path tiles down to the next
		// placement.
		if (decorationDef != null || numDecorations > 0) {
			autoPlace = true;
			ctr = (int) range.next(r);
		}
		
		int radius = tileCount / 2;
		// Corner offsets sit one tile outside the floor brush. tileCount 3 gives start 2, end 3,
		// so corners at -2 and +2 around a floor of -1..1. tileCount 4 gives -2 and +3 around
		// -1..2. tileCount 1 gives -1 and +1.
		int start = (tileCount > 1 && tileCount % 2 == 0 ? radius - 1 : radius) + 1;
		int end = radius + 2;
		
		int numTiles = tiles.size();
		
		for (int tileNum = 0; tileNum < numTiles; tileNum++) {
			Tile t = tiles.get(tileNum);
			long px = t.getX();
			long py = t.getY();
			boolean place = false;
			
			if (autoPlace) {
				// The countdown runs once per path tile, not per corner. Once ctr is at or below
				// zero, every later tile sets place again until a placement resets ctr.
				ctr--;
				
				if (ctr <= 0) {
					place = true;
				}
			}
			
			// Only the corners around each hallway tile
			for (int xOffset = -start; xOffset < end; xOffset++) {
				if (xOffset == -start || xOffset == end - 1) {
				for (int yOffset = -start; yOffset < end; yOffset++) {
					if ((yOffset == -start || yOffset == end - 1)) {
						Tile cur = Tile.of(px + xOffset, py + yOffset);
						Tile pInChunk = CoordinateUtil.toLocalCoords(cur);
						GridPoint cachePos = GridPoint.fromPosition(cur, worldZ);
						
						if (c != null && prevCachePos != null && cachePos.equals(prevCachePos)) {
							cachePos.recycle();
							cachePos = prevCachePos;
						}
						else {
							if (prevCachePos != null) {
								prevCachePos.recycle();
							}
							prevCachePos = cachePos;
							c = layoutSource.resolve(cachePos);
						}
						
						int v = c.get((int) pInChunk.getX(), (int) pInChunk.getY());
						
						// A corner whose stored byte is negative keeps its tile. Every other
						// corner, including an empty one, is painted with a wall from edgeSet.
						if (v != 0 && (v & ~(byte)127) != 0) {
							if (mustExpandPlacedTiles && placedHallwayTiles != null && !placedHallwayTiles.contains(cur)) {
								placedHallwayTiles.add(cur.copy()); // COPY! LEAK PRONE
							}
						}
						else {
							if (placedHallwayTiles != null && !placedHallwayTiles.contains(cur)) {
								placedHallwayTiles.add(cur.copy()); // COPY! LEAK PRONE
							}
							
							String name = edgeSet.pickWall(r);
							TileDefinition wallTile = tileLibrary.getTileByName(name);
							if (wallTile != null) {
								c.set(wallTile.getCode(), (int) pInChunk.getX(), (int) pInChunk.getY());
								c.setModified(true);
							}
							
							DecoratorStore chunk = decorations.getStore(cachePos);
							
							if (chunk == null) {
								Log2.errorWith("Null decorator chunk - can't decorate hallways for " + cachePos, this);
							}
							else if (tileCount <= 1 || (!rangeA.containsInclusive(t) && !rangeB.containsInclusive(t))) {
								List<DecoratorDefinition> existingDecorators = chunk.decoratorsAt(pInChunk);
								
								if (existingDecorators != null && !existingDecorators.isEmpty()) {
									chunk.removeTile(pInChunk);
									decorations.getChunkList().add(cachePos);
								}
								
								if (place) {
									// Rechecked after clearing. A tile that still holds decorators
									// gets no new one, but the countdown is reset all the same.
									List<DecoratorDefinition> existingDecorators2 = chunk.decoratorsAt(pInChunk);
									if (existingDecorators2 == null || existingDecorators2.isEmpty()) {
										DecoratorDefinition decorator = decorationDef;
										
										if (decorator == null) {
											int index = r.nextInt(numDecorations);
											decorator = decorationChoices.get(index);
										}
										
										List<DecoratorRestriction<?>> restrictions = decorator.getRestrictions();
										boolean blocked = false;
										
										for (int ctr2 = 0, l = restrictions.size(); ctr2 < l; ctr2++) {
											DecoratorRestriction res = restrictions.get(ctr2);
											
											if (!res.allows(this.layoutSource, decorations, npcCache, r, cur, worldZ)) {
												blocked = true;
												break;
											}
										}
										
										// A blocked tile stays undecorated; placement is tried again on the next tile
										if (blocked) {
											cur.release();
											pInChunk.release();
											continue;
										}
										
										chunk.addDecorator(pInChunk, decorator);
										decorations.getChunkList().add(cachePos);
									}
									
									// A new spacing is drawn here. A draw of 3 leaves ctr at 2,
									// then 1, then 0, so the third following path tile places.
									ctr = (int) range.next(r);
									place = false;
								}
							}
						}
						
						cur.release();
						pInChunk.release();
						prevCachePos = cachePos;
					}
				}
				}
			}
		}
		
		if (prevCachePos != null) {
			prevCachePos.recycle();
		}
		
		// The list follows HashSet iteration order, not path order.
		if (placedHallwayTiles != null) {
			return new ArrayList<>(placedHallwayTiles);
		}
		
		return null;
	}
	
	/**
	 * Fills every connection in biomeConnections whose start or destination lies in the grid cell
	 * rPos. biomeRoomMap supplies each biome cell's rooms, and cachedLayoutLookup supplies its
	 * biome name. Connections with missing rooms or no nearest room are skipped. So are
	 * connections with no biome name, and those are logged as errors.
	 */
	public void fillConnections(WorldRandom worldRandom, DecorationCache decorations,
			NpcCache npcCache, GridPoint rPos, List<TileBounds> biomeConnections,
			TileMap<List<Room>> biomeRoomMap, TileMap<TileSnapshot> cachedLayoutLookup) {
		long worldZ = rPos.getZ();
		int numConnections = biomeConnections.size();
		for (int ctr = 0; ctr < numConnections; ctr++) {
			TileBounds connection = biomeConnections.get(ctr);
			Tile start = connection.getFrom();
			Tile dest = connection.getTo();
			GridPoint startPos = GridPoint.fromPosition(start, worldZ);
			GridPoint destPos = GridPoint.fromPosition(dest, worldZ);
			
			// The comparison is by grid cell at worldZ, so a connection is filled from the cell of
			// either end.
			if (!startPos.equals(rPos) && !destPos.equals(rPos)) {
				startPos.recycle();
				destPos.recycle();
				continue;
			}
			else {
				startPos.recycle();
				destPos.recycle();
			}
			
			List<Room> startRooms = biomeRoomMap.get(start);
			List<Room> destRooms = biomeRoomMap.get(dest);
			
			if (startRooms == null || destRooms == null) {
				continue;
			}
			
			if (startRooms.isEmpty() || destRooms.isEmpty()) {
				continue;
			}
			
			// Each side's room is the one nearest the opposite endpoint.
			Room startRoom = StructureUtils.findNearestBiomeConnection(dest, startRooms);
			Room endRoom = StructureUtils.findNearestBiomeConnection(start, destRooms);
			
			if (startRoom == null || endRoom == null) {
				continue;
			}
			
			// The biome name comes from the start cell, or from the destination when the start has
			// none. Its definition sets the link strategy, the width, the tile set and the
			// decorators.
			TileSnapshot biomeTile = cachedLayoutLookup.get(start);
			
			if (biomeTile == null || biomeTile.getName() == null) {
				biomeTile = cachedLayoutLookup.get(dest);
			}
			
			if (biomeTile == null || biomeTile.getName() == null) {
				Log2.errorWith("*** This shouldnt happen. Have null biome info or biome type guid for connection: " + 
						connection.getFrom() + " to " + connection.getTo() + ". Failing fill connection...", this);
				continue;
			}
			
			BiomeDefinition biomeDef = biomeSource.getBiome(biomeTile.getName());
			LinkStrategy<?> algo = biomeDef.getBiomeConnectType().getStrategy();
			
			Tile startPoint = startRoom.getCenter();
			Tile endPoint = endRoom.getCenter();
			Line seg = Line.between(startPoint, endPoint);
			List<Tile> tiles = algo.connect(worldRandom, seg);
			startPoint.release();
			endPoint.release();
			seg.release();
			
			TileRange rangeA = startRoom.getBounds();
			TileRange rangeB = endRoom.getBounds();
			int smallTileCount = tiles.size();
				
			// TRIM TILES INSIDE THE ROOMS AT BOTH ENDS...
			BlockChunk c = null;
			GridPoint prevCachePos = null;
			// Leading tiles that touch the start room are dropped while the tile and the next one
			// both sit on the room's border. A tile is also dropped when its byte is negative and
			// none of its decorators is non-walkable. The first tile that fails both tests stops
			// the trim.
			while (smallTileCount > 0) {
				Tile p = tiles.get(0);
				
				if (rangeA.touches(p, false)) {
					if (smallTileCount - 1 > 0 && rangeA.isOnBorder(p) && rangeA.isOnBorder(tiles.get(1))) {
						tiles.remove(0);
						smallTileCount--;
					}
					else {
						GridPoint chunkPt2 = GridPoint.fromPosition(p, worldZ);
						// Same chunk reuse as in the helpers: a GridPoint for the chunk already
						// held is recycled at once.
						if (c != null && prevCachePos != null && chunkPt2.equals(prevCachePos)) {
							chunkPt2.recycle();
						}
						else {
							if (prevCachePos != null) {
								prevCachePos.recycle();
							}
							c = layoutSource.resolve(chunkPt2);
							prevCachePos = chunkPt2;
						}
						
						Tile pInChunk = CoordinateUtil.toLocalCoords(p);
						int v = c.get((int) pInChunk.getX(), (int) pInChunk.getY());
						boolean valid = ((v & ~(byte)127) == Byte.MIN_VALUE);
						if (!valid) {
							pInChunk.release();
							break;
						}
						List<DecoratorDefinition> decorations2 = decorations.getStore(prevCachePos).decoratorsAt(pInChunk);
						pInChunk.release();
						boolean walkable = true;
						if (decorations2 != null) {
							for (int ctr2 = 0, l = decorations2.size(); ctr2 < l; ctr2++) {
								DecoratorDefinition def = decorations2.get(ctr2);
								
								if (!def.isWalkable()) {
									walkable = false;
									break;
								}
							}
						}
						
						if (!walkable) {
							break;
						}
						
						tiles.remove(0);
						smallTileCount--;
					}
				}
				else {
					break;
				}
			}
			
			// After the front pass, smallTileCount equals tiles.size(), so this turns it into the
			// index of the last tile. The back pass then applies the same rules for the end room,
			// walking toward the front.
			smallTileCount--;
			while (smallTileCount >= 0) {
				Tile p = tiles.get(smallTileCount);
				
				if (rangeB.touches(p, false)) {
					if (smallTileCount > 0 && rangeB.isOnBorder(p) && rangeB.isOnBorder(tiles.get(smallTileCount - 1))) {
						tiles.remove(smallTileCount);
					}
					else {
						GridPoint chunkPt2 = GridPoint.fromPosition(p, worldZ);
						if (c != null && prevCachePos != null && chunkPt2.equals(prevCachePos)) {
							chunkPt2.recycle();
						}
						else {
							if (prevCachePos != null) {
								prevCachePos.recycle();
							}
							c = layoutSource.resolve(chunkPt2);
							prevCachePos = chunkPt2;
						}

						Tile pInChunk = CoordinateUtil.toLocalCoords(p);
						int v = c.get((int) pInChunk.getX(), (int) pInChunk.getY());
						boolean valid = ((v & ~(byte)127) == Byte.MIN_VALUE);
						if (!valid) {
							pInChunk.release();
							break;
						}
						List<DecoratorDefinition> decorations2 = decorations.getStore(prevCachePos).decoratorsAt(pInChunk);
						pInChunk.release();
						boolean walkable = true;
						if (decorations2 != null) {
							for (int ctr2 = 0, l = decorations2.size(); ctr2 < l; ctr2++) {
								DecoratorDefinition def = decorations2.get(ctr2);
								
								if (!def.isWalkable()) {
									walkable = false;
									break;
								}
							}
						}

						if (!walkable) {
							break;
						}

						tiles.remove(smallTileCount);
					}
				}
				else {
					break;
				}
				
				smallTileCount--;
			}
			
			if (prevCachePos != null) {
				prevCachePos.recycle();
			}
			
			// Trimming can remove every tile.
			if (tiles.isEmpty()) {
				Log2.warnWith("*** Ended up with empty biome to biome path, skipping fill: "
						+ connection.getFrom() + " to " + connection.getTo() + " @ " + connection.getZ(), this);
				continue;
			}
			
			TileSet edgeSet = biomeDef.getLayer().getTileSet();
			// One width value is shared by the floor pass and the corner pass, so the walls sit
			// one tile beyond the painted floor.
			int tileCount = biomeDef.pickCount(worldRandom);
			
			// Floor is painted first, then walls and decorators at the corners.
			this.decorateEdgeTiles(worldRandom, decorations, edgeSet, rangeA, rangeB,
					tileCount, tiles, worldZ);
			
			BiomeLayer layer = biomeDef.getLayer();
			RoomSet detailSet = null;
			RoomDefinition detailRoom = null;
			
			if (layer != null) {
				detailSet = layer.getDetail();
				
				if (detailSet != null) {
					detailRoom = detailSet.pickRoom(worldRandom);
				}
			}
			
			// Stays null when the biome is not spawnable, because no corner pass runs.
			List<Tile> expandedHallwayTiles = null;
			if (biomeDef.isSpawnable()) {
				String type = biomeDef.getDecoratorName();
				DecoratorDefinition decoration = decorationIndex.getByName(type);
				
				LongRange range = biomeDef.getDecoratorSpacing();
				List<DecoratorDefinition> temp = new ArrayList<>();
				List<String> tags = biomeDef.getTags();
				
				// Decorations are looked up by the decorator name first. Tags are consulted only
				// when that fails, and definitions are deduplicated by guid in first-seen order.
				if (decoration == null) {
					Set<String> alreadySeen = new HashSet<>();
					
					for (int ctr2 = 0, l = tags.size(); ctr2 < l; ctr2++) {
						String tag = tags.get(ctr2);
						List<DecoratorDefinition> defs = decorationIndex.getByTag(tag);
						
						for (int ctr3 = 0, l2 = defs.size(); ctr3 < l2; ctr3++) {
							DecoratorDefinition def = defs.get(ctr3);
							
							if (!alreadySeen.contains(def.getGuid())) {
								alreadySeen.add(def.getGuid());
								temp.add(def);
							}
						}
					}
				}
				
				// decoration is either a fixed decorator or null with temp holding the tag
				// matches. With neither, walls are still painted but nothing is placed.
				expandedHallwayTiles = this.placeHallwayDecorations(worldRandom, decorations, npcCache, edgeSet, rangeA, rangeB, decoration, temp, range, tileCount, tiles, worldZ, detailRoom);
			}
			
			// The detail room is applied using the path plus the corner tiles collected above.
			if (detailSet != null && detailRoom != null) {
				decorationPlacer.decorate(worldRandom, expandedHallwayTiles, edgeSet, detailRoom, worldZ);
			}
		}
	}
}

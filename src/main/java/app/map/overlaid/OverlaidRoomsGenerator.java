/*
 * Builds a map step by step: each tryPlace call runs one step of a phase machine and returns true
 * only after the last phase has finished. storeParams parses the options, and initialize resolves
 * the fill tile set and resets the phase and overlap counts. The phases then pick a room count
 * from the region size, place one room per call with position and overlap checks, fill one room
 * pattern per call, link room centers with a spanning tree, and carve each tree segment between
 * its nearest rooms. Last, empty tiles inside the region's circle get fill tiles and optional
 * decorators.
 */
package app.map.overlaid;

import app.biome.gen.BiomeDefinition;
import app.config.GameSettings;
import app.creature.CharacterRegistry;
import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;
import app.effects.EffectRegistry;
import app.generate.base.BaseMapGenerator;
import app.geometry.Placement;
import app.geometry.Tile;
import app.graph.spanning.SpanningTreeBuilder;
import app.level.map.LevelCatalog;
import app.map.gen.MapGen;
import b.b.a.t.config.ConfigLookup;
import app.state.WorldRandom;
import app.tileset.TileLibrary;
import app.tileset.TileSet;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import app.world.config.MapRegistry;
import app.world.generate.StructureUtils;
import world.dungeon.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overlaid Rooms Map Generation
 *
 * Generates a random number of rooms between a min and max count derived from the map size
 */
public class OverlaidRoomsGenerator extends BaseMapGenerator<OverlaidOption> {

	/**
	 * The phase methods advance this value themselves, so each tryPlace call performs exactly one
	 * step.
	 */
	private enum Phase {
		FIND_ROOM_COUNT, // always takes a tick
		GENERATE_ROOMS,
		FILL_ROOMS,
		GENERATE_MST, // always takes a tick
		CONNECT_ROOMS,
		FILL_EMPTY_BIOME_TILES,
		DONE
	}

	private int roomCount;
	private double connectionDensity;
	private double roomDensity;
	private int minRoomSize;
	private int maxRoomSize;
	private boolean allowOverlap;
	private int maxOverlaps = -1; // if > 0 then restricted
	/**
	 * Keyed by room center; it is read and updated only when overlap is allowed and maxOverlaps is
	 * above zero.
	 */
	private final Map<Tile, Integer> overlapCounts = new HashMap<>();

	private Phase phase;
	/**
	 * Index of the next feature to fill in FILL_ROOMS; computeRoomCount resets it to zero.
	 */
	private int fillIndex;

	private String tileSetFillName;
	private TileSet tileSet;
	private boolean fillWithFloors;

	private final List<String> decoratorFill = new ArrayList<>();
	private boolean runFillRestrictions = false;

	public OverlaidRoomsGenerator() {
		super("Overlaid Rooms", OverlaidOption.class);
	}

	/**
	 * Calculates a suitable room count based on map size and density
	 */
	private void computeRoomCount(final WorldRandom worldRandom) {

		// The region value acts as a radius, so width is the full diameter.
		int size = world.getRegion().getValue();
		int width = size + size;

		// Room sizes are clamped to the radius. With size 5, min 4 and max 8, max becomes 4 and
		// min stays 4.
		if (minRoomSize > size) {
			minRoomSize = size - 2;
		}

		if (maxRoomSize > size) {
			maxRoomSize = size - 1;
		}

		if (minRoomSize > maxRoomSize) {
			int t = minRoomSize;
			minRoomSize = maxRoomSize;
			maxRoomSize = t;
		}

		// The division is integer division, done before the multiply. With size 20, min 4, max 8
		// and density 2: smallest = 40/8*2 = 10 and biggest = 40/4*2 = 20.
		double smallest = width / maxRoomSize;
		smallest *= roomDensity;

		double biggest = width / minRoomSize;
		biggest *= roomDensity;

		int min = (int)smallest;
		int max = (int)biggest;

		// set room count
		if (min < max) {
			// nextInt excludes its bound, so in that example roomCount falls in 10..19 and never
			// reaches max.
			roomCount = min + worldRandom.getMapRandom().nextInt(max - min);
		} else {
			roomCount = min;
		}

		fillIndex = 0;
		phase = Phase.GENERATE_ROOMS;
	}

	/**
	 * 1) generate a spanning tree between the room locations
	 * 2) optionally adds extra connections based on user config
	 */
	private void generateSpanningTree() {
		// Centers are gathered in feature order, and the tree segments are built between these
		// points.
		List<Tile> locations = new ArrayList<>();
		var rooms = world.getFeatures();
		for (int i = 0; i < rooms.size(); i++) {
			var room = rooms.get(i);
			locations.add(room.getCenter());
		}
		world.addSegments(SpanningTreeBuilder.buildTreeWithExtras(locations, connectionDensity));
		// The segments stored on the world are what CONNECT_ROOMS iterates next.
		phase = Phase.CONNECT_ROOMS;
	}

	/**
	 * Adds at most one room per call. A candidate rejected for a duplicate center or an overlap
	 * rule counts as a try, and after 10 tries the target roomCount is lowered instead, so the
	 * phase always ends.
	 */
	private void generateRooms(final WorldRandom worldRander) {
		var rooms = world.getFeatures();
		var toTest = new ArrayList<Room>();
		// Only features that existed before this call are compared against.
		int existing = rooms.size();
		int tries = 0;
		Room room = null;

		while (room == null && tries < 10) {

			int p;

			room = super.createRegion(worldRander, minRoomSize, maxRoomSize);
			var center = room.getCenter();

			// no rooms with the same position ever
			for (int i = 0; i < existing; i++) {
				var c = rooms.get(i).getCenter();
				if (c.equals(center)) {
					room = null;
					tries++;
					break;
				}
			}

			if (room == null) {
				continue;
			}

			// no rooms can ever overlap
			if (!allowOverlap) {
				for (int i = 0; i < existing; i++) {
					var r = rooms.get(i);
					if (r.overlaps(room)) {
						room = null;
						tries++;
						break;
					}
				}
			} else { // allows overlap but allow for max value
				// Counts are checked for every overlapped room before any is changed, so a
				// rejected candidate leaves overlapCounts untouched. With maxOverlaps 2, a room
				// already at 2 would go to 3 and reject the candidate.
				if (maxOverlaps > 0) {
					// only the rooms overlapped by this candidate count
					toTest.clear();
					// check for the max overlap and check no overlapping tile is already at max
					for (int i = 0; i < existing; i++) {
						var r = rooms.get(i);
						if (r.overlaps(room)) {
							var roomCenter = r.getCenter();
							p = overlapCounts.get(roomCenter) == null ? 0 : overlapCounts.get(roomCenter);
							p++;
							if (p > maxOverlaps) {
								room = null;
								tries++;
								break;
							} else {
								toTest.add(r);
							}
						}
					}

					// On acceptance, each overlapped room's count rises by one, and the new room
					// starts at the number it overlaps. Overlapping two rooms leaves it room for
					// maxOverlaps - 2 more.
					if (room != null) {
						// bump the count of every overlapped room, the new room records how many it overlaps
						int rs = toTest.size();
						for (int i = 0; i < rs; i++) {
							var r = toTest.get(i);
							var testedCenter = r.getCenter();
							p = overlapCounts.get(testedCenter) == null ? 0 : overlapCounts.get(testedCenter);
							p++;
							overlapCounts.put(testedCenter, p);
						}
						overlapCounts.put(room.getCenter(), rs);
					}
				}
			}
		}

		if (room != null) {
			world.addFeature(room);
		} else {
			// decrement room count if we fail to generate
			roomCount--;
		}

		// With roomCount 10, nine rooms placed and a failed call, roomCount drops to 9 and this
		// moves on to filling.
		if (world.getFeatures().size() >= roomCount) {
			phase = Phase.FILL_ROOMS;
		}
	}

	@Override
	public void initialize(
			final TileLibrary tileLibrary, final DecorationIndex decorationIndex,
			final MapRegistry mapRegistry, final CharacterRegistry characterRegistry,
			final EffectRegistry effectRegistry, final LevelCatalog levelCatalog,
			final MapGen mapGen, final GameSettings gameSettings) {
		super.initialize(tileLibrary, decorationIndex, mapRegistry, characterRegistry, effectRegistry, levelCatalog, mapGen, gameSettings);
		// The name comes from storeParams, so the fill tile set resolves only if the parameters
		// were stored before this call.
		if (tileSetFillName != null) {
			tileSet = tileLibrary.getTileSetByName(tileSetFillName);
		}
		phase = Phase.FIND_ROOM_COUNT;
		// Clearing the counts lets a reused generator start without stale overlap data.
		overlapCounts.clear();
	}

	@Override
	public boolean tryPlace(
		final WorldRandom worldRandom, final TileLibrary tileLibrary,
		final DecorationIndex decorationIndex, final BiomeDefinition biomeDefinition) {

		// Every call handles one phase step and returns false; only the call after DONE is reached
		// returns true.
		switch (phase) {
			case FIND_ROOM_COUNT:
				computeRoomCount(worldRandom);
				break;
			case GENERATE_ROOMS: {
				generateRooms(worldRandom);
				break;
			}
			case FILL_ROOMS: {
				// The end check runs on its own call, so filling takes roomCount + 1 calls.
				if (fillIndex >= roomCount) {
					phase = Phase.GENERATE_MST;
					break;
				}
				var room = world.getFeatures().get(fillIndex);
				fillIndex++;
				super.fillRoomPattern(worldRandom, tileLibrary, room);
				break;
			}
			case GENERATE_MST: {
				generateSpanningTree();
				break;
			}
			case CONNECT_ROOMS: {

				boolean isWild = biomeDefinition.isSpawnable();

				var lines = world.getSegments();
				int size = lines.size();
				for (int i = 0; i < size; i++) {
					var l = lines.get(i);
					// Each segment end is matched to the nearest room, and a missing match is
					// logged.
					var a = StructureUtils.findNearest(l.getStart(), world.getFeatures());
					var b = StructureUtils.findNearest(l.getEnd(), world.getFeatures());
					if (a == null || b == null) {
						Log2.errorWith("**** FAILED TO FIND START OR END ROOM - CAN'T CONNECT ROOM TO ROOM", this);
					}
					// The world's connect strategy turns the segment into the path used to join
					// the two rooms.
					super.connectRooms(worldRandom, tileLibrary, decorationIndex, a, b, world.getConnectType().getStrategy().connect(worldRandom, l), isWild);
				}

				phase = Phase.FILL_EMPTY_BIOME_TILES;
				break;
			}
			case FILL_EMPTY_BIOME_TILES: // always last
				// Without a fill tile set this phase does nothing but move to DONE.
				if (tileSet != null) {
					var r = worldRandom.getMapRandom();
					var us = fillWithFloors ? tileSet.pickFloor(r) : tileSet.pickWall(r);
					var tile = tileLibrary.getTileByName(us);
					if (tile != null) {
						int code = tile.getCode();
						int size = world.getRegion().getValue();
						// radius holds the squared radius, to compare with squared distances. With
						// size 3 it is 9: offset (2,2) at 8 is filled, while (3,0) at 9 is
						// skipped.
						double raw = (double)size;
						double radius = raw * raw;
						Tile origin = world.getRegion().getPos();
						var layer = world.getTileCandidates();
						DecoratorDefinition dec;
						List<DecoratorDefinition> filtered = null;
						long seed = 0L;
						int max = 0;
						int attempt;
						int index;
						boolean bad;
						Tile t;
						// Restricted decorator candidates and the seed passed to restriction
						// checks are prepared only when restrictions are on and tags are given.
						if (runFillRestrictions) {
							if (!decoratorFill.isEmpty()) {
								filtered = decorationIndex.findByTags(decoratorFill);
								max = filtered.size();
								seed = world.getRegion().getZ();
							}
						}

						// The loops scan the bounding square of the circle and skip the corners.
						for (long x = -size; x <= size; x++) {
							long xx = x + origin.getX();
							for (long y = -size; y <= size; y++) {
								long yy = y + origin.getY();
								if (origin.distanceSquaredToCoords(xx, yy) >= radius) continue;
								// Only a tile this call newly fills gets a fresh tile pick and a
								// decorator, and the next fill code is drawn after placing, so
								// each filled tile can differ.
								if (world.trySetTileIfEmpty(xx, yy, (byte)code)) {
									tile = tileLibrary.getTileByName(fillWithFloors ? tileSet.pickFloor(r) : tileSet.pickWall(r));
									if (tile != null) {
										code = tile.getCode();
									}
									if (!decoratorFill.isEmpty()) {
										// t is released on every path where it is not stored in
										// the layer.
										t = Tile.of(xx, yy);
										if (!layer.containsKey(t)) {
											bad = true;
											attempt = 0;
											index = -1;
											// With restrictions, each filtered decorator is tried
											// at most once, from a random start with wraparound.
											// For max 4 and start 2 the order is 2, 3, 0, 1.
											while (bad) {
												if (runFillRestrictions && filtered != null) {
													if (attempt >= max) {
														break;
													}
													if (index == -1) {
														index = r.nextInt(max);
													}
													dec = filtered.get((index + attempt) % max);
													attempt++;
													boolean okay = true;
													var filter = dec.getRestrictions();
													int fs = filter.size();
													for (int i = 0; i < fs; i++) {
														var filterTest = filter.get(i);
														// Every restriction of a decorator must allow this
														// tile, or the next candidate is tried.
														if (!filterTest.allowsAt(r, world, t, seed)) {
															okay = false;
															break;
														}
													}
													if (!okay) {
														continue;
													}
												} else {
													// Without restrictions, any decorator matching the
													// tags may be picked, and the loop always ends after
													// one pick.
													dec = decorationIndex.pickRandom(r, decoratorFill);
												}

												if (dec == null) {
													Log2.errorWith("**** No decorator with tags found for biome fill", this);
													t.release();
												} else {
													// The stored list holds the chosen decorator
													// followed by any ORIGIN-placed attribute
													// decorators, which are looked up by category name.
													var list = new ArrayList<DecoratorDefinition>();
													list.add(dec);
													var attributes = dec.getAttributes();
													if (attributes != null && !attributes.isEmpty()) {
														int as = attributes.size();
														for (int i = 0; i < as; i++) {
															var attr = attributes.get(i);
															// An attribute weighted below 1 is kept with that
															// chance. At weight 0.25, a nextFloat above 0.25
															// skips it.
															if (attr.getWeight() < 1f && r.nextFloat() > attr.getWeight()) continue;
															var type = attr.getType();
															if (Placement.ORIGIN == type) {
																var d = decorationIndex.getByName(attr.getCategory());
																if (d != null) {
																	list.add(d);
																}
															}
														}
													}
													layer.put(t, list);
												}
												bad = false;
											}
											// A stored decorator or an already released null pick
											// skips the release below.
											if (!bad) {
												continue;
											}
										}
										// released when already decorated or when no filtered decorator fits
										t.release();
									}
								}
							}
						}
					} else {
						// the fill tile could not be found
						Log2.errorWith("**** Bad fill TileSet or floor/wall flag set for " + super.getName() + " using tile set " + tileSet.getName() + " " + world.getRegion().getName(), this);
					}
				}
				// The next call reaches the default branch and reports completion.
				phase = Phase.DONE;
				break;
			default: // done
				return true;
		}
		return false; // not done
	}

	@Override
	public void storeParams(final Map<OverlaidOption, String> map) {
		// Missing sizes and densities fall back to the option defaults before parsing.
		String raw1 = ConfigLookup.getValueOrDefault(OverlaidOption.MAX_ROOM_SIZE, map);
		String raw2 = ConfigLookup.getValueOrDefault(OverlaidOption.MIN_ROOM_SIZE, map);
		String raw3 = ConfigLookup.getValueOrDefault(OverlaidOption.CONNECTION_DENSITY, map);
		String raw4 = ConfigLookup.getValueOrDefault(OverlaidOption.ROOM_DENSITY, map);
		connectionDensity = Double.parseDouble(raw3);
		maxRoomSize = Integer.parseInt(raw1);
		minRoomSize = Integer.parseInt(raw2);
		roomDensity = Double.parseDouble(raw4);
		allowOverlap = Boolean.parseBoolean(ConfigLookup.getValueOrDefault(OverlaidOption.ALLOW_OVERLAP, map));
		// A missing or unparsable value becomes -1, which means no overlap limit.
		maxOverlaps = ParseUtil.parseIntOrDefault(map.get(OverlaidOption.MAX_OVERLAPS), -1);
		var opt1 = OverlaidOption.IS_RUN_FILL_RESTRICTIONS;
		runFillRestrictions = ParseUtil.parseBooleanWithFallback(map.get(opt1), opt1.getDefault());
		// This value is taken without a default, so it can be null, and then initialize resolves
		// no fill tile set.
		tileSetFillName = map.get(OverlaidOption.TILE_SET_FILL);
		var opt2 = OverlaidOption.TILE_SET_FILL_IS_FLOOR;
		fillWithFloors = ParseUtil.parseBooleanWithFallback(map.get(opt2), opt2.getDefault());
		// Clearing first keeps repeated calls from piling up old tags.
		decoratorFill.clear();
		decoratorFill.addAll(ListCodec.decode(map.get(OverlaidOption.DECORATOR_FILL)));
	};
}

/*
 * Holds the working state for generating one square area: a byte grid around the region's
 * position, plus placed MapTiles, decorator candidates, overlays, segments, features, tags and
 * pending tiles. The constructor sizes the grid once from the maximum biome radius setting. init
 * must run before any coordinate-based call, because it sets origin and diameter, which every
 * world-to-grid conversion uses. World coordinates become a flat index relative to origin, with
 * diameter as the row width. reset zeroes the grid, releases or recycles the pooled objects held
 * here and clears the area fields, so the instance can be reused after another init.
 */
package app.map.gen;

import app.geometry.Tile;
import app.graph.geometry.Line;
import app.item.Item;
import app.util.log.Log2;
import app.world.config.GeneratorSetting;
import app.world.config.MapRegistry;
import app.map.connect.ConnectType;
import app.map.tilecache.TileSnapshot;
import app.state.WorldRandom;
import app.util2.LongRange;
import app.util2.ParseUtil;
import app.biome.MathUtil;
import app.decorator.DecoratorDefinition;
import world.dungeon.Room;
import world.dungeon.RoomSet;
import app.tileset.TileDefinition;
import app.tileset.TileLibrary;
import app.tileset.TileSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapGen {

	private TileSet nameSource;

	private String decoratorName;
	private RoomSet brush;
	/**
	 * The getters hand out these live collections, so edits made by callers change this
	 * generator's state.
	 */
	private final List<Room> features = new ArrayList<>();
	private final List<Line> segments = new ArrayList<>();
	private final Map<Tile, List<DecoratorDefinition>> candidates = new HashMap<>();
	private final Map<Tile, Item> overlays = new HashMap<>();
	/**
	 * Keys are copies made in putTile; reset releases them and recycles each MapTile value.
	 */
	private final Map<Tile, MapTile> tiles = new HashMap<>();
	private final Set<Tile> duplicates = new HashSet<>();
	private final List<String> tags = new ArrayList<>();
	private final byte[] tileData;
	private LongRange decoratorSpacing;

	private TileSnapshot region;
	
	private ConnectType connectType;

	private double diameter;
	/**
	 * World position of grid cell (0,0); it is null until init and again after reset.
	 */
	private Tile origin;

	/**
	 * reset releases every tile in this list, so only tiles this generator may release belong
	 * here.
	 */
	private final List<Tile> pending = new ArrayList<>();

	public MapGen(MapRegistry world) {
		String radiusSetting = world.getSetting(GeneratorSetting.MAX_BIOME_RADIUS);
		if (radiusSetting == null) {
			Log2.errorWith("*** MISSING GENERATION CONFIG FOR " + GeneratorSetting.MAX_BIOME_RADIUS.getKey(), this);
		}
		// Falls back to 32 when the setting is absent; the missing case is also logged.
		double maxRadius = ParseUtil.parseDoubleOrDefault(radiusSetting, 32);
		maxRadius += 1;

		// The width is 2 * (radius + 1) + 1: the default 32 becomes 33, then 66, then 67, so the
		// array holds 67 * 67 = 4489 bytes.
		maxRadius += maxRadius;
		maxRadius += 1;
		int width = (int) maxRadius;
		tileData = new byte[width * width];
	}

	public RoomSet getBrush() {
		return this.brush;
	}

	public List<Line> getSegments() {
		return this.segments;
	}

	public List<Room> getFeatures() {
		return this.features;
	}

	public TileSet getNameSource() {
		return this.nameSource;
	}

	public TileSnapshot getRegion() {
		return region;
	}

	public Map<Tile, List<DecoratorDefinition>> getTileCandidates() {
		return candidates;
	}

	public List<DecoratorDefinition> getCandidates(Tile tile) {
		return candidates.get(tile);
	}

	public double getDiameter() {
		return diameter;
	}

	public List<Tile> getPending() {
		return pending;
	}

	/**
	 * Picks a biome definition
	 */
	public TileDefinition resolveWallTile(WorldRandom rand, TileLibrary def) {
		// Picks a wall name from the tile set and looks it up; a missing definition is logged and
		// null is returned to the caller.
		String name = pickWallName(rand);
		TileDefinition tile = def.getTileByName(name);
		if (tile == null) {
			Log2.errorWith("Missing definition for '" + name + "'", this);
		}
		return tile;
	}

	public String pickWallName(WorldRandom rand) {
		return getNameSource().pickWall(rand.getMapRandom());
	}

	public String getDecoratorName() {
		return this.decoratorName;
	}

	public LongRange getDecoratorSpacing() {
		return this.decoratorSpacing;
	}

	public List<String> getTags() {
		return tags;
	}

	public Map<Tile, Item> getOverlays() {
		return overlays;
	}

	public int getTileCount() {
		return tileData.length;
	}

	public byte getTileAt(int index) {
		return tileData[index];
	}

	/**
	 * Out-of-range requests are logged and read as 0, the same value as an empty cell.
	 */
	public byte getTileValue(long i, long j) {
		long x = i - origin.getX();
		long y = j - origin.getY();

		int index = MathUtil.linearIndex((int) x, (int) y, (int) diameter);
		if (index >= 0 && index < tileData.length) {
			return tileData[index];
		}

		Log2.error("Out of bounds request:");
		Log2.errorWith("Biome BottomLeft: " + origin + " radius: " + this.region.getValue(), this);
		Log2.errorWith("Get: " + i + "," + j, this);
		Log2.errorWith("Relative: " + x + "," + y, this);

		return 0;
	}

	/**
	 * Unlike getTileValue, this method has no range check: a point outside the grid can yield an
	 * index past the array, so test isInBounds first.
	 */
	public byte getTileByPoint(Tile tile) {
		Tile relative = toRelative(tile);

		int index = MathUtil.linearIndex((int) relative.getX(), (int) relative.getY(), (int) diameter);
		relative.release();

		return tileData[index];
	}

	public Set<Tile> getDuplicates() {
		return duplicates;
	}

	public Map<Tile, MapTile> getTiles() {
		return tiles;
	}

	/**
	 * A cell is free when no MapTile has been put there; the grid bytes are not consulted.
	 */
	public boolean isFree(long x, long y) {
		Tile tile = Tile.of(x, y);
		boolean free = !tiles.containsKey(tile);
		tile.release();
		return free;
	}

	/**
	 * Converts a world tile into a tile relative to the bottom-left corner of this area.
	 * 
	 * @param tile world tile
	 * @return new tile xy, where x: worldX - originX, y: worldY - originY
	 */
	public Tile toRelative(Tile tile) {
		return Tile.of(tile.getX() - origin.getX(), tile.getY() - origin.getY());
	}

	/**
	 * Only the flat index is checked against the array length, not each coordinate on its own.
	 */
	public boolean isInBounds(Tile tile) {
		Tile relative = toRelative(tile);
		int index = MathUtil.linearIndex((int) relative.getX(), (int) relative.getY(), (int) diameter);
		relative.release();
		if (index < 0) {
			return false;
		}
		if (index >= tileData.length) {
			return false;
		}
		return true;
	}

	public boolean isSpecial(long x, long y) {
		// The mask is (byte) 0x80, i.e. -128, so this tests the top bit of the stored byte: 0x81
		// is special and 0x7F is not. Out-of-range cells read as 0 and so are never special.
		byte specialIndex = (byte) (0x80 & -1);
		return (getTileValue(x, y) & specialIndex) == specialIndex;
	}

	/**
	 * Out-of-range writes are logged and skipped, leaving the grid unchanged.
	 */
	public void setTile(long x, long y, byte val) {
		long relX = x - origin.getX();
		long relY = y - origin.getY();
		int index = MathUtil.linearIndex((int) relX, (int) relY, (int) diameter);

		if (index < 0 || index >= tileData.length) {
			Log2.errorWith("Attempt to set invalid tile: " + x + "," + y, this);
			Log2.errorWith("Bottom Left: " + this.origin + " with diameter: " + this.diameter, this);
			Log2.errorWith("Become relative: " + relX + "," + relY, this);
			return;
		}
		tileData[index] = val;
	}

	public void setTileAt(Tile at, byte val) {
		Tile relative = toRelative(at);
		int index = MathUtil.linearIndex((int) relative.getX(), (int) relative.getY(), (int) diameter);

		if (index < 0 || index >= tileData.length) {
			Log2.errorWith("Attempt to set invalid tile: " + at, this);
			Log2.errorWith("Bottom Left: " + this.origin + " with diameter: " + this.diameter, this);
			Log2.errorWith("Become relative: " + relative, this);
			relative.release();
			return;
		}

		tileData[index] = val;
		relative.release();
	}

	/**
	 * Writes only into a cell that still holds 0, so an earlier value wins; out-of-range requests
	 * are logged and ignored.
	 */
	public void setTileIfEmpty(long x, long y, byte val) {
		long relX = x - origin.getX();
		long relY = y - origin.getY();
		int index = MathUtil.linearIndex((int) relX, (int) relY, (int) diameter);

		if (index < 0 || index >= tileData.length) {
			Log2.errorWith("Out of bounds setMapTileIfEmpty:", this);
			Log2.errorWith("Biome BottomLeft: " + this.origin + " radius: " + this.region.getValue(), this);
			Log2.errorWith("Get: " + x + "," + y, this);
			Log2.errorWith("Relative: " + relX + "," + relY, this);
			return;
		}

		if (tileData[index] == 0) {
			tileData[index] = val;
		}
	}

	/**
	 * Returns true only when the cell was 0 and now holds val; occupied and out-of-range cells
	 * return false.
	 */
	public boolean trySetTileIfEmpty(long x, long y, byte val) {
		long relX = x - origin.getX();
		long relY = y - origin.getY();
		int index = MathUtil.linearIndex((int) relX, (int) relY, (int) diameter);

		if (index < 0 || index >= tileData.length) {
			Log2.errorWith("Out of bounds setMapTileIfEmpty:", this);
			Log2.errorWith("Biome BottomLeft: " + this.origin + " radius: " + this.region.getValue(), this);
			Log2.errorWith("Get: " + x + "," + y, this);
			Log2.errorWith("Relative: " + relX + "," + relY, this);
			return false;
		}

		if (tileData[index] == 0) {
			tileData[index] = val;
			return true;
		}

		return false;
	}

	/**
	 * Must run before any coordinate method. The tags are copied into this generator's own list,
	 * and null tags leave that list empty.
	 */
	public void init(TileSnapshot region, TileSet nameSource, RoomSet roomSet, RoomSet startingRooms,
			RoomSet familySet, ConnectType connectType, String decoratorName, List<String> tags, LongRange decoratorSpacing, RoomSet brush) {

		this.region = region;
		this.nameSource = nameSource;
		this.connectType = connectType;
		this.brush = brush;
		this.decoratorName = decoratorName;
		this.decoratorSpacing = decoratorSpacing;

		this.tags.clear();
		if (tags != null) {
			this.tags.addAll(tags);
		}

		long bias = 0;
		// With bias 0, a region value of 10 gives radius 20 and diameter 21. origin is pos minus
		// (10,10), so the grid spans pos-10 to pos+10 on each axis.
		long radius = (this.region.getValue() + this.region.getValue()) + bias;
		diameter = radius + 1;

		this.origin = Tile.of(region.getPos().getX() - (this.region.getValue() + bias),
				region.getPos().getY() - (this.region.getValue() + bias));
	}

	public void addSegments(Collection<Line> lines) {
		segments.addAll(lines);
	}

	/**
	 * Keeps each point's list sorted by ORDER_COMPARATOR, and always returns true. The first
	 * definition for a point stores a copy of the point as the key, so the caller keeps ownership
	 * of its tile.
	 */
	public boolean addCandidate(DecoratorDefinition def, Tile point) {
		List<DecoratorDefinition> candidateList = candidates.get(point);

		if (candidateList == null) {
			candidateList = new ArrayList<>();
			candidates.put(point.copy(), candidateList);
		}

		int indexToInsert = Collections.binarySearch(candidateList, def, DecoratorDefinition.ORDER_COMPARATOR);

		// If not found, convert (-(insertion point) - 1) back to the insertion point
		if (indexToInsert < 0) {
			// A result of -3 becomes -2, then 2. A non-negative result means an equal-order match,
			// and the new definition is inserted at that index.
			indexToInsert++;
			indexToInsert *= -1;
		}

		candidateList.add(indexToInsert, def);
		return true;
	}

	/**
	 * An occupied point is refused and false is returned. On success the map keeps a copy of point
	 * and takes the MapTile, which reset later recycles.
	 */
	public boolean putTile(MapTile tile, Tile point) {
		if (!isFree(point.getX(), point.getY())) {
			return false;
		}

		tiles.put(point.copy(), tile);
		return true;
	}

	public void addFeature(Room room) {
		this.features.add(room);
	}

	public void addSegment(Line line) {
		this.segments.add(line);
	}

	/**
	 * Marks each endpoint that two or more segment ends share: segments A to B and B to C make B a
	 * duplicate. Stored entries are copies, while seen holds the segments' own tiles only for this
	 * call.
	 */
	public void computeDuplicates() {
		if (!duplicates.isEmpty()) {
			duplicates.clear();
		}

		Set<Tile> seen = new HashSet<>();
		for (int segmentIndex = 0; segmentIndex < this.segments.size(); segmentIndex++) {
			Line curSegment = segments.get(segmentIndex);

			if (seen.contains(curSegment.getStart())) {
				duplicates.add(curSegment.getStart().copy());
			} else {
				seen.add(curSegment.getStart());
			}

			if (seen.contains(curSegment.getEnd())) {
				duplicates.add(curSegment.getEnd().copy());
			} else {
				seen.add(curSegment.getEnd());
			}
		}
	}

	/**
	 * Lines in segments are released here, so every added line becomes owned by this generator.
	 */
	public void reset() {
		Arrays.fill(tileData, (byte) 0);
		features.clear();
		
		if (!segments.isEmpty()) {
			
			for(Line line : this.segments) {
				line.release();
			}
			
			segments.clear();
			duplicates.clear();
		}

		if (!tiles.isEmpty()) {

			// Keys are copied into a list first, because removing from tiles while iterating its
			// key set would throw ConcurrentModificationException.
			List<Tile> temp = new ArrayList<>(tiles.keySet());

			for (int x = 0, xn = temp.size(); x < xn; x++) {
				Tile tile = temp.get(x);

				MapTile clippedTile = tiles.remove(tile);
				clippedTile.recycle();

				tile.release();
			}
		}

		candidates.clear();
		overlays.clear();

		if (pending.size() > 0) {
			for (int pendingToReleaseIndex = 0, pendingToReleaseCount = pending.size(); pendingToReleaseIndex < pendingToReleaseCount; pendingToReleaseIndex++) {
				pending.get(pendingToReleaseIndex).release();
			}
			pending.clear();
		}

		// The area fields are cleared and diameter is set to -1, so init must run again before the
		// next use; the next init replaces brush, the decorator settings and tags.
		this.region = null;
		this.nameSource = null;
		this.connectType = null;
		this.diameter = -1;
		this.origin = null;
	}

	public TileDefinition resolveFloorTile(WorldRandom rand, TileLibrary def) {
		String name = pickFloorName(rand);
		TileDefinition tile = def.getTileByName(name);
		if (tile == null) {
			Log2.errorWith("Missing definition for '" + name + "'", this);
		}
		return tile;
	}

	public String pickFloorName(WorldRandom rand) {
		// Picks from the floor names, where pickWallName picks from the wall names.
		return getNameSource().pickFloor(rand.getMapRandom());
	}
	
	public ConnectType getConnectType() {
		return connectType;
	}
}

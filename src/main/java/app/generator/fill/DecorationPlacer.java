/*
 * Decorates generated rooms in a world chunk. It turns some room tiles into decorated floor,
 * places doors and mounted decorators, and spawns NPCs, all recorded in the shared tile,
 * decoration and NPC caches. decorateChunk is the main entry: it adds world-edge markers, then
 * runs replaceWallTiles, placeDoors, placeDecorators and placeNpcs in that order for each playable
 * room. Each later step reads what the earlier ones wrote, through restrictions, spawn blockers
 * and tile bytes. Every random choice comes from worldRandom.getMapRandom(). Pooled Tile and
 * GridPoint objects created here are released or recycled once they are used.
 */
package app.generator.fill;

import app.character.action.CharacterActionLib;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.effects.EffectRegistry;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Placement;
import app.geometry.Tile;
import app.item.ItemDatabase;
import app.item.ItemGroup;
import app.config.GameSettings;
import app.level.decorator.resolve.DecoratorChooser;
import app.map.tilecache.TileCache;
import app.map.tilecache.TileSnapshot;
import npc.ScriptedNpc;
import app.pathing.search.ChunkPathService;
import app.state.DecorationCache;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.state.WorldRandom;
import app.tileset.ByteFlags;
import app.tileset.TileLibrary;
import app.tileset.TileSet;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.Deck;
import app.util2.DoubleCounter;
import app.util2.LimitCounter;
import app.util2.StringTagList;
import app.util2.TileMap;
import app.world.config.GeneratorSetting;
import app.world.config.MapRegistry;
import app.world.generate.StructureUtils;
import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import decoration.spec.DecorationSpec;
import world.dungeon.Room;
import world.dungeon.RoomDefinition;
import world.dungeon.RoomLayout;
import world.npc.NpcChunk;
import world.npc.NpcGroup;
import world.npc.NpcSpawnInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DecorationPlacer {
	/**
	 * May be null; effects are then skipped when NPCs spawn.
	 */
	private final GameSession2<?> effectSource;
	private final TileCache tileCache;
	private final DecorationCache decorationCache;
	private final NpcCache npcCache;
	private final PlayerSave playerSave;
	/**
	 * Resolves the floor names picked from a TileSet into tile definitions whose codes are written
	 * into the tile cache.
	 */
	private final TileLibrary tileSetProvider;
	private final RoomLayout roomDefinitions;
	private final DecorationIndex decoratorRegistry;
	private final CharacterRegistry npcRegistry;
	private final ItemDatabase itemDatabase;
	private final ChunkPathService spreadPlacer;
	/**
	 * Name of the decorator laid along the outer edges of the generation bounds, read once from
	 * the map registry.
	 */
	private final String edgeDecoratorId;

	/**
	 * Chunk coordinates of the generation bounds, compared with exact equality in
	 * decorateWorldEdge to find border chunks.
	 */
	private final long minChunkX;
	private final long minChunkY;
	private final long maxChunkX;
	private final long maxChunkY;
	/**
	 * When false, placeNpcs returns at once, so no room gets NPCs.
	 */
	private final boolean spawnNpc;

	public DecorationPlacer(GameSession2<?> effectSource, DecorationCache decorationCache, NpcCache npcCache, PlayerSave playerSave,
							TileLibrary tileSetProvider, RoomLayout roomDefinitions, ItemDatabase itemDatabase, MapRegistry mapRegistry, ChunkPathService spreadPlacer,
							TileCache tileCache, GameSettings gameSettings) {
		this.effectSource = effectSource;
		this.tileCache = tileCache;
		this.decorationCache = decorationCache;
		this.npcCache = npcCache;
		this.playerSave = playerSave;
		this.tileSetProvider = tileSetProvider;
		this.roomDefinitions = roomDefinitions;
		// Both registries are taken from the caches passed in, so lookups here and the caches' own
		// state use the same definitions.
		this.decoratorRegistry = decorationCache.getDecorationIndex();
		this.npcRegistry = npcCache.getCharacterRegistry();
		this.itemDatabase = itemDatabase;
		this.spreadPlacer = spreadPlacer;

		edgeDecoratorId = mapRegistry.getSetting(GeneratorSetting.WORLD_EDGE_DECORATOR);
		minChunkX = mapRegistry.getLong(GeneratorSetting.MIN_GENERATION_CHUNK_X);
		minChunkY = mapRegistry.getLong(GeneratorSetting.MIN_GENERATION_CHUNK_Y);
		maxChunkX = mapRegistry.getLong(GeneratorSetting.MAX_GENERATION_CHUNK_X);
		maxChunkY = mapRegistry.getLong(GeneratorSetting.MAX_GENERATION_CHUNK_Y);
		spawnNpc = mapRegistry.getBoolean(GeneratorSetting.IS_SPAWN_NPC);
	}

	/**
	 * Chooses two target totals from the room definition. Width bounds capped by commonness give
	 * the placeable-tile target, and height bounds capped by rarity give the other target. It then
	 * fills them from four chooser lists. The ceiling list (in order) and the door list (random
	 * order) place on tiles where isPlaceable is true. The floor list (in order) and the wall list
	 * (random order) place on tiles where it is false. Each placed decorator adds its spawn weight
	 * to the running total, so one heavy decorator can fill several slots.
	 */
	private void placeDecorators(final WorldRandom worldRandom, final Deck<Tile> deck, RoomDefinition roomDefinition, final long zLevel) {
		List<DecoratorChooser> floorDecorators = roomDefinition.getFloorDecorators();
		List<DecoratorChooser> ceilingDecorators = roomDefinition.getCeilingDecorators();
		List<DecoratorChooser> wallDecorators = roomDefinition.getWallDecorators();
		List<DecoratorChooser> doorDecorators = roomDefinition.getDoorDecorators();

		// Skip all of this math if we have no decorators to place!
		if (floorDecorators.isEmpty() && wallDecorators.isEmpty() && ceilingDecorators.isEmpty() && doorDecorators.isEmpty()) {
			return;
		}

		// The counts can be capped by the number of tiles in the room
		int numberOfTiles = deck.size();
		int minNumberOfFloors = roomDefinition.getMinWidth();
		int maxNumberOfFloors = roomDefinition.getMaxWidth();
		double commonness = roomDefinition.getCommonness();
		if (commonness > 0) {
			// A commonness of 0 or less means there is no cap
			int potentialNumberOfFloors = (int) (numberOfTiles / commonness);
			if (minNumberOfFloors > potentialNumberOfFloors) {
				// A min of 0 is never raised here, so bounds 0..4 with a cap of 0 become 0..1.
				if (minNumberOfFloors > 0 && potentialNumberOfFloors == 0) {
					minNumberOfFloors = 1;
				} else {
					minNumberOfFloors = potentialNumberOfFloors;
				}
			}

			if (maxNumberOfFloors > potentialNumberOfFloors) {
				if (maxNumberOfFloors > 0 && potentialNumberOfFloors == 0) {
					maxNumberOfFloors = 1;
				} else {
					maxNumberOfFloors = potentialNumberOfFloors;
				}
			}
		}

		int minNumberOfWalls = roomDefinition.getMinHeight();
		int maxNumberOfWalls = roomDefinition.getMaxHeight();
		double rarity = roomDefinition.getRarity();
		// Same capping as above, using the room's rarity against its height bounds.
		if (rarity > 0) {
			int potentialNumberOfWalls = (int) (numberOfTiles / rarity);
			if (minNumberOfWalls > potentialNumberOfWalls) {
				if (minNumberOfWalls > 0 && potentialNumberOfWalls == 0) {
					minNumberOfWalls = 1;
				} else {
					minNumberOfWalls = potentialNumberOfWalls;
				}
			}

			if (maxNumberOfWalls > potentialNumberOfWalls) {
				if (maxNumberOfWalls > 0 && potentialNumberOfWalls == 0) {
					maxNumberOfWalls = 1;
				} else {
					maxNumberOfWalls = potentialNumberOfWalls;
				}
			}
		}

		// Picks a value in min..max inclusive. nextInt needs max >= min, which holds after capping
		// when the definition's own bounds are ordered.
		int numFloors = minNumberOfFloors == maxNumberOfFloors ? minNumberOfFloors : minNumberOfFloors + worldRandom.getMapRandom().nextInt(maxNumberOfFloors - minNumberOfFloors + 1);
		int numberOfWalls = minNumberOfWalls == maxNumberOfWalls ? minNumberOfWalls : minNumberOfWalls + worldRandom.getMapRandom().nextInt(maxNumberOfWalls - minNumberOfWalls + 1);

		// Nothing to place
		if (numFloors == 0 && numberOfWalls == 0) {
			return;
		}

		// First add walls mounted in room
		List<DecoratorChooser> deckCopy = new ArrayList<>(ceilingDecorators);

		// The failure budget of 20 is shared by the ceiling and door passes and is only reset
		// before the floor passes. Choosers that cannot place or resolve use it up, and the loops
		// also end when their lists run out.
		int count = 0;
		int numCeiling = 0;
		while (numCeiling < numberOfWalls && !deckCopy.isEmpty()) {
			if (count > 20) {
				Log2.warnWith("Aborting wall decorator placement. Failed too many times. Added " + numCeiling + " of " + numberOfWalls, this);
				break;
			}

			// Each chooser is taken out of a copy, so it is tried at most once. Unresolved or
			// unplaceable ones just count as failures.
			final DecoratorChooser wallDecoratorChooser = deckCopy.remove(0);
			final DecoratorDefinition decorDef = wallDecoratorChooser.resolve(decoratorRegistry, worldRandom.getMapRandom());
			// The deck is reset before every attempt, so each decorator searches the room's tiles
			// again rather than continuing from the previous search.
			deck.reset();
			// The final argument asks placeDecorator for tiles where isPlaceable is true.
			if (decorDef != null && placeDecorator(worldRandom.getMapRandom(), deck, decorDef, zLevel, true)) {
				numCeiling += decorDef.getSpawnWeight();
			} else {
				count++;
			}
		}

		// Then add more wall mounted ones in random order
		deckCopy = new ArrayList<>(doorDecorators);

		while (numCeiling < numberOfWalls && !deckCopy.isEmpty()) {
			if (count > 20) {
				Log2.warnWith("Aborting wall decorator placement. Failed too many times. Added " + numCeiling + " of " + numberOfWalls, this);
				break;
			}

			// Random removal gives the door list a random order, unlike the fixed order of the
			// ceiling list.
			final DecoratorChooser wallDecoratorChooser = deckCopy.remove(worldRandom.getMapRandom().nextInt(deckCopy.size()));
			final DecoratorDefinition decorDef = wallDecoratorChooser.resolve(decoratorRegistry, worldRandom.getMapRandom());
			deck.reset();
			if (decorDef != null && placeDecorator(worldRandom.getMapRandom(), deck, decorDef, zLevel, true)) {
				numCeiling += decorDef.getSpawnWeight();
			} else {
				count++;
			}
		}

		// Then add floors mounted in room
		deckCopy = new ArrayList<>(floorDecorators);

		int numFloor = 0;
		// The failure count starts over for the floor passes, while each pair of passes shares its
		// own running total.
		count = 0;
		while (numFloor < numFloors && !deckCopy.isEmpty()) {
			if (count > 20) {
				Log2.warnWith("Aborting floor decorator placement. Failed too many times. Added " + numFloor + " of " + numFloors, this);
				break;
			}

			final DecoratorChooser wallDecoratorChooser = deckCopy.remove(0);
			final DecoratorDefinition decorDef = wallDecoratorChooser.resolve(decoratorRegistry, worldRandom.getMapRandom());
			deck.reset();
			// Passing false asks for tiles where isPlaceable is false.
			if (decorDef != null && placeDecorator(worldRandom.getMapRandom(), deck, decorDef, zLevel, false)) {
				numFloor += decorDef.getSpawnWeight();
			} else {
				count++;
			}
		}

		// Then add more floor mounted ones in random order
		deckCopy = new ArrayList<>(wallDecorators);

		while (numFloor < numFloors && !deckCopy.isEmpty()) {
			if (count > 20) {
				Log2.warnWith("Aborting floor decorator placement. Failed too many times. Added " + numFloor + " of " + numFloors, this);
				break;
			}

			// The wall list is drained in random order once the floor list has not reached the
			// target.
			final DecoratorChooser wallDecoratorChooser = deckCopy.remove(worldRandom.getMapRandom().nextInt(deckCopy.size()));
			final DecoratorDefinition decorDef = wallDecoratorChooser.resolve(decoratorRegistry, worldRandom.getMapRandom());
			deck.reset();
			if (decorDef != null && placeDecorator(worldRandom.getMapRandom(), deck, decorDef, zLevel, false)) {
				numFloor += decorDef.getSpawnWeight();
			} else {
				count++;
			}
		}
	}

	/**
	 * Collects every border tile of the room where StructureUtils allows a structure. For each one
	 * it draws door decorators until one passes all its restrictions, then stores it along with
	 * its companions. A tile that already holds a decorator is left alone.
	 */
	private void placeDoors(WorldRandom worldRandom, Room room, RoomDefinition roomDefinition, long zLevel) {
		if (roomDefinition.getDoors().isEmpty()) {
			return;
		}

		// The deck holds the room's door definitions and is reset for each tile, so each tile can
		// choose from all of them.
		Deck<DecoratorDefinition> decorators = new Deck<>(roomDefinition.getDoors());
		List<Tile> doorTiles = new ArrayList<>();
		// The loops run x from getRight()-1 up to getLeft() and y from getBottom()-1 up to
		// getTop(), both inclusive. For example, with getRight() at 5 and getLeft() at 8, columns
		// 4 through 8 are scanned.
		final long minX = room.getRight() - 1;
		final long maxX = room.getLeft();
		final long minY = room.getBottom() - 1;
		final long maxY = room.getTop();
		// Loop over edges of room to choose all possible door tiles
		for (long y = minY; y <= maxY; y++) {
			if (StructureUtils.canPlaceStructure(tileCache, decorationCache, minX, y, zLevel)) {
				doorTiles.add(Tile.of(minX, y));
			}

			if (StructureUtils.canPlaceStructure(tileCache, decorationCache, maxX, y, zLevel)) {
				doorTiles.add(Tile.of(maxX, y));
			}
		}

		// Corner tiles are visited by both loops and can be listed twice. The occupancy check
		// below makes the second visit add nothing.
		for (long x = minX; x <= maxX; x++) {
			if (StructureUtils.canPlaceStructure(tileCache, decorationCache, x, minY, zLevel)) {
				doorTiles.add(Tile.of(x, minY));
			}

			if (StructureUtils.canPlaceStructure(tileCache, decorationCache, x, maxY, zLevel)) {
				doorTiles.add(Tile.of(x, maxY));
			}
		}

		final Random random = worldRandom.getMapRandom();

		// Now we have all the tiles, iterate over them and try to place a door decorator at each
		for (Tile tile : doorTiles) {
			decorators.reset();

			DecoratorDefinition decorator = null;
			// The loop stops at the first drawn definition whose restrictions all pass. If the
			// deck runs out first, the tile gets no door.
			while (decorator == null && !decorators.isEmpty()) {
				final DecoratorDefinition temp = decorators.draw(random);

				boolean fail = false;
				for (DecoratorRestriction restriction : temp.getRestrictions()) {
					if (!restriction.allows(tileCache, decorationCache, npcCache, random, tile, zLevel)) {
						fail = true;
						break;
					}
				}

				if (!fail) {
					decorator = temp;
				}
			}

			if (decorator != null) {
				// Add to batch
				final GridPoint chunkPos = GridPoint.fromPosition(tile, zLevel);
				final DecoratorStore batch = decorationCache.getStore(chunkPos);
				decorationCache.getChunkList().add(chunkPos);
				final Tile offset = CoordinateUtil.toLocalCoords(tile);
				// The occupancy check comes after a decorator has been chosen, so random draws are
				// still consumed for tiles that end up skipped.
				final boolean placed = batch.decoratorsAt(offset) == null;
				if (placed) { // Skip if already has one placed
					batch.addDecorator(offset, decorator);
				}
				offset.release();
				chunkPos.recycle();
				// The pooled offset and chunk are already returned at this point, so the skip path
				// needs no further cleanup.
				if (!placed) {
					continue;
				}

				// Each attribute spec describes a companion decorator placed at an offset from the
				// door tile.
				final List<DecorationSpec> children = decorator.getAttributes();
				final int size = children.size();
				for (int i = 0; i < size; i++) {
					final DecorationSpec companion = children.get(i);
					// A weight below 1 is a chance. For example, 0.25 skips the companion whenever
					// nextFloat exceeds 0.25, about three times in four. A weight of 1 or more
					// always adds it.
					if (companion.getWeight() < 1) {
						if (random.nextFloat() > companion.getWeight()) {
							continue;
						}
					}

					DecoratorDefinition child = null;
					final Placement placement = companion.getType();
					// With no category, a random decorator is picked by the spec's tags. With no
					// tags either, the child stays null and the error below is logged.
					if (companion.getCategory() == null) {
						final List<String> tags = companion.getTags();
						if (!tags.isEmpty()) {
							child = decoratorRegistry.pickRandom(random, tags);
						}
					} else {
						child = decoratorRegistry.getByName(companion.getCategory());
					}

					if (child == null) {
						Log2.errorWith("**** Attempt to add unknown door companion decorator '" + companion.getCategory() + "' or tags with no results in companion: " + companion.getName() + " from decorator " + decorator.getDecorationName(), this);
					} else {
						// The placement offsets are added in world coordinates. The z offset
						// selects the destination chunk, so a companion can land on another level
						// or in a neighbouring chunk.
						final long x = tile.getX() + placement.getOffsetX();
						final long y = tile.getY() + placement.getOffsetY();
						final long z = zLevel + placement.getOffsetZ();
						final Tile spawnPos = Tile.of(x, y);
						final GridPoint destChunk = GridPoint.fromPosition(spawnPos, z);
						final DecoratorStore dest = decorationCache.getStore(destChunk);
						decorationCache.getChunkList().add(destChunk);
						final Tile destTile = CoordinateUtil.toLocalCoords(spawnPos);
						dest.addDecorator(destTile, child);

						// Release for reuse
						spawnPos.release();
						destTile.release();
						destChunk.recycle();
					}
				}
			}
		}

		// Door tiles were created here with Tile.of, so this method owns them and returns each one
		// to the pool.
		final int numDoorTiles = doorTiles.size();
		for (int i = 0; i < numDoorTiles; i++) {
			doorTiles.get(i).release();
		}
	}

	/**
	 * Lines one edge of a border chunk with the configured edge decorator. Only chunks below level
	 * zero get it. The loops cover local indices 0..63, one full side of a 64-tile chunk. A corner
	 * chunk matches two tests and gets two edges, and the shared corner tile gets the decorator
	 * twice.
	 */
	private void decorateWorldEdge(final GridPoint gridPoint) {
		// Only levels below zero get edge decorators
		if (gridPoint.getZ() >= 0) {
			return;
		}

		final DecoratorDefinition edgeDecorator = decoratorRegistry.getByName(edgeDecoratorId);
		if (edgeDecorator == null) {
			Log2.errorWith("*** Generation config is missing world edge decorator.", this);
			return;
		}

		final DecoratorStore store = decorationCache.getStore(gridPoint);
		// Local x 0 is the chunk's low-x column, matching the minimum chunk X bound. Column 63 is
		// used for the maximum bound below.
		if (gridPoint.getX() == minChunkX) {
			for (int i = 0; i < 64; i++) {
				Tile offset = Tile.of(0, i);
				store.addDecorator(offset, edgeDecorator);
				offset.release();
			}
		}

		if (gridPoint.getX() == maxChunkX) {
			for (int i = 0; i < 64; i++) {
				Tile offset = Tile.of(63, i);
				store.addDecorator(offset, edgeDecorator);
				offset.release();
			}
		}

		if (gridPoint.getY() == minChunkY) {
			for (int i = 0; i < 64; i++) {
				Tile offset = Tile.of(i, 0);
				store.addDecorator(offset, edgeDecorator);
				offset.release();
			}
		}

		if (gridPoint.getY() == maxChunkY) {
			for (int i = 0; i < 64; i++) {
				Tile offset = Tile.of(i, 63);
				store.addDecorator(offset, edgeDecorator);
				offset.release();
			}
		}
	}

	/**
	 * Spawns NPCs from a copy of a spawn list until the weighted total reaches numberOfNpcs, the
	 * list is empty, or more than 20 tile searches have failed. The counter, item groups and
	 * variant limits are shared by the ordered and extra calls from placeNpcs, so the extra list
	 * only fills what the ordered list left.
	 */
	private void spawnNpcGroup(WorldRandom worldRandom, RoomDefinition roomDefinition, List<NpcSpawnInfo> npcList, List<ItemGroup> itemGroups, DoubleCounter spawnedInRoom,
							   LimitCounter limitCounter, Deck<Tile> deck, int numberOfNpcs, long zLevel, boolean isExtraNpc) {
		final Random random = worldRandom.getMapRandom();

		while (spawnedInRoom.getTotal() < numberOfNpcs && !npcList.isEmpty()) {
			// getCount goes up only when no tile is found. An entry with no resolvable character
			// is removed without counting, which still shrinks the list.
			if (spawnedInRoom.getCount() > 20) {
				Log2.errorWith("Aborting npc placement. Failed too many times. Added " + spawnedInRoom.getTotal() + " of " + numberOfNpcs, this);
				break;
			}

			// Ordered lists are consumed from the front and extra lists at random. Either way each
			// entry is tried once.
			final NpcSpawnInfo spawnInfo = isExtraNpc ? npcList.remove(random.nextInt(npcList.size())) : npcList.remove(0);
			final StringTagList npcIcon = spawnInfo.getIcon();
			CharacterDefinition npcDefinition = null;

			// A set tag names one character directly. Otherwise a character is picked at random
			// from the listed groups.
			if (npcIcon.hasTag()) {
				npcDefinition = npcRegistry.getCharacter(npcIcon.getTag());
				if (npcDefinition == null) {
					Log2.errorWith("No NPC found for guid in NpcGroupEntry: " + spawnInfo.getName(), this);
				}
			} else {
				npcDefinition = npcRegistry.pickCharacterForGroups(random, npcIcon.getItems());
				if (npcDefinition == null) {
					Log2.errorWith("No NPC found for tags in NpcGroupEntry: " + spawnInfo.getName(), this);
				}
			}

			if (npcDefinition == null) {
				continue;
			}

			final List<String> conditions = spawnInfo.getTags();
			final boolean applyEffects = effectSource != null && !conditions.isEmpty();

			// Every spawn searches the whole tile deck again, skipping tiles already occupied by
			// earlier spawns.
			deck.reset();
			Tile spawnPos = null;
			while (spawnPos == null && !deck.isEmpty()) {
				Tile temp = deck.draw(random);
				if (temp == null) { // Ran out
					Log2.errorWith("Ran out of tiles in npc placement!", this);
					break;
				}

				// Skip tiles that already have an npc
				if (npcCache.getNpcAt(temp, zLevel) != null) {
					continue;
				}

				// If something is deliberately at the point we don't want to mess with it
				if (decorationCache.hasSpawnBlocker(temp, zLevel)) {
					continue;
				}

				boolean fail = false;
				for (DecoratorRestriction restriction : npcDefinition.getRestrictions()) {
					if (!restriction.allows(tileCache, decorationCache, npcCache, random, temp, zLevel)) {
						fail = true;
						break;
					}
				}

				if (!fail) {
					spawnPos = temp;
				}
			}

			// A failed tile search counts toward the abort limit of 20 and moves on to the next
			// entry.
			if (spawnPos == null) {
				spawnedInRoom.increment();
				continue;
			}

			// There may already be an entry, if so use it
			final GridPoint chunk = GridPoint.fromPosition(spawnPos, zLevel);
			// The chunk is marked dirty because this NPC is stored in the entry through setNpc
			// further down.
			final NpcChunk npcEntry = npcCache.getOrLoadEntry(chunk);
			npcCache.getDirtyKeys().add(chunk);
			chunk.recycle();

			boolean runt;
			boolean bigBoy;
			boolean elite;

			runt = false;
			bigBoy = false;
			elite = false;
			// The unique id comes from the room definition's seed draw, so it follows the map
			// random sequence.
			final long npcUid = roomDefinition.randomSeed(random);
			// One roll is checked against cumulative bands. With offsets 0.1, 0.05 and 0.2: below
			// 0.1 gives runt, below 0.15 gives elite, below 0.35 gives bigBoy, and anything else
			// gives a plain NPC. A band whose limit is used up gives a plain NPC rather than
			// trying the next band.
			if (spawnInfo.hasOffset()) {
				float tempVal = random.nextFloat();
				final float offsetX = spawnInfo.getOffsetX();
				if (tempVal < offsetX) {
					// Each variant checks one LimitCounter query and records one count call,
					// paired as written.
					if (limitCounter.hasTurnsLeft()) {
						limitCounter.countMove();
						runt = true;
					}
				} else {
					final float offsetY = offsetX + spawnInfo.getOffsetY();
					if (tempVal < offsetY) {
						if (limitCounter.hasMovesLeft()) {
							limitCounter.countAttack();
							elite = true;
						}
					} else {
						final float offsetZ = offsetY + spawnInfo.getOffsetZ();
						if (tempVal < offsetZ) {
							if (limitCounter.hasAttacksLeft()) {
								limitCounter.countTurn();
								bigBoy = true;
							}
						}
					}
				}
			}

			final ScriptedNpc npcInstance = npcRegistry.createCharacter(playerSave, worldRandom, npcDefinition, null, npcUid, spawnPos, zLevel, runt, elite, bigBoy, null);

			// Give aggressive npcs an item group to drop
			if (npcDefinition.isAggressive()) {
				final int numberOfItemGroups = itemGroups.size();
				if (numberOfItemGroups > 0) {
					final ItemGroup itemGroup = itemGroups.remove(random.nextInt(numberOfItemGroups));
					if (itemGroup != null) {
						CharacterActionLib.distributeItemGroup(playerSave, worldRandom, itemDatabase, npcInstance, itemGroup);
					}
				}
			}

			// Some percentage of the npcs get effects
			if (applyEffects && random.nextFloat() < spawnInfo.getWeight()) {
				final EffectRegistry lookup = npcCache.getEffectRegistry();
				final int count = conditions.size();
				for (int i = 0; i < count; i++) {
					final EffectDefinition effectDefinition = lookup.findEffect(conditions.get(i));
					if (effectDefinition == null) {
						Log2.errorWith("*** Failed to lookup CharacterEffect for guid '" + conditions.get(i) + "', can't spawn npc with it", this);
					} else {
						npcInstance.addEffect(effectSource, ActiveEffect.create(npcInstance.getUniqueId(), effectDefinition));
					}
				}
			}

			// Needs to be in local coordinates now
			final Tile localSpawnPos = CoordinateUtil.toLocalCoords(spawnPos);
			npcEntry.setNpc(localSpawnPos, npcInstance);
			// The character's weight is added, not 1. For example, a target of 3 with weight-2
			// NPCs stops after two spawns at a total of 4.
			spawnedInRoom.add(npcDefinition.getWeight());
		}
	}

	/**
	 * Reads the tile byte at the position from its chunk. Returns true when the byte is zero or
	 * ByteFlags.hasHighBit is false for it. placeDecorator uses this to tell its two kinds of tile
	 * apart.
	 */
	private boolean isPlaceable(Tile position, final long zLevel) {
		final GridPoint chunk = GridPoint.fromPosition(position, zLevel);
		final Tile localPos = CoordinateUtil.toLocalCoords(position);
		final byte tile = tileCache.resolve(chunk).get((int) localPos.getX(), (int) localPos.getY());
		chunk.recycle();
		localPos.release();
		return tile == 0 || !ByteFlags.hasHighBit(tile);
	}

	/**
	 * Replaces random room tiles with a decorated wall and a floor picked from the tile set. Each
	 * success continues with probability equal to the room weight, so the first failed roll ends
	 * the method. For example, with weight 0.5 the chance of a second replacement is one half.
	 * Missing floors, tile definitions or passing decorators count as failures, and the method
	 * stops after 20 of them.
	 */
	private void replaceWallTiles(WorldRandom worldRandom, Deck<Tile> deck, TileSet floorSet, RoomDefinition roomDefinition, long zLevel) {
		if (floorSet == null) {
			Log2.errorWith("*** no tile set - can't replace wall tiles with decorators", this);
			return;
		}

		final float weight = roomDefinition.getWeight();
		if (weight <= 0) {
			return;
		}

		final List<DecoratorDefinition> wallDecorators = roomDefinition.getDecoWalls();
		if (wallDecorators.isEmpty()) {
			return;
		}

		final Random random = worldRandom.getMapRandom();
		// A fixed room scans its wall decorators from the first one. Otherwise the scan starts at
		// a random index.
		final boolean replaceInOrder = roomDefinition.isFixed();
		final List<String> regionTags = roomDefinition.getTags();
		final int regionTagsSize = regionTags.size();
		final boolean checkTags = regionTagsSize > 0;

		int count = 0;
		deck.reset();

		while (count < 20 && !deck.isEmpty()) {
			final Tile tile = deck.draw(random);
			if (tile == null) { // Ran out
				Log2.errorWith("Ran out of wall tiles in wall decorator placement!", this);
				break;
			}

			// Early out
			final List<DecoratorDefinition> decoratorDefinitions = decorationCache.getDecorations(tile, zLevel);
			boolean hasTags = false;
			if (decoratorDefinitions != null) {
				if (checkTags) {
					final int decoratorDefinitionsSize = decoratorDefinitions.size();
					for (int i = 0; i < decoratorDefinitionsSize; i++) {
						final DecoratorDefinition decoratorDefinition = decoratorDefinitions.get(i);
						if (decoratorDefinition.hasAnyTag(regionTags)) {
							hasTags = true;
							break;
						}
					}
				}

				if (!hasTags) {
					continue;
				}
			}

			// If there is no batch or no entry in it check if we can place here
			if (hasTags || isPlaceable(tile, zLevel)) {
				// Break, not continue: a failed roll ends all replacement for this room.
				if (random.nextFloat() > weight) {
					break;
				}

				// Pick the floor tile that replaces the wall
				final String floorGuid = floorSet.pickFloor(random);
				if (floorGuid == null) {
					Log2.errorWith("**** Failed to get floor for wall replacement from TileSet: " + floorSet.getName(), this);
					count++;
					continue;
				}

				final app.tileset.TileDefinition tileDef = tileSetProvider.getTileByName(floorGuid);
				if (tileDef == null) {
					Log2.errorWith("*** No tile definition for guid '" + floorGuid + "'. Failing wall replacement!", this);
					count++;
					continue;
				}

				final GridPoint chunk = GridPoint.fromPosition(tile, zLevel);
				final Tile offset = CoordinateUtil.toLocalCoords(tile);

				final int count2 = wallDecorators.size();
				int startAt;
				if (replaceInOrder) {
					startAt = 0;
				} else {
					startAt = random.nextInt(count2);
				}

				DecoratorDefinition decorator = null;
				for (int attempt = 0; attempt < count2; attempt++) {
					// The scan wraps around. With 4 decorators and a start of 2, it tries 2, 3, 0,
					// 1 and takes the first whose restrictions all pass.
					final DecoratorDefinition temp = wallDecorators.get((startAt + attempt) % count2);
					boolean fail = false;
					for (DecoratorRestriction restriction : temp.getRestrictions()) {
						if (!restriction.allows(tileCache, decorationCache, npcCache, random, tile, zLevel)) {
							fail = true;
							break;
						}
					}

					if (!fail) {
						decorator = temp;
						break;
					}
				}

				if (decorator != null) {
					// Check if we have batches for the chunk and if not add it
					DecoratorStore batches = decorationCache.getStore(chunk);
					// Unlike the door and edge code, a missing store is created here and
					// registered with the cache.
					if (batches == null) {
						batches = DecoratorStore.fromBounds(chunk);
						decorationCache.putStore(chunk, batches);
					}

					// Remove the tagged decorators the new one replaces
					if (hasTags && decoratorDefinitions != null) {
						// Removes matching entries in place from the list returned by
						// getDecorations. Stepping i back re-checks the element that moved into
						// slot i.
						int size = decoratorDefinitions.size();
						for (int i = 0; i < size; i++) {
							final DecoratorDefinition def = decoratorDefinitions.get(i);
							if (def.hasAnyTag(regionTags)) {
								decoratorDefinitions.remove(i);
								size--;
								i--;
							}
						}
					}

					// Add decorator to batch
					batches.addDecorator(offset, decorator);

					final List<DecorationSpec> children = decorator.getAttributes();
					final int size = children.size();
					for (int childIndex = 0; childIndex < size; childIndex++) {
						final DecorationSpec companion = children.get(childIndex);
						if (companion.getWeight() < 1) {
							if (random.nextFloat() > companion.getWeight()) {
								continue;
							}
						}

						DecoratorDefinition child = null;
						if (companion.getCategory() == null) {
							final List<String> tags = companion.getTags();
							if (!tags.isEmpty()) {
								child = decoratorRegistry.pickRandom(random, tags);
							}
						} else {
							child = decoratorRegistry.getByName(companion.getCategory());
						}

						if (child == null) {
							Log2.errorWith("**** Attempt to add unknown companion decorator '" + companion.getCategory() + "' or tags with no results in companion: " + companion.getName() + " from decorator " + decorator.getDecorationName(), this);
						} else {
							final Placement placement = companion.getType();
							// ORIGIN companions share the new decorator's store and offset. Other
							// placements are offset in world space and may fall in another chunk.
							if (Placement.ORIGIN == placement) {
								batches.addDecorator(offset, child);
							} else {
								final Tile pos = placement.offset(tile);
								final GridPoint destChunk = GridPoint.fromPosition(pos, zLevel);
								DecoratorStore dest = decorationCache.getStore(destChunk);
								if (dest == null) {
									dest = DecoratorStore.fromBounds(destChunk);
									decorationCache.putStore(destChunk, dest);
								}

								final Tile destTile = CoordinateUtil.toLocalCoords(pos);
								dest.addDecorator(destTile, child);

								// Release for reuse
								destTile.release();
								destChunk.recycle();
								pos.release();
							}
						}
					}

					// Replace the tile
					tileCache.resolve(chunk).set(tileDef.getCode(), (int) offset.getX(), (int) offset.getY());
				} else {
					count++;
				}

				chunk.recycle();
				offset.release();
			}
		}
	}

	/**
	 * Draws tiles until one has isPlaceable equal to the ceiling flag, has no spawn blocker, and
	 * passes every restriction of the decorator. It then stores the decorator, its chance-based
	 * companions and an optional flow of decorators along a path. Returns true only when the main
	 * decorator was placed; companion or flow failures do not change the result. The drawn spawn
	 * tile belongs to the caller's list and is not released here.
	 */
	private boolean placeDecorator(Random random, Deck<Tile> deck, DecoratorDefinition decorDef, long zLevel, boolean ceiling) {
		Tile spawnPos = null;
		while (spawnPos == null && !deck.isEmpty()) {
			Tile temp = deck.draw(random);
			if (temp == null) { // Ran out
				Log2.warnWith("Ran out of tiles in decorator placement!", this);
				break;
			}

			// Only tiles of the requested kind
			if (isPlaceable(temp, zLevel) != ceiling) {
				continue;
			}

			// If something is deliberately at the point we don't want to mess with it
			if (decorationCache.hasSpawnBlocker(temp, zLevel)) {
				continue;
			}

			boolean fail = false;
			for (DecoratorRestriction restriction : decorDef.getRestrictions()) {
				if (!restriction.allows(tileCache, decorationCache, npcCache, random, temp, zLevel)) {
					fail = true;
					break;
				}
			}

			if (!fail) {
				spawnPos = temp;
			}
		}

		// getStore is used without a null check here, so the chunk's store is expected to exist
		// already.
		if (spawnPos != null) {
			final GridPoint chunk = GridPoint.fromPosition(spawnPos, zLevel);
			final Tile localSpawnPos = CoordinateUtil.toLocalCoords(spawnPos);
			final DecoratorStore batches = decorationCache.getStore(chunk);
			decorationCache.getChunkList().add(chunk);
			batches.addDecorator(localSpawnPos, decorDef);

			// Release for reuse
			localSpawnPos.release();
			chunk.recycle();

			final List<DecorationSpec> children = decorDef.getAttributes();
			final int size = children.size();
			for (int i = 0; i < size; i++) {
				final DecorationSpec companion = children.get(i);
				if (companion.getWeight() < 1) {
					if (random.nextFloat() > companion.getWeight()) {
						continue;
					}
				}

				DecoratorDefinition child = null;
				final Placement placement = companion.getType();
				if (companion.getCategory() == null) {
					final List<String> tags = companion.getTags();
					if (!tags.isEmpty()) {
						child = decoratorRegistry.pickRandom(random, tags);
					}
				} else {
					child = decoratorRegistry.getByName(companion.getCategory());
				}

				if (child == null) {
					Log2.errorWith("**** Attempt to add unknown companion decorator '" + companion.getCategory() + "' or tags with no results in companion: " + companion.getName() + " from decorator " + decorDef.getDecorationName(), this);
				} else {
					final long x = spawnPos.getX() + placement.getOffsetX();
					final long y = spawnPos.getY() + placement.getOffsetY();
					final long z = zLevel + placement.getOffsetZ();
					final Tile pos = Tile.of(x, y);
					// The spawn-blocker test uses zLevel, while the destination chunk below uses
					// zLevel plus the placement's z offset.
					if (decorationCache.hasSpawnBlocker(pos, zLevel)) {
						Log2.errorWith("Tried to add companion but found no spawn tile. " + decorDef.getDecorationName() + " tried to add " + child.getDecorationName() + " " + placement.getLabel() + " from source", this);
						pos.release();
					} else {
						final GridPoint destChunk = GridPoint.fromPosition(pos, z);
						final Tile destTile = CoordinateUtil.toLocalCoords(pos);
						DecoratorStore dest = decorationCache.getStore(destChunk);
						// A new store is registered through putStore. An existing one is added to
						// the chunk list instead.
						if (dest == null) {
							dest = DecoratorStore.fromBounds(destChunk);
							decorationCache.putStore(destChunk, dest);
						} else {
							decorationCache.getChunkList().add(destChunk);
						}

						dest.addDecorator(destTile, child);

						// Release for reuse
						destTile.release();
						pos.release();
						destChunk.recycle();
					}
				}
			}

			// The flow decorator is the default for each path tile. With alternateChance, a random
			// alternate is used instead.
			float alternateChance = decorDef.getFlowAlternateChance();
			final String alternateName = decorDef.getFlowDecorator();
			DecoratorDefinition alternate = null;
			if (alternateName != null) {
				alternate = decoratorRegistry.getByName(alternateName);
			}
			// With no usable flow decorator the chance is 1. nextFloat is always below 1, so an
			// alternate is always chosen when any exist.
			if (alternate == null) {
				// Missing or unknown flow decorator, always use the alternates
				alternateChance = 1f;
			}

			List<String> alternateNames = decorDef.getFlowAlternateDecorators();
			List<DecoratorDefinition> alternates = null;
			int alternatesSize = 0;
			if (!alternateNames.isEmpty()) {
				alternates = new ArrayList<>();
				for (int i = 0; i < alternateNames.size(); i++) {
					DecoratorDefinition alternateDecorator = decoratorRegistry.getByName(alternateNames.get(i));
					if (alternateDecorator != null) {
						alternates.add(alternateDecorator);
					}
				}

				alternatesSize = alternates.size();
				// If no alternate name resolves, the chance is forced to 0, which leaves the flow
				// decorator in use.
				if (alternatesSize == 0) {
					Log2.error("No alternates found for " + decorDef.getDecorationName() + " forcing 0 chance");
					alternateChance = 0f;
				}
			}

			// The flow runs only when the flow decorator or at least one alternate resolved.
			if (alternate != null || alternatesSize > 0) {
				int flowMin = decorDef.getFlowMinDistance();
				final int flowMax = decorDef.getFlowMaxDistance();

				// The distance is picked inclusively. For example, min 2 and max 5 gives 2 plus
				// nextInt(4), so 2 to 5. A result of 0 places no flow.
				if (flowMin != flowMax) {
					flowMin += random.nextInt(flowMax - flowMin + 1);
				}

				if (flowMin > 0) {
					// The path tiles come from the path service and are owned here. Each one is
					// released on every branch of the loop.
					final List<Tile> tiles = spreadPlacer.findPath(spawnPos, zLevel, flowMin * 1f);
					final int count = tiles.size();

					// Unless the flow may include the source tile, the first path tile equal to
					// the spawn tile is skipped once.
					boolean check = !decorDef.isFlowInSourceTile();
					for (int i = 0; i < count; i++) {
						final Tile temp = tiles.get(i);
						if (decorationCache.hasSpawnBlocker(temp, zLevel)) {
							temp.release();
							continue;
						}

						if (check && temp.equals(spawnPos)) {
							temp.release();
							check = false;
							continue;
						}

						final GridPoint destChunk = GridPoint.fromPosition(temp, zLevel);
						final Tile destTile = CoordinateUtil.toLocalCoords(temp);
						DecoratorDefinition use = alternate;
						if (alternates != null) {
							if (random.nextFloat() <= alternateChance) {
								use = alternates.get(random.nextInt(alternatesSize));
							}
						}

						boolean fail = false;
						for (DecoratorRestriction restriction : use.getRestrictions()) {
							if (!restriction.allows(tileCache, decorationCache, npcCache, random, temp, zLevel)) {
								fail = true;
								break;
							}
						}

						// A path tile whose chosen decorator fails a restriction is skipped. The
						// rest of the path is still tried.
						if (fail) {
							destChunk.recycle();
							temp.release();
							destTile.release();
							continue;
						}

						DecoratorStore dest = decorationCache.getStore(destChunk);
						if (dest == null) {
							dest = DecoratorStore.fromBounds(destChunk);
							decorationCache.putStore(destChunk, dest);
						} else {
							decorationCache.getChunkList().add(destChunk);
						}

						dest.addDecorator(destTile, use);

						// Release for reuse
						destChunk.recycle();
						temp.release();
						destTile.release();
					}
				}
			}

			// Reached whenever the main decorator was stored, whatever happened to the flow.
			return true;
		}

		return false;
	}

	/**
	 * Decorates a caller-supplied tile list using the same steps as decorateChunk, but without
	 * doors. The tiles are not released here, so the caller keeps ownership of them.
	 */
	public void decorate(WorldRandom worldRandom, List<Tile> tiles, TileSet floorSet, RoomDefinition roomDefinition, long zLevel) {
		final Deck<Tile> decorDeck = new Deck<>(tiles);

		// Replace tiles with the deco ones
		replaceWallTiles(worldRandom, decorDeck, floorSet, roomDefinition, zLevel);

		// Now place floors and walls
		placeDecorators(worldRandom, decorDeck, roomDefinition, zLevel);

		// Then spawn npcs
		placeNpcs(worldRandom, decorDeck, roomDefinition, zLevel);
	}

	/**
	 * Picks one NPC group for the room and a target count from the room's depth bounds, capped by
	 * density. It then spawns the group's ordered list followed by its extra list, sharing one
	 * counter, one item-group pool and one set of variant limits.
	 */
	private void placeNpcs(WorldRandom worldRandom, Deck<Tile> decorDeck, RoomDefinition roomDefinition, long zLevel) {
		// Early out if the level turned npc spawning off
		if (!spawnNpc) {
			return;
		}

		final List<NpcGroup> npcGroups = roomDefinition.getNpcGroups();

		// Early out if we have no groups
		if (npcGroups.isEmpty()) {
			return;
		}

		final Random random = worldRandom.getMapRandom();

		// If we have more than 1 group choose one
		final int size = npcGroups.size();
		// Only one group is used per room. Its choice consumes a random draw only when there is
		// more than one group.
		NpcGroup npcGroup = npcGroups.get(size == 1 ? 0 : random.nextInt(size));

		// We have to have either mounted or free
		final List<NpcSpawnInfo> npcList = npcGroup.getNpcs();
		final List<NpcSpawnInfo> extraNpcList = npcGroup.getExtraNpcs();
		if (npcList.isEmpty() && extraNpcList.isEmpty()) {
			return;
		}

		int minCount = roomDefinition.getMinDepth();
		int maxCount = roomDefinition.getMaxDepth();

		final int numberOfTiles = decorDeck.size();
		final double density = roomDefinition.getDensity();
		// Example: 20 tiles with density 8 gives a cap of 2. Unlike the decorator caps, a cap of 0
		// is not raised to 1, so tiny rooms can end up with no NPCs.
		if (density > 0) {
			// A density of 0 or less means there is no cap
			int potentialSpawns = (int) (numberOfTiles / density);
			if (minCount > potentialSpawns) {
				minCount = potentialSpawns;
			}

			if (maxCount > potentialSpawns) {
				maxCount = potentialSpawns;
			}
		}

		int numberOfNpcs = minCount == maxCount ? minCount : minCount + random.nextInt(maxCount - minCount + 1);
		if (numberOfNpcs == 0) {
			return;
		}

		final DoubleCounter spawnedInRoom = new DoubleCounter();
		// A copy, so removals while handing out item groups leave the room definition unchanged.
		final List<ItemGroup> itemGroups = new ArrayList<>(roomDefinition.getItemGroups());

		// The group's max count, min count and radius are passed as the constructor arguments in
		// that order, and the counter limits the runt, elite and bigBoy variants for the room.
		final LimitCounter limitCounter = new LimitCounter(npcGroup.getMaxCount(), npcGroup.getMinCount(), npcGroup.getRadius());

		// First spawn the listed npcs in order
		if (!npcList.isEmpty()) {
			spawnNpcGroup(worldRandom, roomDefinition, new ArrayList<>(npcList), itemGroups, spawnedInRoom, limitCounter, decorDeck, numberOfNpcs, zLevel, false);
		}

		// Then spawn the extra npcs in random order
		if (!extraNpcList.isEmpty()) {
			spawnNpcGroup(worldRandom, roomDefinition, new ArrayList<>(extraNpcList), itemGroups, spawnedInRoom, limitCounter, decorDeck, numberOfNpcs, zLevel, true);
		}
	}

	/**
	 * For every unlocked area tile marked as a passage, decorates each playable room recorded at
	 * that position that has a definition. The room's floor tile set is looked up at that position
	 * too. The world edge is handled once per chunk before any room.
	 */
	public void decorateChunk(WorldRandom worldRandom, List<TileSnapshot> allTileData, TileMap<Boolean> allPassages, TileMap<List<Room>> allRooms, TileMap<TileSet> allFloorTypes, GridPoint gridPoint) {
		final long zLevel = gridPoint.getZ();

		// Check if we need to add any edge decorators
		decorateWorldEdge(gridPoint);

		// Loop over the tile that are set to areas
		final int numAreas = allTileData.size();
		for (int areaIndex = 0; areaIndex < numAreas; areaIndex++) {
			final TileSnapshot tileData = allTileData.get(areaIndex);
			if (tileData.isLocked()) {
				continue;
			}

			final Tile position = tileData.getPos();
			final Boolean isPassage = allPassages.get(position);
			// A missing passage entry counts the same as false.
			if (isPassage == null || !isPassage) {
				continue;
			}

			final List<Room> rooms = allRooms.get(position);
			if (rooms == null || rooms.isEmpty()) {
				continue; // No room at the given location
			}

			final TileSet floorSet = allFloorTypes.get(position);

			final int numRooms = rooms.size();
			for (int roomIndex = 0; roomIndex < numRooms; roomIndex++) {
				final Room room = rooms.get(roomIndex);
				if (!room.isPlayable()) {
					continue;
				}

				final RoomDefinition roomDefinition = roomDefinitions.getRoom(room.getGuid());
				if (roomDefinition == null) {
					Log2.errorWith("*** Skipping room decoration. No definition set or no room definition for guid: (BL) " + room.getMinCorner() + " def guid: " + room.getGuid(), this);
					continue;
				}

				// Build a list of the tiles in the room
				final List<Tile> tiles = new ArrayList<>();
				// Every tile from getRight()-1 to getLeft() and from getBottom()-1 to getTop() is
				// included, using the same bounds as placeDoors.
				final long startX = room.getRight() - 1;
				final long endX = room.getLeft();
				final long startY = room.getBottom() - 1;
				final long endY = room.getTop();
				for (long i = startX; i <= endX; i++) {
					for (long k = startY; k <= endY; k++) {
						tiles.add(Tile.of(i, k));
					}
				}

				// One deck is shared by all four steps. Each step resets it before it searches, so
				// none of them is limited to tiles left over by an earlier step.
				final Deck<Tile> decorDeck = new Deck<>(tiles);

				// Replace tiles with the deco ones
				replaceWallTiles(worldRandom, decorDeck, floorSet, roomDefinition, zLevel);

				// Then place doors
				placeDoors(worldRandom, room, roomDefinition, zLevel);

				// Now place floors and walls
				placeDecorators(worldRandom, decorDeck, roomDefinition, zLevel);

				// Then spawn npcs
				placeNpcs(worldRandom, decorDeck, roomDefinition, zLevel);

				// Release tiles back to the pool
				final int numberOfTiles = tiles.size();
				// These tiles were created with Tile.of above and are owned here. They are
				// released only after every step has finished with the deck.
				for (int tileIndex = 0; tileIndex < numberOfTiles; tileIndex++) {
					tiles.get(tileIndex).release();
				}
			}
		}
	}
}

/*
 * Drives a Robolectric-hosted game through the inherited host and checks the world's jobs, mostly
 * after play() has taken the main menu into play on the first slot. The checks cover the start
 * chunk's stage, biome and spawn marker, the NPC levels, NPC chunks saved twice, erasing and
 * regenerating, a far chunk generated and then unloaded, decorator placement under a restriction,
 * and routes across a hand-built chunk. chunkOf turns a tile and its layer z into a chunk key, and
 * guids turns a decoration list, or null, into plain names for contains checks. The decorator test
 * alone skips play(), building its own map and decorator index from protobuf builders.
 */
package com.brararix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.proto.SettingsProto;
import app.creature.AnimationKey;
import app.creature.CharacterRegistry;
import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;
import app.engine.GameState;
import app.generate.base.DecoratorPlacer;
import app.effects.ActiveEffect;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.ItemDatabase;
import app.level.decorator.resolve.DecoratorChooser;
import app.level.decorator.resolve.FixedDecorator;
import app.map.connect.ConnectType;
import app.map.gen.MapGen;
import app.map.tilecache.TileSnapshot;
import app.map.tilecache.TileStage;
import app.metrics.entry.CharacterStat;
import app.path.plan.PossiblePlan;
import app.services.GameServices;
import app.state.WorldRandom;
import app.tileset.TileSet;
import app.util.math.CoordinateUtil;
import app.util2.LongRange;
import app.world.generate.ChunkSaveScheduler;
import app.world.generate.GenerationState;

import com.brararix.android.platform.AndroidGameState;
import com.brararix.core.effect.restart.GameEraseAndRegenerateEffect;

import entity.CharacterBase;
import npc.ScriptedNpc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import world.BlockChunk;
import world.dungeon.RoomDefinition;

/**
 * The world's jobs in the running game: a new world generated from the bundle's start biome, the
 * world erased and generated again, chunks generated and unloaded around the moving player,
 * decorators placed by their restrictions, and paths found on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldJobsTest extends PhoneHostTest {
    @Test
    public void newGameGeneratesTheWorldFromTheStartBiome() {
        final AndroidGameState game = play();
        final CharacterBase player = game.getItemState().getPlayerEntity();
        final Tile at = player.getLocation();
        // The player's getCreatedAt value is the third coordinate of every chunk, biome and
        // decoration lookup in this class.
        final long z = player.getCreatedAt();

        assertEquals(TileStage.STAGE_FOUR_GENERATE_BIOMES, game.getWorldState().getChunkStatus(chunkOf(at, z)));
        // The region around the player carries the bundle's spawn biome.
        final TileSnapshot biome = game.getBiomeDatabase().getBiomeAt(at, z);
        // Only the bundle's first spawn biome is compared, so the player's region must come from
        // index 0 of that list.
        assertEquals(game.getGameServices().getBiomeSource().getSpawnBiomes().get(0).getName(), biome.getName());
        // The new player stands on a spawn marker the start room put down.
        assertTrue(guids(game.getDecoratorState().getDecorations(at, z)).contains("deco_player_spawn"));
    }

    @Test
    public void theStartChunkKeepsASpawnTileWhenStageTwoDropsItsRandomBiomes() throws Exception {
        // This map seed draws chunk 0,0 two random biome dots that stage two drops (the first lies
        // too near the second, the second too near a dot of chunk 1,1), leaving it no room of its own.
        final Field seed = ChunkSaveScheduler.class.getDeclaredField("seed");
        seed.setAccessible(true);
        seed.setLong(host.getGameState().getWorldState().getJobScheduler(), 1710001789694L);
        final CharacterBase player = play().getItemState().getPlayerEntity();
        assertTrue(guids(host.getGameState().getDecoratorState().getDecorations(player.getLocation(), player.getCreatedAt()))
                .contains("deco_player_spawn"));
    }

    @Test
    public void theStartRoomsNpcsAreWithinALevelOfThePlayer() {
        final AndroidGameState game = play();
        final long level = game.getItemState().getPlayerEntity().getStats().getTarget(CharacterStat.LEVEL).getValue();

        final List<ScriptedNpc> npcs = game.getNpcState().getActiveNpcs();
        assertFalse(npcs.isEmpty());
        for (ScriptedNpc npc : npcs) {
            final long npcLevel = npc.getStats().getTarget(CharacterStat.LEVEL).getValue();
            // The window is one level either way: with the player at level 3, NPCs at 2, 3 or 4
            // pass, and one at 5 fails, naming its type and level.
            assertTrue(npc.getTypeName() + " at level " + npcLevel, Math.abs(npcLevel - level) <= 1);
        }
    }

    @Test
    public void anNpcsBagAndEffectsAreStoredOnceHoweverOftenItsChunkIsSaved() {
        final AndroidGameState game = play();
        final CharacterBase player = game.getItemState().getPlayerEntity();
        final long z = player.getCreatedAt();
        final Tile at = player.getLocation().up();
        final CharacterRegistry characters = game.getNpcState().getCharacterRegistry();
        final ItemDatabase items = game.getAchievementState().getItemDefinitions();
        final ScriptedNpc rat = characters.createCharacter(game.getItemState(), game.getWorldRandom(),
                characters.getCharacter("npc_rat"), AnimationKey.IDLE_DOWN, 0, at, z, false, false, false, null);
        // The rat is made active so the save reloads its chunk; with exactly one effect and one
        // sword, any duplication shows as a count of 2 after the saves.
        rat.setActive(true);
        rat.setWasAttacked(true);
        rat.getEffects().add(ActiveEffect.create(rat.getUniqueId(), game.getNpcState().getEffectRegistry().findEffect("ce_search")));
        assertTrue(rat.getAnimator().getStacks().add(items.createItemFromEntity(game, items.getItem("item_sword"), z)));
        final GridPoint chunk = chunkOf(at, z);
        // The rat goes into its chunk's NPC entry under the tile's chunk-local coordinates, which
        // is where it is found again after the saves.
        game.getNpcState().getOrLoadEntry(chunk).setNpc(CoordinateUtil.toLocalCoords(at), rat);

        // Two full save rounds: if a save appended the bag or the effects to what was already
        // stored, the second round would leave two swords or two effects.
        for (int i = 0; i < 2; i++) {
            // A save writes only loaded chunks, and it reloads only those of active NPCs.
            game.getNpcState().getOrLoadEntry(chunk);
            // Each round loads the chunk and marks it dirty, so both saves write it again rather
            // than skipping it as unchanged.
            game.getNpcState().getDirtyKeys().add(chunk);
            game.saveGame();
        }

        final ScriptedNpc loaded = game.getNpcState().getNpcAt(at, z);
        // A different object proves the NPC came back from the store and not from the entry set up
        // above.
        assertNotSame(rat, loaded);
        assertEquals(1, loaded.getAnimator().getStacks().countOf(items.getItem("item_sword")));
        assertEquals(1, loaded.getEffects().size());
    }

    @Test
    public void eraseAndRegenerateGeneratesTheWorldAgain() {
        final AndroidGameState game = play();
        final CharacterBase player = game.getItemState().getPlayerEntity();
        final GridPoint chunk = chunkOf(player.getLocation(), player.getCreatedAt());

        // The erase leaves the host loading a slot, empties the player's chunk and queues it again
        // at stage four; the following frames then run generation until play resumes.
        new GameEraseAndRegenerateEffect().applyNoTile(game);

        assertEquals(GameState.SAVE_SLOT_LOADING, host.getState());
        assertEquals(TileStage.EMPTY, game.getWorldState().getChunkStatus(chunk));
        assertEquals(TileStage.STAGE_FOUR_GENERATE_BIOMES, game.getWorldState().getPendingStatus(chunk));
        assertTrue(host.frameUntil(GameState.GAME_PLAY, 5000));
        assertEquals(TileStage.STAGE_FOUR_GENERATE_BIOMES, game.getWorldState().getChunkStatus(chunk));
    }

    @Test
    public void chunksAreGeneratedAroundTheMovedPlayerAndUnloadedOnSave() {
        final AndroidGameState game = play();
        final GenerationState world = game.getWorldState();
        final CharacterBase player = game.getItemState().getPlayerEntity();
        final long z = player.getCreatedAt();
        final Tile from = player.getLocation().copy();
        // Chunks are 64 tiles wide, as the 64 by 64 chunk data further down shows, so moving 320
        // tiles along x lands five chunks over, outside what play() generated, as the next
        // assertion checks.
        final Tile to = Tile.of(from.getX() + 5 * 64, from.getY());
        final GridPoint far = chunkOf(to, z);
        assertEquals(TileStage.EMPTY, world.getChunkStatus(far));

        player.setLocation(to);
        // Reporting the move through the update cycle is what queues the far chunk; the pending
        // status shows stage four at once while the chunk's own status still lags.
        game.getUpdateCycle().onPlayerMoved(from, to, z, z);

        assertEquals(TileStage.STAGE_FOUR_GENERATE_BIOMES, world.getPendingStatus(far));
        // Frames are bounded at 5000, so a chunk that never finishes fails on the assertion after
        // the loop rather than hanging the test.
        for (int i = 0; i < 5000 && world.getChunkStatus(far) != TileStage.STAGE_FOUR_GENERATE_BIOMES; i++) {
            host.frame();
        }
        assertEquals(TileStage.STAGE_FOUR_GENERATE_BIOMES, world.getChunkStatus(far));
        final BlockChunk loaded = game.getBiomeDatabase().getChunkCache().getChunk(far);
        assertNotNull(loaded);

        // Saving unloads the cached chunks; the next read comes back from the store.
        game.saveGame();
        final BlockChunk reloaded = game.getBiomeDatabase().getChunkCache().getChunk(far);
        // The reload is a new object with the same bytes, so the data went out to the store and
        // came back unchanged.
        assertNotSame(loaded, reloaded);
        assertArrayEquals(loaded.getData(), reloaded.getData());
    }

    @Test
    public void decoratorsArePlacedWhereTheirRestrictionsAllow() {
        final AndroidGameState game = host.getGameState();
        final GameServices services = game.getGameServices();
        // Two decorators: a plain one and one carrying a NoOtherDecoratorRestriction, named
        // through the parameter bundle.
        final DecorationIndex decorators = new DecorationIndex(SettingsProto.Batch.newBuilder()
                .addGroups(decorator("deco_plain"))
                .addGroups(decorator("deco_alone").addField(SettingsProto.ParamBundle.newBuilder()
                        .addItems(param("decoratorRestrictionTypeName", "NoOtherDecoratorRestriction"))
                        .addItems(param("decoratorRestrictionName", "alone"))))
                .build(), services.getAnimationLibrary());
        final TileSet tiles = services.getTileLibrary().getTileSetByName("basic");
        final byte floor = services.getTileLibrary().getTileByName("floor").getCode();

        final MapGen map = new MapGen(services.getMapRegistry());
        map.init(TileSnapshot.create(0, 0, 0, 8, "test", false, false, false), tiles, null, null, null,
                ConnectType.SQUARE_EDGE, "test", null, LongRange.ZERO, null);
        final List<Tile> contour = new ArrayList<>();
        // Nine floor tiles along row 0, x 0 to 8, and all of them form the contour the placer is
        // given.
        for (int x = 0; x < 9; x++) {
            final Tile tile = Tile.of(x, 0);
            map.setTile(x, 0, floor);
            contour.add(tile);
            // Every floor tile but one already holds a decorator.
            if (x != 5) {
                map.addCandidate(decorators.getByName("deco_plain"), tile);
            }
        }
        // One floor decorator for the room, the restricted one.
        final List<DecoratorChooser> floorDecorators = Collections.singletonList(new FixedDecorator("deco_alone"));
        // The room's only floor decorator chooser is the fixed restricted decorator, so the
        // restriction alone decides where it may go.
        final RoomDefinition room = new RoomDefinition("room_test", "Test Room", "", floorDecorators,
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                1, 1, 0, 0, 0, 0, 0, 0, 0, 0f, false, 0, 0, false, null);

        // A fixed WorldRandom seed keeps the placement the same on every run.
        new DecoratorPlacer(services.getTileLibrary(), decorators, services.getMapRegistry(),
                services.getCharacterRegistry(), services.getEffectRegistry(), game.getAccountState().getSettings())
                .decorate(new WorldRandom(7L, 7L), map, contour, tiles, room, 0L);

        // The restricted decorator must appear on tile 5, the only one without deco_plain, and
        // nowhere else; on tile 4, for example, the plain decorator already there rules it out.
        for (int x = 0; x < 9; x++) {
            assertEquals("tile " + x, x == 5, guids(map.getCandidates(contour.get(x))).contains("deco_alone"));
        }
    }

    @Test
    public void pathsGoThroughTheGapInAWall() {
        final AndroidGameState game = play();
        final long z = game.getItemState().getPlayerEntity().getCreatedAt();
        // Chunk 10,10 on the player's layer gets hand-built data; its first tile is (640, 640),
        // since x0 and y0 are the chunk coordinates times 64.
        final GridPoint chunk = GridPoint.of(10, 10, z);
        final long x0 = chunk.getX() * 64;
        final long y0 = chunk.getY() * 64;
        final byte floor = game.getGameServices().getTileLibrary().getTileByName("floor").getCode();
        final byte wall = game.getGameServices().getTileLibrary().getTileByName("wall").getCode();

        // A floor room x 1..9, y 3..7, cut by a wall at x 5 with one gap at (5, 7).
        final byte[] data = new byte[64 * 64];
        Arrays.fill(data, wall);
        for (int x = 1; x <= 9; x++) {
            for (int y = 3; y <= 7; y++) {
                // The data is row-major with 64 bytes per row, so local (x, y) is index x + y *
                // 64; the gap at (5, 7) is index 453.
                data[x + y * 64] = x == 5 && y != 7 ? wall : floor;
            }
        }
        game.getDatabaseState().getChunks().replace(chunk, new BlockChunk(chunk, data));

        // Start (3, 5) and end (7, 5) sit on either side of the wall, and (5, 5) is wall, so any
        // route must leave row 5 and pass the single opening at (5, 7).
        final Tile start = Tile.of(x0 + 3, y0 + 5);
        final Tile end = Tile.of(x0 + 7, y0 + 5);
        final PossiblePlan plan = game.getPurchaseState().findRouteForTile(game, null, start, end, z);
        plan.advance(1000);
        assertTrue(plan.hasPath());
        final List<Tile> path = plan.getPath();
        assertEquals(end, path.get(path.size() - 1));
        assertTrue(path.contains(Tile.of(x0 + 5, y0 + 7)));

        // With the gap closed there is no way through.
        game.getBiomeDatabase().getChunkCache().getChunk(chunk).set(wall, 5, 7);
        final PossiblePlan blocked = game.getPurchaseState().findRouteForTile(game, null, start, end, z);
        blocked.advance(1000);
        // A finished plan with no path separates "no way through" from a search that simply had
        // not finished within its advance.
        assertTrue(blocked.isComplete());
        assertFalse(blocked.hasPath());
    }

    /** From the main menu into play on the empty first slot, through world generation. */
    private AndroidGameState play() {
        toMainMenu();
        tapPlay();
        assertTrue(host.frameUntil(GameState.GAME_PLAY, 5000));
        return host.getGameState();
    }

    private static GridPoint chunkOf(Tile tile, long z) {
        return GridPoint.fromPosition(tile, z);
    }

    private static List<String> guids(List<DecoratorDefinition> decorators) {
        final List<String> guids = new ArrayList<>();
        // A null list, meaning no decorations on the tile, gives an empty result, so the contains
        // checks return false instead of throwing.
        if (decorators != null) {
            for (DecoratorDefinition decorator : decorators) {
                guids.add(decorator.getGuid());
            }
        }
        return guids;
    }

    private static SettingsProto.DecoratorGroup.Builder decorator(String guid) {
        // Every test decorator shares this group name; its guid and Decoration_Name are both the
        // given guid, and it is marked walkable.
        return SettingsProto.DecoratorGroup.newBuilder()
                .setName("clip_spawn_marker")
                .setFirstField(SettingsProto.Entry2.newBuilder()
                        .addItem(item("guid", guid))
                        .addItem(item("Decoration_Name", guid))
                        .addItem(item("is_walkable_through", "true")));
    }

    private static SettingsProto.Item3 item(String key, String value) {
        return SettingsProto.Item3.newBuilder().setKey(key).setValue(value).build();
    }

    private static SettingsProto.ParamEntry param(String key, String value) {
        return SettingsProto.ParamEntry.newBuilder().setKey(key).setValue(value).build();
    }
}

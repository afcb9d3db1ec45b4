/*
 * Starts the game activity under Robolectric, loads the game's bundle with extra tile effects,
 * draws frames until slot one is in play, then fires single effects through the effect state and
 * checks the player, the bag, items on tiles, NPCs and decorators. Every call goes through run,
 * which passes the player's getCreatedAt value; every NPC, item and grid lookup here passes that
 * same value. inChunk keeps target tiles inside the chunk generated at start. The arrow tests draw
 * further frames after the shot and only then check the rat's life.
 */
package com.brararix.android;

import static com.brararix.android.InGame.bundleWith;
import static com.brararix.android.InGame.effect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.GameSettings;
import app.decorator.DecoratorDefinition;
import app.engine.GameState;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemInstance;
import app.metrics.entry.CharacterStat;
import app.state.GamePlayMode;
import app.storage.paths.ResourceLoader;
import app.storage.paths.SaveSlot;
import app.util.math.CoordinateUtil;
import com.brararix.android.platform.AndroidGameState;
import com.brararix.android.render.GameRenderer;
import entity.CharacterBase;
import game.item.equip.EquipSlot;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The effects the bundle's items, NPCs and
 * decorators run, each through EventController.runTileEffect in a started game, as the game runs
 * them. The bundle is the game's own; the effects it does not hold yet are added to it as tile_effect
 * entries, loaded by GameServices.loadConfig as at start.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsInGameTest {

    /**
     * The surface view's renderer: frames are drawn through it and the game state is read from it.
     */
    private GameRenderer renderer;
    private AndroidGameState session;
    /**
     * Read once play has started; every test acts on this character and measures it.
     */
    private CharacterBase player;

    @Before
    public void startGame() throws IOException {
        // setup() runs the activity's lifecycle to the visible state before the renderer is taken
        // from its surface view.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        renderer = ((GameActivity.GameSurfaceView) activity.getSurfaceView()).getRenderer();
        session = renderer.getGameState();
        // GL10 and EGLConfig stay null, and the 800 by 480 surface gives the renderer a size
        // before the first frame is drawn.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);

        // Each entry takes a name, an id, then key and value pairs; entries that share an id, such
        // as t_add_potion and t_add_bomb, differ only in their parameters. Some entries name
        // others: t_could_add names t_add_potion and t_cone_marker names t_add_marker.
        final ResourceLoader loader = bundleWith(
                effect("t_teleport", "0ec6c9b1-eb51-4008-ba18-3750369926fe", "x_relative", "1", "y_relative", "0"),
                effect("t_search", "a3909f98-22d9-484f-8b8e-ebd72772e8d5", "character_effect", "ce_search"),
                effect("t_add_potion", "501498a3-afef-446c-8225-090445a877a6", "item_to_add", "item_potion"),
                effect("t_could_add", "2c3d9c2e-4cd4-461a-bb62-0c49f0d7055e", "item_required", "item_potion",
                        "effect_could_add", "t_add_potion"),
                effect("t_cost_potion", "2040f217-82ef-4dac-9b0f-41d01cbd884e", "item_required", "item_potion",
                        "item_cost_amount", "1"),
                effect("t_burn", "4515d87a-36b3-40be-9aa3-409f82621673"),
                effect("t_add_bomb", "501498a3-afef-446c-8225-090445a877a6", "item_to_add", "item_bomb"),
                effect("t_clear_all", "193b3a41-d39c-4bce-97db-ee5628cbfe14", "is_remove_equipped_gear", "true"),
                effect("t_destroy_selected", "36829351-e6e7-462e-89bd-03241c1f4ae3"),
                effect("t_aim_throw", "c6a0ca57-a27a-4521-9fc2-8ea53cba95a5"),
                effect("t_spawn_rat", "a27b477c-0dd5-48c7-9adc-929b96bf27e3", "spawn_this_npc", "npc_rat",
                        "is_ignore_decorator_checks", "true"),
                effect("t_add_marker", "1d92527c-6f39-4cff-a931-f6a4286a83ea", "decorator_name", "deco_player_spawn",
                        "is_add_decorator", "true"),
                effect("t_remove_marker", "1d92527c-6f39-4cff-a931-f6a4286a83ea", "decorator_name", "deco_player_spawn",
                        "is_add_decorator", "false"),
                effect("t_floor", "0ad5135d-952a-4ae9-87f5-d61bb4b2e785", "tile_to_set", "floor"),
                effect("t_remove_rat", "983e8054-ecb5-4b80-8ef6-fb97db778b7f", "npc_to_remove", "npc_rat"),
                effect("t_remove_villager", "983e8054-ecb5-4b80-8ef6-fb97db778b7f", "npc_to_remove", "npc_villager"),
                effect("t_cone_marker", "813bcd40-1bd4-46d5-b5cb-084ce322723f", "target_effect_guid", "t_add_marker",
                        "pattern_length", "1", "is_source_to_dest", "false"),
                effect("t_loot_up_to_one", "86e2d11e-22b2-4597-b197-7395698a606f", "loot_list", "loot_power",
                        "how_many_items_minimum", "0", "how_many_items_maximum", "1"));
        // The config is loaded after the activity is set up, so these entries join what the game
        // loaded at start; the settings come from the same loader.
        session.getGameServices().loadConfig(loader, GameSettings.load(loader.getSettings()));

        // Slot one loads the way the engine loads it, and frames run until play starts.
        session.loadGame(SaveSlot.SAVE_ONE);
        // Switching to SAVE_SLOT_LOADING starts the load, and the frames below carry it forward.
        session.getModeState().changeMode(session, GameState.SAVE_SLOT_LOADING);
        // Frames stop as soon as play starts, with 5000 as a cap; the assertion after it catches a
        // load that never finishes.
        for (int i = 0; i < 5000 && session.getModeState().getMode() != GameState.GAME_PLAY; i++) {
            renderer.onDrawFrame(null);
        }
        assertEquals(GameState.GAME_PLAY, session.getModeState().getMode());
        // Read only after GAME_PLAY is reached.
        player = session.getItemState().getPlayerEntity();
    }

    /**
     * Runs the named effect from source to target; most tests pass one tile twice, while the cone
     * and arrow tests pass a different target.
     */
    private void run(String guid, Tile source, Tile target) {
        session.getEffectState().runTileEffect(session, guid, source, target, player.getCreatedAt());
    }

    /**
     * The tile dx, dy from the player, turned toward the middle of the player's chunk: at start
     * only that chunk is generated, and the spawn tile may lie on its edge.
     */
    private Tile inChunk(int dx, int dy) {
        // Example: local x 40 with dx 2 gives an offset of -2, while local x 10 gives +2, so a
        // step of a few tiles moves toward the chunk's middle rather than past its nearest edge.
        final Tile local = CoordinateUtil.toLocalCoords(player.getLocation());
        final Tile tile = player.getLocation().offset(local.getX() < 32 ? dx : -dx, local.getY() < 32 ? dy : -dy);
        // local is released once its coordinates are read; the returned tile comes from offset and
        // is not released here.
        local.release();
        return tile;
    }

    private long life() {
        // Read fresh on each call, so values taken before and after an effect can be compared.
        return player.getStats().getTarget(CharacterStat.LIFE).getValue();
    }

    @Test
    public void damageAndHealing() {
        // The effects take an NPC on the tile before the player, so one that a generated world
        // may have left on the player's tile is taken off it first.
        final Tile at = player.getLocation();
        if (session.getNpcState().getNpcAt(at, player.getCreatedAt()) != null) {
            session.getNpcState().getOrLoadEntry(GridPoint.fromPosition(at, player.getCreatedAt()))
                    .removeNpc(CoordinateUtil.toLocalCoords(at));
        }
        // Taken only after any NPC is off the tile, so the bomb's damage lands on the player.
        final long before = life();
        run("fx_bomb_damage", at, at);
        final long hurt = life();
        // The bundle's bomb deals 2 to 4.
        assertTrue(hurt <= before - 2 && hurt >= before - 4);

        run("fx_heal", at, at);
        // Healing only has to raise life above the hurt value, not back to before.
        assertTrue(life() > hurt);
    }

    @Test
    public void teleportMovesThePlayer() {
        // Copied, so from keeps the start coordinates whatever the move does to the player's
        // location. Example: from at x 10, y 5 must end at x 11, y 5, from x_relative 1 and
        // y_relative 0.
        final Tile from = player.getLocation().copy();
        run("t_teleport", from, from);
        assertEquals(from.getX() + 1, player.getLocation().getX());
        assertEquals(from.getY(), player.getLocation().getY());
    }

    @Test
    public void characterEffectIsAdded() {
        // t_search adds ce_search, and the count must rise by exactly one.
        final int before = player.getEffects().size();
        run("t_search", player.getLocation(), player.getLocation());
        assertEquals(before + 1, player.getEffects().size());
    }

    @Test
    public void itemCreateCouldAddAndCost() {
        final Item potion = session.getAchievementState().getItemDefinitions().getItem("item_potion");
        final int before = player.getAnimator().getStacks().countOf(potion);

        // t_could_add requires item_potion and names t_add_potion; the bag must gain exactly one
        // potion.
        run("t_could_add", player.getLocation(), player.getLocation());
        assertEquals(before + 1, player.getAnimator().getStacks().countOf(potion));

        // item_cost_amount 1 takes one potion, bringing the count back to before.
        run("t_cost_potion", player.getLocation(), player.getLocation());
        assertEquals(before, player.getAnimator().getStacks().countOf(potion));
    }

    @Test
    public void itemCostNotPaidLeavesTheBag() {
        final Item potion = session.getAchievementState().getItemDefinitions().getItem("item_potion");
        // Each pass takes one potion, so 3 potions take three runs and the loop ends with none
        // left.
        while (player.getAnimator().getStacks().countOf(potion) > 0) {
            run("t_cost_potion", player.getLocation(), player.getLocation());
        }
        // The stack count is compared, since the potion count is already 0: a cost that cannot be
        // paid must leave the bag's stacks as they were.
        final int stacks = player.getAnimator().getStacks().getStackCount();
        run("t_cost_potion", player.getLocation(), player.getLocation());
        assertEquals(stacks, player.getAnimator().getStacks().getStackCount());
    }

    @Test
    public void selectedItemIsAimedForAThrow() {
        // The bomb is added first so selectItem has one to select; the assertion checks the
        // selection took hold.
        run("t_add_bomb", player.getLocation(), player.getLocation());
        final Item bomb = session.getAchievementState().getItemDefinitions().getItem("item_bomb");
        assertTrue(session.getChatState().getInventoryGrid().selectItem(bomb));
        // Kept to compare with the item the effect state aims with.
        final ItemInstance selected = session.getChatState().getInventoryGrid().getSelectedItem();

        run("t_aim_throw", player.getLocation(), player.getLocation());
        // Aiming starts with the bomb and its THROW script, as the item menu's throw button does.
        assertEquals(GamePlayMode.AIM, session.getEffectState().getMode());
        assertEquals(selected, session.getEffectState().getSelectedItem());
        assertEquals("ev_bomb_burst", session.getEffectState().getPendingEvent().getName());
    }

    @Test
    public void theSelectedItemIsDestroyedAndTheQuickSlotRefilled() {
        // Two potions, so one is left to refill the consumable slot after the selected one is
        // destroyed.
        run("t_add_potion", player.getLocation(), player.getLocation());
        run("t_add_potion", player.getLocation(), player.getLocation());
        final Item potion = session.getAchievementState().getItemDefinitions().getItem("item_potion");
        final int before = player.getAnimator().getStacks().countOf(potion);
        assertTrue(session.getChatState().getInventoryGrid().selectItem(potion));
        final ItemInstance selected = session.getChatState().getInventoryGrid().getSelectedItem();
        // The selected potion also sits in the consumable quick slot, so destroying it empties
        // that slot.
        player.getAnimator().getEquipment().equip(EquipSlot.CONSUMABLE, selected);

        run("t_destroy_selected", player.getLocation(), player.getLocation());
        assertEquals(before - 1, player.getAnimator().getStacks().countOf(potion));
        final ItemInstance quick = player.getAnimator().getEquipment().get(EquipSlot.CONSUMABLE);
        assertNotNull(quick);
        // The slot must hold a different instance, not the destroyed one.
        assertNotEquals(selected, quick);
    }

    @Test
    public void clearingAllEmptiesTheBagAndTheEquippedGear() {
        run("t_add_potion", player.getLocation(), player.getLocation());
        // Found by id after the add, so the equipped potion is the one in the bag.
        final ItemInstance potion = player.getAnimator().getStacks().findById("item_potion");
        player.getAnimator().getEquipment().equip(EquipSlot.CONSUMABLE, potion);

        run("t_clear_all", player.getLocation(), player.getLocation());
        // With is_remove_equipped_gear true, both the bag and the equipped slot end empty.
        assertEquals(0, player.getAnimator().getStacks().getStackCount());
        assertNull(player.getAnimator().getEquipment().get(EquipSlot.CONSUMABLE));
    }

    @Test
    public void itemsOnTheTileBurn() {
        final Tile tile = player.getLocation().offset(1, 0);
        final Item bomb = session.getAchievementState().getItemDefinitions().getItem("item_bomb");
        final ItemInstance item = session.getAchievementState().getItemDefinitions().createItemFromEntity(session, bomb, player.getCreatedAt());
        // Created and dropped on the tile next to the player; the assertion after it makes sure
        // the burn has something to remove.
        session.getAchievementState().addItem(session, item, tile, player.getCreatedAt());
        assertFalse(session.getAchievementState().getItems(tile, player.getCreatedAt()).isEmpty());

        run("t_burn", tile, tile);
        assertTrue(session.getAchievementState().getItems(tile, player.getCreatedAt()).isEmpty());
    }

    @Test
    public void npcSpawnsNextToThePlayer() {
        // inChunk keeps the spawn tile inside the generated chunk.
        final Tile tile = inChunk(1, 1);
        run("t_spawn_rat", tile, tile);
        assertNotNull(session.getNpcState().getNpcAt(tile, player.getCreatedAt()));
    }

    @Test
    public void decoratorIsAddedAndRemoved() {
        final Tile tile = player.getLocation().offset(-1, 0);
        // Chunk and local coordinates are worked out from the tile the same way the lookups below
        // need them.
        final GridPoint chunk = GridPoint.fromPosition(tile, player.getCreatedAt());
        final Tile local = CoordinateUtil.toLocalCoords(tile);

        run("t_add_marker", tile, tile);
        List<DecoratorDefinition> here = session.getDecoratorState().getStore(chunk).decoratorsAt(local);
        assertNotNull(here);
        // The count is recorded rather than assumed to be 1, since the tile may already carry
        // decorators.
        final int added = here.size();
        // Adding also registers the chunk in the decorator state's chunk list.
        assertTrue(session.getDecoratorState().getChunkList().contains(chunk));

        run("t_remove_marker", tile, tile);
        here = session.getDecoratorState().getStore(chunk).decoratorsAt(local);
        // An emptied tile may return null, counted as 0; example: 1 decorator added gives 0 after
        // removal.
        assertEquals(added - 1, here == null ? 0 : here.size());
    }

    @Test
    public void lootDropsOnTheTile() {
        // The tile one step off in y from the player.
        final Tile tile = player.getLocation().offset(0, 1);
        run("fx_rat_loot", tile, tile);
        // Start and end tile are the same, so the loot lands at once.
        assertFalse(session.getAchievementState().getItems(tile, player.getCreatedAt()).isEmpty());
    }

    @Test
    public void lootDropRollsUpToItsMaximum() {
        final Tile tile = player.getLocation().offset(0, 1);
        // Up to 20 runs, stopping at the first drop, since with a minimum of 0 one roll may drop
        // nothing.
        for (int i = 0; i < 20 && session.getAchievementState().getItems(tile, player.getCreatedAt()).isEmpty(); i++) {
            run("t_loot_up_to_one", tile, tile);
        }
        // A count of 0 to 1 drops the one item on some roll.
        assertFalse(session.getAchievementState().getItems(tile, player.getCreatedAt()).isEmpty());
    }

    @Test
    public void coneAimedNearlyWestRunsWest() {
        final Tile source = inChunk(2, 0);
        final Tile west = source.offset(-1, 0);
        final GridPoint chunk = GridPoint.fromPosition(west, player.getCreatedAt());
        final Tile local = CoordinateUtil.toLocalCoords(west);
        // Counted beforehand, since the tile may already hold decorators; null counts as 0.
        final List<DecoratorDefinition> before = session.getDecoratorState().getStore(chunk).decoratorsAt(local);
        final int count = before == null ? 0 : before.size();

        // About 162 degrees: the west sector, so a cone of length 1 is the one tile west.
        run("t_cone_marker", source, source.offset(-3, 1));
        final List<DecoratorDefinition> after = session.getDecoratorState().getStore(chunk).decoratorsAt(local);
        assertEquals(count + 1, after == null ? 0 : after.size());
    }

    @Test
    public void arrowHitsTheRatInItsWay() {
        // inChunk(1, 0) and inChunk(2, 0) read the same player position and so flip the same way,
        // keeping the cleared tile between the player and the rat.
        final Tile ratTile = inChunk(2, 0);
        // The arrow's way is laid clear: floor, and none of the start room's NPCs on it.
        for (Tile tile : new Tile[] {inChunk(1, 0), ratTile}) {
            // The rat's own tile is cleared too, so the rat found after spawning is the spawned
            // one.
            run("t_floor", tile, tile);
            run("t_remove_rat", tile, tile);
            run("t_remove_villager", tile, tile);
        }
        run("t_spawn_rat", ratTile, ratTile);
        final CharacterBase rat = session.getNpcState().getNpcAt(ratTile, player.getCreatedAt());
        assertNotNull(rat);
        // Life is taken before the shot, to compare after the frames.
        final long ratLife = rat.getStats().getTarget(CharacterStat.LIFE).getValue();

        // The bow's shot: the arrow flies from the player and its impact event deals ranged damage.
        run("fx_arrow", player.getLocation(), ratTile);
        // The arrow travels over frames, so 50 are drawn before the check.
        for (int i = 0; i < 50; i++) {
            renderer.onDrawFrame(null);
        }
        assertTrue(rat.getStats().getTarget(CharacterStat.LIFE).getValue() < ratLife);
    }

    @Test
    public void arrowAimedShortFliesOnToTheRat() {
        // The rat is three tiles out, and all three tiles up to it are cleared and floored.
        final Tile ratTile = inChunk(3, 0);
        for (Tile tile : new Tile[] {inChunk(1, 0), inChunk(2, 0), ratTile}) {
            run("t_floor", tile, tile);
            run("t_remove_rat", tile, tile);
            run("t_remove_villager", tile, tile);
        }
        run("t_spawn_rat", ratTile, ratTile);
        final CharacterBase rat = session.getNpcState().getNpcAt(ratTile, player.getCreatedAt());
        final long ratLife = rat.getStats().getTarget(CharacterStat.LIFE).getValue();

        // Aimed at the empty tile before the rat, the arrow flies on over the bow's range.
        run("fx_arrow", player.getLocation(), inChunk(1, 0));
        for (int i = 0; i < 50; i++) {
            renderer.onDrawFrame(null);
        }
        assertTrue(rat.getStats().getTarget(CharacterStat.LIFE).getValue() < ratLife);
    }
}

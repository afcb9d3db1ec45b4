/*
 * Drives a started game through its play jobs the way input reaches it: either a HUD element's
 * click or a tile written into the shared props, followed by repeated UpdateCycle.update calls of
 * 50 ms each. Before each test, enterPlay starts a fresh session, takes the player, refreshes the
 * NPCs of the player's chunk and the active ones, and then empties the active list, so only rats
 * placed by spawnRat act. Most tests keep one order: awaitPlayerTurn, place rats or items on tiles
 * found by openSide and ahead, act, then tickUntil the turn counter passes the one recorded. NPC
 * instances can be replaced while ticking, so assertions read them back through live by unique id.
 */
package com.brararix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.character.action.CharacterActionLib;
import app.creature.ActionType;
import app.creature.AnimationKey;
import app.creature.CharacterRegistry;
import app.decorator.DecoratorDefinition;
import app.geometry.Direction;
import app.geometry.GridPoint;
import app.geometry.Rect;
import app.geometry.Tile;
import app.hud.action.SpecialAttackAction;
import app.hud.config.element.AbstractHudElement;
import app.item.ItemDatabase;
import app.item.ItemInstance;
import app.item.action.ThrowAction;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.notice.EphemeraCategory;
import app.notice.ephemera.Ephemera;
import app.npc.mode.MoveMode;
import app.path.plan.PossiblePlan;
import app.state.AttackType;
import app.state.GamePlayMode;
import app.state.MenuManager;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.stats.type.StatisticType;
import app.trigger.TriggerEvent;
import app.trigger.base.Trigger;
import app.trigger.decorator.ReplaceDecoratorTrigger;
import app.ui.bag.InventoryPanel;
import app.ui.hud.weapon.WeaponHudMenu;
import app.util.math.CoordinateUtil;

import com.brararix.android.platform.AndroidGameState;
import com.brararix.core.ai.AiFocus;

import decoration.property.DecorationProperty;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import npc.ScriptedNpc;
import world.npc.NpcChunkEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The play jobs of a started game: each goes through the HUD buttons or a world tap, and then
 * through UpdateCycle.update, the GAME_PLAY tick, as the program runs them. The NPCs the world
 * generated are taken out first, so only the test's own characters act; tiles are chosen around
 * wherever the player stands.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    /** Milliseconds handed to one GAME_PLAY tick. */
    private static final long TICK = 50L;
    /**
     * Bounds for the ThrowAction the throw test builds itself; the rectangle spans the origin,
     * which is the point click taps.
     */
    private static final Rect BUTTON = Rect.of(-0.1f, -0.1f, 0.1f, 0.1f);
    /**
     * The order in which openSide tries the player's four neighbours; the first side that passes
     * wins.
     */
    private static final Direction[] SIDES = {Direction.RIGHT_X, Direction.LEFT_X, Direction.ABOVE_Y, Direction.BELOW_Y};

    /**
     * Replaced by enterPlay before every test, so no test sees another's world.
     */
    private AndroidGameState session;
    private CharacterBase player;

    @Before
    public void enterPlay() {
        session = InGame.start().getSession();
        player = session.getItemState().getPlayerEntity();
        final GridPoint chunk = GridPoint.fromPosition(player.getLocation(), player.getCreatedAt());
        // The loop runs over a copy of the chunk's entries, so the chunk's list may change under
        // refreshNpc without breaking the iteration.
        for (NpcChunkEntry entry : new ArrayList<>(session.getNpcState().getEntryNpcs(chunk))) {
            session.getNpcState().refreshNpc(entry.getNpc());
        }
        for (ScriptedNpc npc : session.getNpcState().getActiveNpcs()) {
            session.getNpcState().refreshNpc(npc);
        }
        // Emptied last, after both refresh loops, so the only NPCs that take turns are the ones a
        // test adds through spawnRat.
        session.getNpcState().getActiveNpcs().clear();
    }

    /** Ticks GAME_PLAY until the condition holds; fails after a bounded number of ticks. */
    private void tickUntil(BooleanSupplier done) {
        // At most 2000 ticks of 50 ms, which is 100 seconds of game time, before giving up.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            session.getUpdateCycle().update(TICK);
        }
        // Checked once more after the loop, so a condition still false after the last tick fails
        // the test instead of passing silently.
        assertTrue("condition not reached", done.getAsBoolean());
    }

    private int turn() {
        return session.getEphemeralStore().getTurn();
    }

    /** Ticks until the player may act on the current turn, with no blocking event running. */
    private int awaitPlayerTurn() {
        // The player may act once its speed modifier is below the turn counter; for example, a
        // modifier of 4.0 on turn 5 lets it act, while the same modifier on turn 4 does not.
        tickUntil(() -> player.getSpeedModifier() < turn() && !session.getEffectState().hasBlockingEvents());
        return turn();
    }

    /** A tap on a world tile, as the touch routing hands it to the player's updater. */
    private void tap(Tile tile) {
        session.getSharedState().getProps().set(tile.copy());
    }

    /** A tap on a HUD button, once the menu delay since it was shown has passed. */
    private void click(AbstractHudElement button) {
        try {
            Thread.sleep(MenuManager.getMenuDelay());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Tapped at (0, 0), which lies inside BUTTON's bounds.
        button.click(session, 0f, 0f);
    }

    /** The player waits through the HUD's wait button, and the turn ends. */
    private void passTurn() {
        // The turn is read only once the player may act, so the later wait for a larger turn means
        // this very turn has ended.
        final int turn = awaitPlayerTurn();
        click(session.getChatState().getWaitButton());
        tickUntil(() -> turn() > turn);
    }

    /**
     * Returns the first game-play menu of the requested type and fails the test when the HUD shows
     * none.
     */
    private <T> T hud(Class<T> type) {
        for (Object menu : session.getChatState().getGamePlayMenus()) {
            if (type.isInstance(menu)) {
                return type.cast(menu);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the HUD");
    }

    private boolean walkable(Tile to) {
        // The route is planned from the player's tile on the player's own depth value, using only
        // cardinal steps.
        final PossiblePlan plan = session.getPurchaseState().findRouteCardinal(session, player, player.getLocation(), to,
                player.getCreatedAt());
        // The plan is advanced in slices of 400 for at most 100 slices; if it is still incomplete
        // after that, hasPath alone gives the answer.
        for (int i = 0; i < 100 && !plan.isComplete(); i++) {
            plan.advance(400);
        }
        return plan.hasPath();
    }

    /** The first side of the player on which the given number of tiles in a row are walkable. */
    private Direction openSide(int tiles) {
        for (Direction side : SIDES) {
            Tile at = player.getLocation();
            boolean open = true;
            // Stops at the first tile that has no route; for example, with tiles = 2, a walkable
            // first tile and a blocked second one move the search on to the next side.
            for (int i = 0; i < tiles && open; i++) {
                at = side.step(at);
                open = walkable(at);
            }
            if (open) {
                return side;
            }
        }
        throw new AssertionError("no open side next to the player");
    }

    /**
     * Pure stepping from the player's tile, with no check of walkability; callers pair it with
     * openSide for the same side and at most the same count.
     */
    private Tile ahead(Direction side, int tiles) {
        Tile at = player.getLocation();
        for (int i = 0; i < tiles; i++) {
            at = side.step(at);
        }
        return at;
    }

    /**
     * A rat put on the tile as the spawn effect puts one: into its chunk, active, on this turn; with
     * life enough to outlast the test's blows.
     */
    private ScriptedNpc spawnRat(Tile tile, Direction facing) {
        final CharacterRegistry characters = session.getNpcState().getCharacterRegistry();
        final ScriptedNpc rat = characters.createCharacter(session.getItemState(), session.getWorldRandom(),
                characters.getCharacter("npc_rat"), AnimationKey.fromStateAndDirection(ActionType.IDLE, facing), 0,
                tile.copy(), player.getCreatedAt(), false, false, false, null);
        rat.setSpeedModifier(turn());
        // Life is set to 100 out of 100, so any hit at all shows up as life below 100 in the
        // assertions.
        rat.getStats().putTarget(rat.getStats().getTarget(CharacterStat.LIFE).withMax(100).withValue(100));
        // Placed both in its chunk's entry at local coordinates and in the active list, since
        // enterPlay emptied that list.
        session.getNpcState().getOrLoadEntry(GridPoint.fromPosition(tile, player.getCreatedAt()))
                .setNpc(CoordinateUtil.toLocalCoords(tile), rat);
        session.getNpcState().getActiveNpcs().add(rat);
        return rat;
    }

    /** The NPC's live instance: the NPC cache loads new instances when it saves its chunks. */
    private ScriptedNpc live(ScriptedNpc npc) {
        for (ScriptedNpc active : session.getNpcState().getActiveNpcs()) {
            // Matched by unique id, because the object spawnRat returned may no longer be the one
            // in play.
            if (active.getUniqueId().equals(npc.getUniqueId())) {
                return active;
            }
        }
        throw new AssertionError(npc.getTypeName() + " is not active");
    }

    private long life(CharacterBase character) {
        return character.getStats().getTarget(CharacterStat.LIFE).getValue();
    }

    private List<String> itemsOn(Tile tile) {
        final List<String> ids = new ArrayList<>();
        final List<ItemInstance> items = session.getAchievementState().getItems(tile, player.getCreatedAt());
        // A null item list counts as an empty tile.
        for (int i = 0; items != null && i < items.size(); i++) {
            ids.add(items.get(i).getDefinition().getGuid());
        }
        return ids;
    }

    private ItemInstance make(String id) {
        final ItemDatabase items = session.getAchievementState().getItemDefinitions();
        return items.createItemFromEntity(session, items.getItem(id), player.getCreatedAt());
    }

    @Test
    public void moveWalksOntoTappedTile() {
        final int turn = awaitPlayerTurn();
        final Tile target = ahead(openSide(1), 1);

        // The target is one tile away on an open side, so one move ends on it within the turn.
        tap(target);
        tickUntil(() -> turn() > turn);

        assertEquals(target, player.getLocation());
        // No action is left running once the move is done.
        assertNull(player.getActiveAction());
    }

    @Test
    public void waitButtonSpendsOneTurnInPlace() {
        final Tile at = player.getLocation().copy();
        awaitPlayerTurn();
        final double speed = player.getSpeedModifier();

        passTurn();

        assertEquals(at, player.getLocation());
        // A wait adds exactly 1 to the speed modifier, for example 3.0 becomes 4.0; the delta of
        // 0.0 demands exact equality.
        assertEquals(speed + 1, player.getSpeedModifier(), 0.0);
        // The wait shows its animation over the player.
        final TextureSource ephemera = session.getGameServices().getAnimationLibrary().getPackAnimations().get(TextureGroup.EPHEMERA);
        boolean shown = false;
        for (Ephemera e : session.getEphemeraState().getLayer(EphemeraCategory.FOREGROUND_EFFECT)) {
            // Any foreground ephemera whose rendered frame is the pack's player_wait frame counts
            // as shown.
            shown |= e.render(session.getEphemeralStore(), ephemera) == ephemera.findByName("player_wait");
        }
        assertTrue(shown);
    }

    @Test
    public void meleeAttackHurtsAdjacentHostile() {
        final int turn = awaitPlayerTurn();
        final Direction side = openSide(1);
        // Facing away from the player, so the player's blow lands as a critical hit, not a roll.
        final ScriptedNpc rat = spawnRat(ahead(side, 1), side);
        final Tile at = player.getLocation().copy();

        tap(rat.getLocation());
        tickUntil(() -> turn() > turn);

        // Read through live, because the spawned instance can be replaced while the game ticks.
        assertTrue(life(live(rat)) < 100);
        assertEquals(at, player.getLocation());
    }

    @Test
    public void aKilledRatDropsWhatItCarriesAndTheKillIsCounted() {
        awaitPlayerTurn();
        final Direction side = openSide(1);
        final ScriptedNpc rat = spawnRat(ahead(side, 1), side);
        final ItemDatabase items = session.getAchievementState().getItemDefinitions();
        // As the room hands its item group to a hostile NPC it spawns.
        CharacterActionLib.distributeItemGroup(session.getItemState(), session.getWorldRandom(), items, rat,
                items.getAmmunition("ig_start"));
        // Life 1, so the first blow kills it.
        rat.getStats().putTarget(rat.getStats().getTarget(CharacterStat.LIFE).withValue(1));
        final Tile at = rat.getLocation().copy();

        tap(at);
        // Ticks until something lies on the rat's tile; the drop is what marks the kill.
        tickUntil(() -> !itemsOn(at).isEmpty());

        assertTrue(itemsOn(at).containsAll(items.getAmmunition("ig_start").getBagItemGuids()));
        // Exactly one NPC kill is counted.
        assertEquals(1, session.getPlayerState().get(StatisticType.NPC_KILLS));
    }

    @Test
    public void walkingOverAKillCollectsItsExperienceAndPower() {
        awaitPlayerTurn();
        final long level = player.getStats().getTarget(CharacterStat.LEVEL).getValue();
        final Direction side = openSide(1);
        final ScriptedNpc rat = spawnRat(ahead(side, 1), side);
        // Life set to 0 makes the rat die on its own; the ticks run until no NPC stands on the
        // tile, and then the player's turn is awaited again before moving.
        rat.getStats().putTarget(rat.getStats().getTarget(CharacterStat.LIFE).withValue(0));
        final Tile at = rat.getLocation().copy();
        tickUntil(() -> session.getNpcState().getNpcAt(at, player.getCreatedAt()) == null);
        awaitPlayerTurn();

        tap(at);
        // Walking onto the tile is the only way the test gathers what the dead rat left.
        tickUntil(() -> player.getLocation().equals(at));

        // A rat's experience takes a new player past the first level.
        assertEquals(level + 1, player.getStats().getTarget(CharacterStat.LEVEL).getValue());
        // The same walk leaves the special attack power at exactly 1.
        assertEquals(1, player.getStats().getTarget(CharacterStat.SPECIAL_ATTACK_POWER).getValue());
    }

    @Test
    public void rangedAttackAimsFromTheHudAndShootsTheTappedTile() {
        final int turn = awaitPlayerTurn();
        // A bow in the ranged slot is what the weapon HUD aims with.
        player.getAnimator().getEquipment().equip(EquipSlot.RANGED, make("item_bow"));
        // Two open tiles put the rat two steps away, not adjacent, so any damage to it has to come
        // from the shot.
        final Direction side = openSide(2);
        final ScriptedNpc rat = spawnRat(ahead(side, 2), side);

        click(hud(WeaponHudMenu.class));
        // The HUD click alone switches to aiming; the tap that follows picks the target.
        assertEquals(GamePlayMode.AIM, session.getEffectState().getMode());
        assertEquals(AttackType.RANGED_WEAPON_GOLD, session.getEffectState().getGameState());

        tap(rat.getLocation());
        tickUntil(() -> turn() > turn);

        // After the shot, the mode falls back to NORMAL.
        assertEquals(GamePlayMode.NORMAL, session.getEffectState().getMode());
        assertTrue(life(live(rat)) < 100);
    }

    @Test
    public void throwAimsWithThrowRangeAndBurstsOnTheTappedTile() {
        final int turn = awaitPlayerTurn();
        final ItemInstance bomb = make("item_bomb");
        assertTrue(player.getAnimator().getStacks().add(bomb));
        // Counted after the add, so the expected count below is one less than what was carried.
        final int bombs = player.getAnimator().getStacks().countOf(bomb.getDefinition());
        final InventoryPanel bag = session.getChatState().getInventoryGrid();
        // The bomb must be selected in the bag, because the throw button is built on that bag.
        assertTrue(bag.selectItem(bomb.getDefinition()));
        final Direction side = openSide(2);
        final ScriptedNpc rat = spawnRat(ahead(side, 2), side);
        final long playerLife = life(player);
        final ThrowAction throwButton = new ThrowAction(bag, BUTTON);
        // The button is enabled and made visible by hand before it is clicked.
        throwButton.setEnabled(true);
        throwButton.setVisible2(true);

        click(throwButton);
        assertEquals(AttackType.THROWN, session.getEffectState().getGameState());

        tap(rat.getLocation());
        tickUntil(() -> turn() > turn);

        assertEquals(GamePlayMode.NORMAL, session.getEffectState().getMode());
        assertTrue(life(live(rat)) < 100);
        // The player's life is expected to be unchanged after the bomb bursts two tiles away.
        assertEquals(playerLife, life(player));
        // Exactly one bomb is spent.
        assertEquals(bombs - 1, player.getAnimator().getStacks().countOf(bomb.getDefinition()));
    }

    @Test
    public void specialAttackSpendsOnePowerOnTheAimedTile() {
        final int turn = awaitPlayerTurn();
        final RangedValue power = player.getStats().getTarget(CharacterStat.SPECIAL_ATTACK_POWER);
        // Power starts at 3, so one special attack leaves 2.
        player.getStats().putTarget(power.withValue(3));
        final Direction side = openSide(1);
        final ScriptedNpc rat = spawnRat(ahead(side, 1), side);

        click(hud(SpecialAttackAction.class));
        assertEquals(AttackType.SPECIAL_ATTACK, session.getEffectState().getGameState());

        tap(rat.getLocation());
        tickUntil(() -> turn() > turn);

        assertEquals(2, player.getStats().getTarget(CharacterStat.SPECIAL_ATTACK_POWER).getValue());
        // The special attack flag is cleared once the attack is done.
        assertFalse(session.getEffectState().isSpecialAttack());
        assertTrue(life(live(rat)) < 100);
    }

    @Test
    public void searchAndSprintCostManaAndExpireAfterTheirTurns() {
        awaitPlayerTurn();
        final RangedValue mana = player.getStats().getTarget(CharacterStat.MANA);
        // Full mana of 100, so both abilities can be paid for.
        player.getStats().putTarget(mana.withMax(100).withValue(100));

        // Each press folds the ability buttons away again.
        session.getChatState().getActionButtons().setExpanded(true);
        click(session.getChatState().getActionButtons().getSearchButton());
        session.getChatState().getActionButtons().setExpanded(true);
        click(session.getChatState().getActionButtons().getSprintButton());

        assertTrue(session.getRewardState().isActive(MoveMode.SEARCH));
        assertTrue(session.getRewardState().isActive(MoveMode.SPRINT));
        // Each ability costs 6 mana: 100 - 6 - 6 = 88.
        assertEquals(100 - 6 - 6, player.getStats().getTarget(CharacterStat.MANA).getValue());
        // Both last the five turns after this one; the end of the fifth takes them off.
        for (int i = 0; i < 6; i++) {
            // Checked before each of six passes, so SEARCH must still be active at the start of
            // every one of those turns.
            assertTrue(session.getRewardState().isActive(MoveMode.SEARCH));
            passTurn();
        }
        assertFalse(session.getRewardState().isActive(MoveMode.SEARCH));
        assertFalse(session.getRewardState().isActive(MoveMode.SPRINT));
    }

    @Test
    public void moveSearchesAroundAndFindsHiddenTrap() {
        awaitPlayerTurn();
        final Direction side = openSide(1);
        final Tile target = ahead(side, 1);
        final Tile trapTile = ahead(side, 2);
        // Collects each destination tile that the trigger's fire receives.
        final List<Tile> discovered = new ArrayList<>();
        final Map<String, String> props = new HashMap<>();
        // Marks the decorator as both hidden and a trap.
        props.put(DecorationProperty.IS_HIDDEN.getKey(), "true");
        props.put(DecorationProperty.IS_TRAP.getKey(), "true");
        final Map<String, String> params = new HashMap<>();
        // The trigger is bound to ON_DISCOVER, so it fires when the hidden decorator is found.
        params.put("enterOrExit", TriggerEvent.ON_DISCOVER.getValue());
        // fire is overridden to record the tile, so the test sees the discovery without anything
        // in the world being replaced.
        final Trigger<?> found = new ReplaceDecoratorTrigger() {
            @Override
            public void fire(app.game.session.GameSession2<?> game, Tile from, Tile to, long depth) {
                discovered.add(to.copy());
            }
        };
        found.load(params);
        final List<Trigger<?>> triggers = new ArrayList<>();
        triggers.add(found);
        final DecoratorDefinition trap = new DecoratorDefinition(props, null, Collections.emptyList(),
                Collections.emptyList(), triggers, Collections.emptyList());
        // The trap sits two tiles out, one past the tile the player walks to, so it is found only
        // by searching the tiles around the new position.
        session.getDecoratorState().getStore(GridPoint.fromPosition(trapTile, player.getCreatedAt()))
                .addDecorator(CoordinateUtil.toLocalCoords(trapTile), trap);

        tap(target);
        tickUntil(() -> player.getLocation().equals(target));

        assertTrue(discovered.contains(trapTile));
    }

    @Test
    public void hostileNpcWandersThenChasesAndAttacks() {
        awaitPlayerTurn();
        // Life of 1000 lets the player survive many rat blows while the loop below waits for the
        // first one.
        player.getStats().putTarget(player.getStats().getTarget(CharacterStat.LIFE).withMax(1000).withValue(1000));
        final Direction side = openSide(2);
        // The rat starts two tiles away, so it must move before it can strike.
        final ScriptedNpc rat = spawnRat(ahead(side, 2), side);

        // It sees the player but knows no tile of theirs yet: it wanders, and learns the tile.
        passTurn();
        assertEquals(AiFocus.WANDER, live(rat).getAiFocus());
        assertNotNull(live(rat).getKnownPlayerTile());

        // At most 30 waits, stopping as soon as the player has lost any life.
        for (int i = 0; i < 30 && life(player) == 1000; i++) {
            passTurn();
        }
        assertEquals(AiFocus.MELEE_ATTACK, live(rat).getAiFocus());
        assertTrue(life(player) < 1000);
    }

    @Test
    public void xpPastTheThresholdRaisesTheLevel() {
        final long level = player.getStats().getTarget(CharacterStat.LEVEL).getValue();
        final long pending = player.getStats().getTarget(CharacterStat.PENDING_LEVEL_UP).getValue();
        // The XP required to reach the next level.
        final long needed = session.getUpdateCycle().getPlayerUpdater().getXpForLevel(level + 1);

        // One point more than required; for example, with 100 needed, 101 awarded leaves 1 XP
        // after the level rises.
        session.getUpdateCycle().getPlayerUpdater().awardXp(needed + 1, 1);

        assertEquals(level + 1, player.getStats().getTarget(CharacterStat.LEVEL).getValue());
        // One more level-up is left pending.
        assertEquals(pending + 1, player.getStats().getTarget(CharacterStat.PENDING_LEVEL_UP).getValue());
        assertEquals(1, player.getStats().getTarget(CharacterStat.XP).getValue());
    }

    @Test
    public void deathPlaysOutThenShowsGameOver() {
        // Life 0 with no damage source; a single tick has to notice it.
        player.getStats().putTarget(player.getStats().getTarget(CharacterStat.LIFE).withValue(0));

        session.getUpdateCycle().update(TICK);

        assertTrue(player.isInitialized());
        assertEquals(ActionType.DYING, player.getBehavior().getState());
        // The death animation plays first, so the game-over menu is still hidden after that first
        // tick.
        assertFalse(session.getChatState().getGameOverMenu().isVisible());
        tickUntil(() -> session.getChatState().getGameOverMenu().isVisible());
        // getDeathEndTime reads -1 once the menu is visible.
        assertEquals(-1, player.getDeathEndTime());
        // Exactly one player death is counted.
        assertEquals(1, session.getPlayerState().get(StatisticType.PLAYER_DEATHS));
    }
}

/*
 * Drives a started game through its item paths: picking loot off the ground, drinking potions,
 * equipping and dropping through the popup's action objects, paying to discover a potion through
 * shown menu buttons, and wearing a bought cosmetic across a save. @Before starts a fresh game for
 * each test and waits for the player's turn. The helpers all work on the same session. make builds
 * items from the session's item database, and select copies a tap on a bag cell. shown and click
 * find live menu widgets and press them once the menu delay has passed.
 */
package app.item.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.avatar.ItemSlot;
import app.avatar.SlotItem;
import app.geometry.Direction;
import app.geometry.Rect;
import app.geometry.Tile;
import app.hud.config.Entity;
import app.item.ItemDatabase;
import app.item.ItemInstance;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.state.AvatarAppearance;
import app.state.ItemState;
import app.state.MenuManager;
import app.ui.bag.InventoryPanel;

import com.brararix.android.InGame;
import com.brararix.android.platform.AndroidGameState;

import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.stack.StackContainer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The item jobs of a started game, through the item popup's actions and the player's updater. */
@RunWith(RobolectricTestRunner.class)
public class ItemActionsInGameTest {
    /**
     * Screen area handed to the action and button constructors. The tests call onActivate and drop
     * directly, so no tap is tested against it.
     */
    private static final Rect BUTTON = Rect.of(-0.1f, -0.1f, 0.1f, 0.1f);

    private InGame game;
    private AndroidGameState session;
    private CharacterBase player;

    @Before
    public void startGame() {
        game = InGame.start();
        session = game.getSession();
        player = session.getItemState().getPlayerEntity();
        game.untilPlayersTurn();
    }

    private ItemInstance make(String id) {
        final ItemDatabase items = session.getAchievementState().getItemDefinitions();
        // Items are made with the player's created-at value, the same value the tests use as the
        // depth for ground items.
        return items.createItemFromEntity(session, items.getItem(id), player.getCreatedAt());
    }

    private StackContainer bag() {
        return player.getAnimator().getStacks();
    }

    /** Selects the bag's stack of the item in the bag panel, as a tap on its cell does. */
    private InventoryPanel select(ItemInstance item) {
        final InventoryPanel panel = session.getChatState().getInventoryGrid();
        assertTrue(panel.selectItem(item.getDefinition()));
        // Writes back the index that selectItem chose, as the tap this helper copies would.
        panel.setSelectedIndex(panel.getSelectedIndex());
        return panel;
    }

    /** The first shown widget of the class, or with the text, as a tap on it finds it. */
    private Entity shown(Class<?> type, String text) {
        for (Entity e : session.getChatState().getActiveMenus()) {
            // With a null type, a widget matches only by exact name text; otherwise it matches by
            // class. Removed widgets are skipped, and the first match in menu order wins.
            if (!e.isRemoved() && (type == null ? text.equals(e.getName()) : type.isInstance(e))) {
                return e;
            }
        }
        // When nothing matches, the test fails with the text or class name it was looking for.
        throw new AssertionError("not shown: " + (type == null ? text : type.getSimpleName()));
    }

    /** A tap on a widget, once the menu delay since it was shown has passed. */
    private void click(Entity widget) throws InterruptedException {
        // The sleep is real wall-clock time, so each click adds the menu delay to the test's run
        // time.
        Thread.sleep(MenuManager.getMenuDelay());
        widget.click(session, 0f, 0f);
    }

    @Test
    public void pickUpAnItemAndLoot() {
        final ItemState ground = session.getAchievementState();
        final Tile here = player.getLocation();
        final long z = player.getCreatedAt();
        // The test expects exactly one item from this roll of the "loot_basic" table.
        final List<ItemInstance> loot = ground.getLootTables().rollLoot(session, "loot_basic", 1);
        assertEquals(1, loot.size());
        final ItemInstance item = loot.get(0);
        ground.addItem(session, item, here, z);

        // Pick-up goes through the player's updater, as in play. The next line finds the item in
        // the bag by its definition's id.
        assertTrue(session.getUpdateCycle().getPlayerUpdater().pickUpItem(session, item));
        assertSame(item, bag().findById(item.getDefinition().getGuid()));
        final List<ItemInstance> left = ground.getItems(here, z);
        // The ground list may be null once the tile is empty, so either a null list or a list
        // without the item passes.
        assertTrue(left == null || !left.contains(item));
    }

    @Test
    public void useAPotionHealsAndUsesItUp() {
        final ItemInstance potion = make("item_potion");
        assertTrue(bag().add(potion));
        assertTrue(bag().add(make("item_potion")));
        // The count is read from the bag, not fixed at 2, so any potions the started player
        // already holds are included.
        final int potions = bag().countOf(potion.getDefinition());
        final RangedValue life = player.getStats().getTarget(CharacterStat.LIFE);
        // The heal check below uses life's earlier value minus 5 as the lowered level.
        player.getStats().putTarget(life.subtract(5));

        UseAction.useItem(session, potion);
        // Advances 20 frames so the use can resolve through the game's update before the checks.
        game.frames(20);

        assertTrue(player.getStats().getTarget(CharacterStat.LIFE).getValue() > life.getValue() - 5);
        assertEquals(potions - 1, bag().countOf(potion.getDefinition()));
        // Drinking the last one leaves no potion in the bag.
        for (int left = potions - 1; left > 0; left--) {
            // Each drink waits for the player's turn again. With 2 potions counted, left starts at
            // 1 and the loop drinks once.
            game.untilPlayersTurn();
            UseAction.useItem(session, bag().findById("item_potion"));
            game.frames(20);
        }
        assertNull(bag().findById("item_potion"));
    }

    @Test
    public void equipAndUnequipASword() {
        final ItemInstance sword = make("item_sword");
        final EquipSlot hand = EquipSlot.RIGHT_HAND;
        // Empties the right hand first, so gear the player started with cannot affect the
        // assertions.
        player.getAnimator().getEquipment().unequip(hand);
        assertTrue(bag().add(sword));
        final InventoryPanel panel = select(sword);
        // Filters the panel to the right hand, the slot the assertions check.
        panel.setFilter(hand);

        // The constructor flag is the only difference between this action and the unequip action
        // below, which passes false.
        final EquipAction equip = new EquipAction(panel, true, BUTTON);
        equip.setEquipped(true);
        equip.onActivate(session, 0f, 0f);
        assertSame(sword, player.getAnimator().getEquipment().get(hand));
        assertNull(bag().findById("item_sword"));

        final EquipAction unequip = new EquipAction(panel, false, BUTTON);
        unequip.setEquipped(true);
        unequip.onActivate(session, 0f, 0f);
        assertNull(player.getAnimator().getEquipment().get(hand));
        assertSame(sword, bag().findById("item_sword"));
    }

    @Test
    public void dropAnItemOnThePlayersTile() {
        final ItemInstance bomb = make("item_bomb");
        assertTrue(bag().add(bomb));
        final DropButton drop = new DropButton(select(bomb), BUTTON);
        drop.setEnabled(true);

        // Called directly with true. The bomb must then be out of the bag and on the ground at the
        // player's tile and depth.
        drop.drop(session, true);

        assertNull(bag().findById("item_bomb"));
        assertTrue(session.getAchievementState().getItems(player.getLocation(), player.getCreatedAt()).contains(bomb));
    }

    @Test
    public void discoverAnUnknownPotionWithManaWhenGoldFallsShort() throws InterruptedException {
        final ItemInstance potion = make("item_potion");
        assertTrue(bag().add(potion));
        // Opens the bag view of the item panel, so the discover button is among the shown widgets.
        select(potion).getItemPanel().showBag();
        // Mana before paying, compared afterwards to show that mana was spent.
        final long mana = player.getStats().getTarget(CharacterStat.MANA).getValue();

        click(shown(DiscoverButton.class, null));
        // A new player has no gold, so paying gold leaves the potion unknown.
        click(shown(null, "Spend Gold "));
        assertFalse(session.getQuestState().isKnownItem(potion));
        // The button names end with a space and must match exactly, because shown compares names
        // with equals.
        click(shown(null, "Spend Mana "));

        assertTrue(session.getQuestState().isKnownItem(potion));
        assertTrue(player.getStats().getTarget(CharacterStat.MANA).getValue() < mana);
    }

    @Test
    public void wearingTheSecondCosmeticChangesTheBody() {
        final AvatarAppearance appearance = session.getAssetCache();
        // The body's side image facing BELOW_Y before the change, kept to compare with the new
        // body's image.
        final String body = appearance.getActiveCustomization(ItemSlot.BODY).getSideImage(Direction.BELOW_Y);
        final SlotItem alt = appearance.getCustomizations().findSlotItem("cz_body_alt");
        assertNotNull(alt);
        // The alternate body starts unowned, so the ownership added below is the test's own.
        assertFalse(appearance.isOwnedCustomization(alt));

        // As ItemActionMenu.consumeItem does once the cosmetic is paid for.
        appearance.addOwnedCustomization(alt);
        appearance.setActiveCustomization(alt);

        assertSame(alt, appearance.getActiveCustomization(ItemSlot.BODY));
        assertNotEquals(body, appearance.getActiveCustomization(ItemSlot.BODY).getSideImage(Direction.BELOW_Y));
    }

    @Test
    public void aWornCosmeticIsStillOwnedAndWornAfterASaveAndLoad() {
        final AvatarAppearance appearance = session.getAssetCache();
        final SlotItem alt = appearance.getCustomizations().findSlotItem("cz_body_alt");
        appearance.addOwnedCustomization(alt);
        appearance.setActiveCustomization(alt);

        session.saveGame();
        // Re-initialises appearance from the session after the save, the load half of the round
        // trip. The owned and active body must survive it.
        appearance.onInit(session);

        assertTrue(appearance.isOwnedCustomization(alt));
        assertSame(alt, appearance.getActiveCustomization(ItemSlot.BODY));
    }
}

package app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.config.GameSettings;
import app.creature.AnimationKey;
import app.geometry.Tile;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.services.GameServicesImpl;
import app.util.log.Log2;

import com.brararix.android.InGame;
import com.brararix.android.logging.LogAdapter;

import entity.CharacterBase;
import game.item.discovery.KnownItems;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;
import game.item.stack.StackContainer;
import game.item.template.ItemTemplate;
import loot.LootEntry;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the player's bag, gear and known items (Inventory, KnownItems) on the bundle's
 * items, without a running game.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {

    private GameServicesImpl services;
    private CharacterBase player;

    @Before
    public void load() {
        Log2.setBackend(new LogAdapter());
        GameSettings settings = GameSettings.load(InGame.bundle().getSettings());
        services = InGame.services(settings);
        // As PlayerSave builds the player: the player's stats give the bag its slots.
        player = new CharacterBase("player", "player", "player", Tile.of(0, 0), 0L, AnimationKey.IDLE_RIGHT,
                services.getCharacterRegistry().copyStats("player"));
    }

    private ItemInstance make(String id) {
        Item definition = services.getItemDatabase().getItem(id);
        assertNotNull(id, definition);
        return new ItemInstance(services.getWorldRandom(), definition, 1L, 0L);
    }

    @Test
    public void consumablesStackAndGearTakesAStackEach() {
        StackContainer bag = player.getAnimator().getStacks();
        // Every entry of the rat's loot list names an item the bag takes.
        List<LootEntry> loot = services.getLootTables().getList("loot_basic").getResolved().getItems();
        assertEquals(3, loot.size());
        for (LootEntry entry : loot) {
            assertTrue(entry.getGuid(), bag.add(make(entry.getGuid())));
        }
        // A second potion joins the potion stack; a second sword takes a stack of its own.
        assertTrue(bag.add(make("item_potion")));
        assertTrue(bag.add(make("item_sword")));
        assertTrue(bag.add(make("item_sword")));
        assertEquals(5, bag.getStackCount());
        assertEquals(2, bag.countOf(services.getItemDatabase().getItem("item_potion")));
    }

    @Test
    public void wornGearCountsOnThePlayerOnlyWhileWorn() {
        ItemInstance armour = make("item_armor");
        EquippedGear gear = player.getAnimator().getEquipment();

        assertTrue(gear.equip(EquipSlot.CHEST, armour).isEmpty());
        assertSame(armour, gear.get(EquipSlot.CHEST));
        // While worn, the armour's stats count on the player.
        assertSame(armour.getModifiers(), player.getStatusEffects().getDoubleEntry(armour.getInstanceId()));

        assertEquals(Collections.singletonList(armour), gear.unequip(EquipSlot.CHEST));
        assertNull(gear.get(EquipSlot.CHEST));
        assertNull(player.getStatusEffects().getDoubleEntry(armour.getInstanceId()));
        // The wrong slot refuses the armour.
        assertTrue(gear.equip(EquipSlot.RIGHT_HAND, armour).isEmpty());
        assertNull(gear.get(EquipSlot.RIGHT_HAND));
    }

    @Test
    public void aBagAddsItsSlotsToThePlayersOwn() {
        GameDataRegistry slots = new GameDataRegistry();
        slots.putTarget(new RangedValue(CharacterStat.INVENTORY_SLOTS, 6, 0, 0, 100));
        Item bag = new ItemTemplate("bag", "Bag", ItemType.BAG, Rarity.COMMON, null, null, new GameDataRegistry(), slots,
                Collections.emptyMap(), Collections.emptyMap(), "", "", "", true, "", 1f, null, false, false,
                null, null, null, false, false, "", "");
        StackContainer stacks = player.getAnimator().getStacks();
        for (int i = 0; i < 8; i++) {
            assertTrue(stacks.add(make("item_sword")));
        }
        // The player's own slots plus the bag's 6 hold all 8 stacks.
        assertTrue(player.getAnimator().getEquipment().equip(EquipSlot.BAG, new ItemInstance(services.getWorldRandom(), bag, 1L, 0L)).isEmpty());
        assertEquals(8, stacks.getStackCount());
    }

    @Test
    public void potionsAreKnownByKindAndGearPieceByPiece() {
        KnownItems known = new KnownItems(false);
        ItemInstance potion = make("item_potion");
        assertFalse(known.isItemKnown(potion));

        assertTrue(known.discover(potion));
        assertFalse(known.discover(potion));
        // Potions are known by definition, so every potion of the kind is known now.
        assertTrue(known.isItemKnown(make("item_potion")));
        // Gear is known piece by piece.
        ItemInstance sword = make("item_sword");
        known.discover(sword);
        assertFalse(known.isItemKnown(make("item_sword")));
    }
}

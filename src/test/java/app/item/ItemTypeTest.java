package app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import game.item.equip.EquipSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Item type names and codes read back to their type, and the type flags agree with the slots. */
@RunWith(RobolectricTestRunner.class)
public class ItemTypeTest {

    @Test
    public void namesAndCodesReadBack() {
        for (ItemType type : ItemType.values()) {
            assertEquals(type, ItemType.fromName(type.getName()));
            assertEquals(type, ItemType.fromName(type.getName().toUpperCase()));
            assertEquals(type, ItemType.fromCode(type.getCode()));
        }
    }

    @Test
    public void unknownNameOrCodeGivesNull() {
        assertNull(ItemType.fromName("Wand"));
        assertNull(ItemType.fromName(null));
        assertNull(ItemType.fromCode(0));
    }

    @Test
    public void equippableTypesAreThoseASlotTakes() {
        for (ItemType type : ItemType.values()) {
            boolean inSlot = false;
            boolean inGearSlot = false;
            for (EquipSlot slot : EquipSlot.getAllSlots()) {
                if (slot.accepts(type)) {
                    inSlot = true;
                    inGearSlot |= slot != EquipSlot.CONSUMABLE;
                }
            }
            assertEquals(type.name(), inSlot, type.isEquippable());
            assertEquals(type.name(), inGearSlot, type.isGear());
        }
        assertFalse(ItemType.LOOT.isEquippable());
    }
}

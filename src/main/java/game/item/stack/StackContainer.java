/*
 * Contract for an inventory made of item stacks, with a capacity counted in stacks. StackList
 * implements it, and EquippedGear calls resize on it when a bag changes.
 */
package game.item.stack;

import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemType;

import java.util.List;

public interface StackContainer {

    ItemInstance findByType(ItemType type);

    ItemInstance removeByName(String name);

    int getCapacity();

    void clear();

    int getFreeCount();

    int getStackCount();

    List<ItemInstance> removeStack(int index);

    ItemInstance findById(String id);

    ItemInstance removeById(String id);

    boolean canAdd(Item def);

    List<ItemInstance> removeAll();

    boolean add(ItemInstance item);

    ItemStack getStack(int index);

    int countOf(Item def);

    List<ItemStack> resize(int newCapacity);

    ItemInstance findByName(String name);
}

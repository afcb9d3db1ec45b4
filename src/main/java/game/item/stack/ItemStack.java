/*
 * Holds item instances of one definition in insertion order, paired with a set of their instance
 * ids so containsId avoids scanning the list. Capacity comes from the definition's group stack
 * limit, so setDefinition must be called before push can succeed; StackList does this when it
 * creates a stack. Items leave from the front through pop, by id through removeById, or all at
 * once through drain.
 */
package game.item.stack;

import app.item.Item;
import app.item.ItemInstance;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A collection of ItemInstance that all have the same definition.
 *
 * */
public class ItemStack {
    private final List<ItemInstance> items;
    private Item definition;
    /**
     * Mirrors the instance ids in items; every add and removal updates both.
     */
    private final Set<String> itemIds;

    public ItemStack() {
        this.items = new ArrayList<>();
        this.definition = null;
        this.itemIds = new HashSet<>();
    }

    public boolean push(ItemInstance item) {
        if(isFull()) {
            return false;
        }
        items.add(item);
        itemIds.add(item.getInstanceId());
        return true;
    }

    public boolean containsId(String id) {
        return itemIds.contains(id);
    }

    public Item getDefinition() {
        return definition;
    }

    public int getMaxSize() {
        // With no definition the limit is 0, so isFull is true and push refuses every item.
        return definition == null ? 0 : definition.getGroup().getStackLimit();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean isFull() {
        return getMaxSize() <= items.size();
    }

    public ItemInstance peek() {
        if(items.isEmpty()) {
            return null;
        } else {
            return items.get(0);
        }
    }

    public ItemInstance get(int index) {
        if(items.isEmpty()) {
            return null;
        } else {
            return items.get(index);
        }
    }

    /**
     * Removes from the front, so items leave in the order they were pushed.
     */
    public ItemInstance pop() {
        if(items.isEmpty()) {
            return null;
        } else {
            ItemInstance item = items.remove(0);
            itemIds.remove(item.getInstanceId());
            return item;
        }
    }

    public List<ItemInstance> drain() {
        List<ItemInstance> list  = new ArrayList<>();
        list.addAll(items);
        items.clear();
        itemIds.clear();
        return list;
    }

    /**
     * Linear scan that skips null entries with a log and returns null when no item has the id.
     */
    public ItemInstance removeById(String id) {
        int index = -1;
        ItemInstance item = null;
        for(int i = 0, n = items.size(); i < n; i++) {
            item = items.get(i);
            if(item == null) {
                Log2.errorWith("*** would have crashed from null item in stack", this);
                continue;
            }
            if(item.getInstanceId().equals(id)) {
                index = i;
                break;
            }
        }
        if(index == -1) {
            return null;
        } else {
            if(index >= items.size()) {
                Log2.errorWith("*** would have crashed from remove - out of bounds.", this);
                return null;
            } else {
                items.remove(index);
                itemIds.remove(id);
                return item;
            }
        }
    }

    public void setDefinition(Item definition) {
        // An existing definition is logged as an error but is still replaced.
        if(this.definition != null) {
            Log2.errorWith("Changing definition on a non-null definition!", this);
        }
        this.definition = definition;
    }

    public int size() {
        return items.size();
    }
}

/*
 * Stores item stacks in a list whose capacity caps the number of stacks, not the number of items.
 * add fills the first non-full stack with an equal definition before it opens a new stack, and
 * canAdd answers the same question without changing anything. Removals drop a stack once it
 * empties, and resize shrinks the list from its end, returning the cut stacks for the caller to
 * redistribute. Lookups scan stacks in order and return a stack's first item.
 */
package game.item.stack;

import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemType;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StackList implements StackContainer {
    private final List<ItemStack> stacks;
    /**
     * Upper bound on the number of stacks; only resize changes it after construction.
     */
    private int capacity;

    public StackList(int capacity) {
        this.stacks = new ArrayList<>();
        this.capacity = capacity;
    }

    /**
     * Search for the ItemType, return the first item of that stack if found.
     * Otherwise, return null
     */
    public ItemInstance findByType(ItemType type) {
        ItemStack rack;
        for(int i = 0, n = stacks.size(); i < n; ++i) {
            rack = stacks.get(i);
            Item def = rack.getDefinition();
            if(def != null) {
                if(def.getGroup() == type) {
                    return rack.peek();
                }
            }
        }
        return null;
    }

    /**
     * Search for name of item in stacks and remove one item from the first matching stack.
     * The stack is dropped once it is empty.
     * @param name name of ItemInstance to search for
     * @return the removed ItemInstance if found, null otherwise
     */
    public ItemInstance removeByName(String name) {
        ItemStack rack;
        // Set only when the pop empties the stack, which is then removed after the loop ends.
        int index = -1;
        ItemInstance item = null;
        for(int i = 0, n = stacks.size(); i < n; ++i) {
            rack = stacks.get(i);
            Item def = rack.getDefinition();
            if(def == null) {
                continue;
            }
            if (def.getName().equals(name)) {
                item = rack.pop();
                if(rack.isEmpty()) {
                    index = i;
                }
                break;
            }
        }
        if(index != -1) {
            stacks.remove(index);
        }
        return item;
    }

    public int getCapacity() {
        return capacity;
    }

    public void clear() {
        stacks.clear();
    }

    public int getFreeCount() {
        // Free stack positions, not free item room; a non-full stack adds nothing here.
        return capacity - stacks.size();
    }

    public int getStackCount() {
        return stacks.size();
    }

    /**
     * Removes the whole stack at the index and returns its items. An index past the end logs a
     * warning and returns an immutable empty list.
     */
    public List<ItemInstance> removeStack(int id) {
        if(id >= stacks.size()) {
            Log2.warnWith("Attempt to retrieve stack outside of bounds [" + id + " / " + capacity + "]", this);
            return Collections.emptyList();
        } else {
            ItemStack rack = stacks.remove(id);
            return rack.drain();
        }
    }

    public ItemInstance findById(String id) {
        ItemStack rack;
        for(int i = 0, n = stacks.size(); i < n; ++i) {
            rack = stacks.get(i);
            Item def = rack.getDefinition();
            if(def != null) {
                // Compares the id with each stack definition's guid and returns that stack's first
                // item.
                if(def.getGuid().equals(id)) {
                    return rack.peek();
                }
            }
        }
        return null;
    }

    /**
     * Removes the item with the given instance id from the first stack holding it.
     * The stack is dropped once it is empty.
     */
    public ItemInstance removeById(String id) {
        ItemInstance item = null;
        ItemStack rack;
        int index = -1;
        for(int i = 0, n = stacks.size(); i < n; ++i) {
            rack = stacks.get(i);
            // containsId checks the stack's id set, so only the stack that holds the id is scanned
            // item by item.
            if (rack.containsId(id)) {
                item = rack.removeById(id);
                if (rack.isEmpty()) {
                    index = i;
                }
                break;
            }
        }
        if(index != -1) {
            stacks.remove(index);
        }
        return item;
    }

    @Override
    public boolean canAdd(Item def) {
        if(def == null) {
            Log2.errorWith("Attempt to add item with null definition!", this);
            return false;
        }
        // A free stack position answers true for any non-null definition; otherwise the item needs
        // a non-full stack with an equal definition.
        if(getFreeCount() > 0) {
            return true;
        } else {
            ItemStack rack;
            for(int i = 0, n = stacks.size(); i < n; i++) {
                rack = stacks.get(i);
                // A null stack or definition ends in a NullPointerException rather than a false
                // answer.
                if(rack == null) {
                    Log2.errorWith("Null stack in stackList - throwing NPE", this);
                    throw new NullPointerException("Have null stack in stack list");
                }
                if(rack.getDefinition() == null) {
                    Log2.errorWith("Null definition in item stack - throwing NPE", this);
                    throw new NullPointerException("Have null stack definition in stack list");
                }
                if(rack.getDefinition().equals(def)) {
                    if(rack.isFull()) {
                        continue;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public List<ItemInstance> removeAll() {
        List<ItemInstance> list = new ArrayList<>();
        for(int i = 0, n = stacks.size(); i < n; ++i) {
            list.addAll(stacks.get(i).drain());
        }
        clear();
        return list;
    }

    @Override
    public boolean add(ItemInstance item) {
        ItemStack rack;
        String err = null;
        Item def = item.getDefinition();
        if(def == null) {
            err = "Attempt to add item with null definition!";
        } else {
            // Existing stacks are tried in order, so an item goes into the first non-full stack
            // with an equal definition, and full ones are passed over.
            for(int i = 0, n = stacks.size(); i < n; i++) {
                rack = stacks.get(i);
                if(rack == null) {
                    Log2.errorWith("Null stack in stackList - throwing NPE", this);
                    throw new NullPointerException("Have null stack in stack list");
                }
                if(rack.getDefinition() == null) {
                    Log2.errorWith("Null definition in item stack - throwing NPE", this);
                    throw new NullPointerException("Have null stack definition in stack list");
                }
                if(rack.getDefinition().equals(def)) {
                    if(rack.push(item)) {
                        Log2.info("Added " + item.getDefinition().getName() + " to existing stack");
                        return true;
                    } else {
                        //Was full, continue
                    }
                }
            }
            // A new stack gets its definition before the push, because a stack without one reports
            // a size limit of 0 and refuses every item.
            if(getFreeCount() > 0) {
                rack = new ItemStack();
                rack.setDefinition(def);
                if(rack.push(item)) {
                    stacks.add(rack);
                    return true;
                } else {
                    // Reached when the definition's group has a stack limit of 0 or below.
                    err = "New stack doesn't have room for a single item! Can't add it. Def: " + def;
                }
            } else {
                // No free position and no room in a matching stack: returns false without logging.
                return false;
            }
        }
        Log2.errorWith(err, this);
        return false;
    }

    @Override
    public ItemStack getStack(int id) {
        if(id >= stacks.size()) {
            Log2.warnWith("Attempt to retrieve stack outside of bounds [" + id + " / " + capacity + "]", this);
            return null;
        }
        return stacks.get(id);
    }

    @Override
    public int countOf(Item item) {
        // Adds up the sizes of every stack whose definition guid equals the item's, so an item
        // spread over several stacks is counted in full.
        String guid = item.getGuid();
        ItemStack rack;
        int count = 0;
        Item def;
        for(int i = 0, n = stacks.size(); i < n; ++i) {
            rack = stacks.get(i);
            def = rack.getDefinition();
            if( def != null && def.getGuid().equals(guid)) {
                count += rack.size();
            }
        }
        return count;
    }

    public List<ItemStack> resize(int newCapacity) {
        List<ItemStack> removed = null;
        // Stacks are cut only when the new capacity is below both the old capacity and the current
        // stack count. For example, 8 stacks and a new capacity of 6 remove the stacks at indexes
        // 7 and 6, listed in that order. Growing just stores the new capacity.
        if(newCapacity < this.capacity) {
            if(stacks.size() > newCapacity) {
                removed = new ArrayList<>();
                int needed = stacks.size() - newCapacity;
                for(int i = 0; i < needed; i++) {
                    removed.add(stacks.remove(stacks.size() - 1));
                }
            }
        }
        this.capacity = newCapacity;
        return removed == null ? Collections.emptyList() : removed;
    }

    /**
     * Returns the first item of the first stack whose definition name matches exactly, or null.
     */
    public ItemInstance findByName(String name) {
        ItemStack rack;
        for(int i = 0, n = stacks.size(); i < n; ++i) {
            rack = stacks.get(i);
            Item def = rack.getDefinition();
            if(def != null && def.getName().equals(name)) {
                return rack.peek();
            }
        }
        return null;
    }
}

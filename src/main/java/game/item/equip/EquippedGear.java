/*
 * Tracks which item sits in each equipment slot of one character and keeps the owner's state in
 * step with it. Besides clearAll, only equip and unequip change the map; equip empties the target
 * slot through unequip first. Both register or drop the item's stat modifiers in the owner's
 * status effects under the item's instance id. A two-handed melee weapon is stored under both
 * LEFT_HAND and RIGHT_HAND as the same instance, which replaceAll, applyModifiers and unequip each
 * account for. Changing the bag resizes the owner's stack container and hands back the items that
 * no longer fit.
 */
package game.item.equip;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.ItemInstance;
import app.item.ItemType;
import app.item.TriggerType;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.util.log.Log2;
import entity.CharacterBase;
import game.item.stack.ItemStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EquippedGear {
    private final CharacterBase owner;
    /**
     * An empty slot has no key, so get returns null for it.
     */
    private final Map<EquipSlot, ItemInstance> slots;

    public EquippedGear(CharacterBase owner) {
        this.owner = owner;
        this.slots = new HashMap<>();
    }

    /**
     * Removes all references to items in the equipped gear, without any other handling
     * of the individual items
     */
    public void clearAll() {
        slots.clear();
    }

    public ItemInstance get(EquipSlot slot) {
        return slots.get(slot);
    }

    public void replaceAll(EquippedGear otherEquip) {
        // Iterates over a copy of the keys because unequip removes entries from the map during the
        // loop. Items found here are logged and discarded, not returned.
        for(EquipSlot slot : new ArrayList<>(slots.keySet())) {
            List<ItemInstance> unequipped = unequip(slot);
            if(unequipped != null && !unequipped.isEmpty()) {
                Log2.errorWith("EquippedGear.replaceAll() called on " + (owner == null ? "null owner" : owner.getTypeName()) +
                        " inventory that contains " + unequipped.size() + " items. Dropping existing items to be gc'd", this);
            }
        }
        List<ItemInstance> unequipped;
        for(Map.Entry<EquipSlot, ItemInstance> entry : otherEquip.slots.entrySet()) {
            // A two-handed weapon appears under both hands in otherEquip. Skipping the LEFT_HAND
            // entry leaves it to the RIGHT_HAND entry, whose equip call fills both slots;
            // equipping the same instance again would first unequip it and report it as removed.
            if(entry.getKey() == EquipSlot.LEFT_HAND) {
                if(entry.getValue().getDefinition().getGroup() == ItemType.MELEE_TWO_HAND) {
                    continue;
                }
            }
            unequipped = equip(entry.getKey(), entry.getValue());
            if(unequipped != null && !unequipped.isEmpty()) {
                Log2.errorWith("Unequpped " + unequipped.size() + " gear(s) in EquippedGear on replaceWithAll() actual equip attempt", this);
            }
        }

    }

    /**
     * Schedules the trigger scripts of every equipped item with the session's effect state,
     * passing the tiles and time through unchanged. Slots are visited in a fixed order: BAG, HEAD,
     * CHEST, FEET, RANGED, LEFT_HAND, RIGHT_HAND. For each item the definition's script is
     * scheduled before the instance's own script, and a null script is skipped.
     */
    public void applyModifiers(GameSession2<?> session, TriggerType trigger, Tile u, Tile tile, long time) {
        ItemInstance item;
        String script;
        item = slots.get(EquipSlot.BAG);
        if(item != null) {
            script = item.getDefinition().getTriggerScript(trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
            script = item.getTriggerScript(session, trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
        }
        item = slots.get(EquipSlot.HEAD);
        if(item != null) {
            script = item.getDefinition().getTriggerScript(trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
            script = item.getTriggerScript(session, trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
        }
        item = slots.get(EquipSlot.CHEST);
        if(item != null) {
            script = item.getDefinition().getTriggerScript(trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
            script = item.getTriggerScript(session, trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
        }
        item = slots.get(EquipSlot.FEET);
        if(item != null) {
            script = item.getDefinition().getTriggerScript(trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
            script = item.getTriggerScript(session, trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
        }
        item = slots.get(EquipSlot.RANGED);
        if(item != null) {
            script = item.getDefinition().getTriggerScript(trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
            script = item.getTriggerScript(session, trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
        }
        item = slots.get(EquipSlot.LEFT_HAND);
        if(item != null) {
            script = item.getDefinition().getTriggerScript(trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
            script = item.getTriggerScript(session, trigger);
            if (script != null) {
                session.getEffectState().scheduleEvent(session, script, u, tile, time);
            }
        }
        // Here item still holds the LEFT_HAND entry. When it is a two-handed weapon the same
        // instance also fills RIGHT_HAND, so the right hand is skipped to keep its scripts from
        // being scheduled twice.
        if(item == null || item.getDefinition().getGroup() != ItemType.MELEE_TWO_HAND) {
            item = slots.get(EquipSlot.RIGHT_HAND);
            if (item != null) {
                script = item.getDefinition().getTriggerScript(trigger);
                if (script != null) {
                    session.getEffectState().scheduleEvent(session, script, u, tile, time);
                }
                script = item.getTriggerScript(session, trigger);
                if (script != null) {
                    session.getEffectState().scheduleEvent(session, script, u, tile, time);
                }
            }
        }
    }

    /**
     * Returns removed items, if any
     */
    public List<ItemInstance> equip(EquipSlot slot, ItemInstance item) {
        // A null item turns the call into a plain unequip of the slot.
        if(item == null) {
            return unequip(slot);
        }
        ItemType type = item.getDefinition().getGroup();
        // A rejected item leaves the slots unchanged and yields an empty list rather than null,
        // the same result as equipping into an empty slot.
        if(!type.isEquippable()){
            Log2.warnWith("Attempt to equip an unequipable type: " + type, this);
            return new ArrayList<>();
        }
        if(!slot.accepts(type)) {
            Log2.warnWith("Attempt to equip wrong item in wrong slot: " + type + " in " + slot, this);
            return new ArrayList<>();
        }
        List<ItemInstance> list = unequip(slot);
        // For a two-handed weapon the opposite hand is emptied too and receives the same instance.
        // For example, equipping a greatsword into LEFT_HAND while LEFT_HAND holds a shield and
        // RIGHT_HAND a dagger returns [shield, dagger] and maps both hands to the greatsword.
        if( ItemType.MELEE_TWO_HAND == type) {
            EquipSlot left = EquipSlot.LEFT_HAND;
            if(slot == left) {
                left = EquipSlot.RIGHT_HAND;
            }
            list.addAll(unequip(left));
            slots.put(left, item);
        }
        slots.put(slot, item);
        // Items in the CONSUMABLE slot add no modifiers and trigger no bag resize; without an
        // owner only the map changes.
        if(EquipSlot.CONSUMABLE != slot) {
            if(owner != null) {
                MetricAggregator modifiers = item.getModifiers();
                if(modifiers != null) {
                    // Keyed by instance id, which is what unequip uses to remove the entry again.
                    owner.getStatusEffects().putDoubleEntry(item.getInstanceId(), modifiers);
                }
                if(ItemType.BAG == type) {
                    // The owner's total INVENTORY_SLOTS, bag included, becomes the stack capacity. Items from
                    // stacks beyond it are added to the returned list, for example 8 stacks with a
                    // 6-slot total return the items of the last two.
                    int slotCount = (int) owner.getStatCalculator().sumCountFor(CharacterStat.INVENTORY_SLOTS);
                    List<ItemStack> removedStacks = owner.getAnimator().getStacks().resize(slotCount);
                    if(!removedStacks.isEmpty()) {
                        for(int i = 0; i < removedStacks.size(); i++) {
                            ItemStack rack = removedStacks.get(i);
                            while(!rack.isEmpty()) {
                                list.add(rack.pop());
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Empties one slot and returns what it held, or an empty list, never null. Removing either
     * half of a two-handed weapon also clears the other hand, and the instance is listed once.
     * NONE falls to the default branch, which logs an error and leaves the map unchanged.
     */
    public List<ItemInstance> unequip(EquipSlot slot) {
        ItemInstance removed;
        List<ItemInstance> list = new ArrayList<>();
        switch (slot) {
            case BAG:
            case CHEST:
            case FEET:
            case HEAD:
            case CONSUMABLE:
            case RANGED:
                removed = slots.remove(slot);
                if(removed != null) {
                    list.add(removed);
                }
                break;
            case LEFT_HAND:
            case RIGHT_HAND:
                removed = slots.remove(slot);
                if(removed != null) {
                    list.add(removed);
                    if(removed.getDefinition().getGroup() == ItemType.MELEE_TWO_HAND) {
                        slots.remove(slot == EquipSlot.LEFT_HAND ? EquipSlot.RIGHT_HAND : EquipSlot.LEFT_HAND);
                    }
                }
                break;
            default:
                Log2.errorWith("Attempt to unequip an unequipable slot: " + slot, this);
        }
        // Each removed item loses both its double and its long status entries under its instance
        // id.
        if(owner != null) {
            for(int i = 0; i < list.size(); i++) {
                ItemInstance item = list.get(i);
                owner.getStatusEffects().removeDoubleEntry(item.getInstanceId());
                owner.getStatusEffects().removeLongEntry(item.getInstanceId());
            }
            // After a bag leaves, the capacity is recomputed from the owner's INVENTORY_SLOTS
            // total and stacks beyond it are cut. Their items join the returned list after the
            // unequipped bag.
            if(EquipSlot.BAG == slot) {
                int slotCount = (int) owner.getStatCalculator().sumCountFor(CharacterStat.INVENTORY_SLOTS);
                List<ItemStack> removedStacks = owner.getAnimator().getStacks().resize(slotCount);
                for(int i = 0; i < removedStacks.size(); i++) {
                    ItemStack rack = removedStacks.get(i);
                    while(!rack.isEmpty()) {
                        list.add(rack.pop());
                    }
                }
            }
        }
        return list;
    }
}

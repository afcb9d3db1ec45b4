/*
 * Pairs one character's equipped gear with a stack list of the given capacity; both are created
 * together and exposed only through getters, never replaced.
 */
package game.item.equip;

import entity.CharacterBase;
import game.item.stack.StackContainer;
import game.item.stack.StackList;

public class Inventory {
    private final EquippedGear equipment;
    private final StackContainer stacks;

    public Inventory(CharacterBase owner, int capacity) {
        this.equipment = new EquippedGear(owner);
        this.stacks = new StackList(capacity);
    }

    public EquippedGear getEquipment() {
        return equipment;
    }

    public StackContainer getStacks() {
        return stacks;
    }
}

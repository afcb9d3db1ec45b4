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

    /**
     * Returns the stack container. The equipped gear comes from getStacks.
     */
    public StackContainer getEquipment() {
        return stacks;
    }

    public EquippedGear getStacks() {
        return equipment;
    }
}

/*
 * Maps each action kind to a fixed integer key and a lowercase label, with lookups in both
 * directions. fromLabel reads a label map built once in the static block, and fromId scans the
 * cached value list in declaration order. Both return null when nothing matches.
 */
package app.creature;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ActionType
{
    ATTACK(0, "attack"),
    IDLE(1, "idle"),
    MOVE(2, "move"),
    EAT(3, "eat"),
    USE(4, "use"),
    PUKE(5, "puke"),
    SLEEP(6, "sleep"),
    DYING(7, "dying"),
    ATTACK_CASTING(8, "attack_casting"),
    ATTACK_HEAVY(9, "attack_heavy"),
    ATTACK_FLURRY(10, "attack_flurry"),
    ATTACK_WAND(11, "attack_wand"),
    ATTACK_BOW(12, "attack_bow"),
    ATTACK_BASH(13, "attack_bash"),
    ;
    
    /**
     * Cached once because values() builds a new array on every call; fromId walks this list.
     */
    private static final List<ActionType> VALUES = Collections.unmodifiableList(Arrays.asList(ActionType.values()));
    private static final int SIZE = VALUES.size();
    
    // Caches values by label for faster look-ups
    private static final Map<String, ActionType> LABEL_INDEX;
    static
    {
        final Map<String, ActionType> indexByLabel = new HashMap<>();
        // All labels here are distinct. If two constants shared a label, the later one would
        // replace the earlier one in the map.
        for(ActionType item : ActionType.values())
        {
            
            indexByLabel.put(item.getLabel(), item);
        }
        LABEL_INDEX = Collections.unmodifiableMap(indexByLabel);
    }
    
    private final int key;
    private final String label;
    
    ActionType(final int key, final String label)
    {
        this.key = key;
        this.label = label;
    }
    
    /**
     * Compares the stored key, not the ordinal, in a linear scan; fromId(13) returns ATTACK_BASH
     * and fromId(14) returns null.
     */
    public static ActionType fromId(final int id)
    {
        for(int i = 0; i < SIZE; i++)
        {
            ActionType ret = VALUES.get(i);
            if(ret.key == id)
            {
                return ret;
            }
        }
        return null;
    }
    
    public static ActionType fromLabel(final String label)
    {
        return LABEL_INDEX.get(label);
    }
    
    public String getLabel()
    {
        return label;
    }
}

/*
 * Enumerates every pairing of a creature action with one of four facing directions, and resolves
 * such a pairing from either a string key or an (action, direction) pair. Each constant stores its
 * action, its direction and a key built from the action's label plus a direction word. A static
 * initializer runs once when the enum class loads and indexes all constants into two read-only
 * lookup tables, which the static factories read. CharacterDefinition uses fromStateAndDirection
 * to fall back to the idle pose for a direction when a creature lacks the requested animation.
 */
package app.creature;

import app.geometry.Direction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * These are the keys to get a {@link AnimationSet} from the {@link CharacterDefinition#getAnimation AnimationKey}.
 * <p>
 * The {@link #getKey() key} value identifies an animation key by name.
 */
public enum AnimationKey {
    // ---- ActionType.IDLE
    IDLE_LEFT(ActionType.IDLE, "left", Direction.LEFT_X) {
    },
    /**
     * The empty bodies make each constant an anonymous subclass, so getClass() differs from
     * AnimationKey.class, while getDeclaringClass() gives the enum type.
     */
    IDLE_RIGHT(ActionType.IDLE, "right", Direction.RIGHT_X) {
    },
    IDLE_UP(ActionType.IDLE, "up", Direction.ABOVE_Y) {
    },
    IDLE_DOWN(ActionType.IDLE, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.MOVE
    MOVE_LEFT(ActionType.MOVE, "left", Direction.LEFT_X) {
    },
    MOVE_RIGHT(ActionType.MOVE, "right", Direction.RIGHT_X) {
    },
    MOVE_UP(ActionType.MOVE, "up", Direction.ABOVE_Y) {
    },
    MOVE_DOWN(ActionType.MOVE, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.EAT
    EAT_LEFT(ActionType.EAT, "left", Direction.LEFT_X) {
    },
    EAT_RIGHT(ActionType.EAT, "right", Direction.RIGHT_X) {
    },
    EAT_UP(ActionType.EAT, "up", Direction.ABOVE_Y) {
    },
    EAT_DOWN(ActionType.EAT, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.ATTACK
    ATTACK_LEFT(ActionType.ATTACK, "left", Direction.LEFT_X) {
    },
    ATTACK_RIGHT(ActionType.ATTACK, "right", Direction.RIGHT_X) {
    },
    ATTACK_UP(ActionType.ATTACK, "up", Direction.ABOVE_Y) {
    },
    ATTACK_DOWN(ActionType.ATTACK, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.PUKE
    PUKE_LEFT(ActionType.PUKE, "left", Direction.LEFT_X) {
    },
    PUKE_RIGHT(ActionType.PUKE, "right", Direction.RIGHT_X) {
    },
    PUKE_UP(ActionType.PUKE, "up", Direction.ABOVE_Y) {
    },
    PUKE_DOWN(ActionType.PUKE, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.SLEEP
    SLEEP_LEFT(ActionType.SLEEP, "left", Direction.LEFT_X) {
    },
    SLEEP_RIGHT(ActionType.SLEEP, "right", Direction.RIGHT_X) {
    },
    SLEEP_UP(ActionType.SLEEP, "up", Direction.ABOVE_Y) {
    },
    SLEEP_DOWN(ActionType.SLEEP, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.USE
    USE_LEFT(ActionType.USE, "left", Direction.LEFT_X) {
    },
    USE_RIGHT(ActionType.USE, "right", Direction.RIGHT_X) {
    },
    USE_UP(ActionType.USE, "up", Direction.ABOVE_Y) {
    },
    USE_DOWN(ActionType.USE, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.DYING
    DYING_LEFT(ActionType.DYING, "left", Direction.LEFT_X) {
    },
    DYING_RIGHT(ActionType.DYING, "right", Direction.RIGHT_X) {
    },
    DYING_UP(ActionType.DYING, "up", Direction.ABOVE_Y) {
    },
    DYING_DOWN(ActionType.DYING, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.ATTACK_BASH
    ATTACK_BASH_LEFT(ActionType.ATTACK_BASH, "left", Direction.LEFT_X) {
    },
    ATTACK_BASH_RIGHT(ActionType.ATTACK_BASH, "right", Direction.RIGHT_X) {
    },
    ATTACK_BASH_UP(ActionType.ATTACK_BASH, "up", Direction.ABOVE_Y) {
    },
    ATTACK_BASH_DOWN(ActionType.ATTACK_BASH, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.ATTACK_BOW
    ATTACK_BOW_LEFT(ActionType.ATTACK_BOW, "left", Direction.LEFT_X) {
    },
    ATTACK_BOW_RIGHT(ActionType.ATTACK_BOW, "right", Direction.RIGHT_X) {
    },
    ATTACK_BOW_UP(ActionType.ATTACK_BOW, "up", Direction.ABOVE_Y) {
    },
    ATTACK_BOW_DOWN(ActionType.ATTACK_BOW, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.ATTACK_CASTING
    ATTACK_CASTING_LEFT(ActionType.ATTACK_CASTING, "left", Direction.LEFT_X) {
    },
    ATTACK_CASTING_RIGHT(ActionType.ATTACK_CASTING, "right", Direction.RIGHT_X) {
    },
    ATTACK_CASTING_UP(ActionType.ATTACK_CASTING, "up", Direction.ABOVE_Y) {
    },
    ATTACK_CASTING_DOWN(ActionType.ATTACK_CASTING, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.ATTACK_FLURRY
    ATTACK_FLURRY_LEFT(ActionType.ATTACK_FLURRY, "left", Direction.LEFT_X) {
    },
    ATTACK_FLURRY_RIGHT(ActionType.ATTACK_FLURRY, "right", Direction.RIGHT_X) {
    },
    ATTACK_FLURRY_UP(ActionType.ATTACK_FLURRY, "up", Direction.ABOVE_Y) {
    },
    ATTACK_FLURRY_DOWN(ActionType.ATTACK_FLURRY, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.ATTACK_HEAVY
    ATTACK_HEAVY_LEFT(ActionType.ATTACK_HEAVY, "left", Direction.LEFT_X) {
    },
    ATTACK_HEAVY_RIGHT(ActionType.ATTACK_HEAVY, "right", Direction.RIGHT_X) {
    },
    ATTACK_HEAVY_UP(ActionType.ATTACK_HEAVY, "up", Direction.ABOVE_Y) {
    },
    ATTACK_HEAVY_DOWN(ActionType.ATTACK_HEAVY, "down", Direction.BELOW_Y) {
    },

    // ---- ActionType.ATTACK_WAND
    ATTACK_WAND_LEFT(ActionType.ATTACK_WAND, "left", Direction.LEFT_X) {
    },
    ATTACK_WAND_RIGHT(ActionType.ATTACK_WAND, "right", Direction.RIGHT_X) {
    },
    ATTACK_WAND_UP(ActionType.ATTACK_WAND, "up", Direction.ABOVE_Y) {
    },
    ATTACK_WAND_DOWN(ActionType.ATTACK_WAND, "down", Direction.BELOW_Y) {
    };

    /**
     * A two-level index, action first and then direction; each action type that appears among the
     * constants maps to its four direction entries.
     */
    private static final Map<ActionType, Map<Direction, AnimationKey>> BY_STATE_AND_DIRECTION;
    /**
     * Maps getKey() strings to constants and is filled in the same pass.
     */
    private static final Map<String, AnimationKey> BY_KEY;

    static {
        // Both tables are built in mutable maps first and wrapped only after every constant has
        // been added.
        final Map<ActionType, Map<Direction, AnimationKey>> states = new HashMap<>();
        final Map<String, AnimationKey> keys = new HashMap<>();

        // Iterates in declaration order; if two constants ever produced the same key, or the same
        // action and direction, the later one would overwrite the earlier in these maps.
        for (final AnimationKey direction : AnimationKey.values()) {
            Map<Direction, AnimationKey> directions = states.get(direction.getState());
            // Creates an action's inner map the first time one of its constants is seen; each
            // later constant of that action reuses it.
            if (directions == null) {
                directions = new HashMap<>();
                states.put(direction.getState(), directions);
            }
            directions.put(direction.getDirection(), direction);
            keys.put(direction.getKey(), direction);
        }
        BY_STATE_AND_DIRECTION = Collections.unmodifiableMap(states);
        BY_KEY = Collections.unmodifiableMap(keys);
    }

    /**
     * Gets the ActionType and direction by its key. See {@link #getKey()}.
     *
     * @param key The key.
     * @return The ActionType-Direction pair.
     */
    public static AnimationKey fromKey(final String key) {
        // Exact, case-sensitive match against getKey(). Returns null for an unknown key, and for
        // null too, since the wrapped HashMap allows a null lookup.
        return BY_KEY.get(key);
    }

    /**
     * Gets the animation key by the ActionType and direction.
     *
     * @param actionType The ActionType.
     * @param direction  The {@link Direction}.
     * @return The animation key.
     */
    public static AnimationKey fromStateAndDirection(final ActionType actionType, final Direction direction) {
        // Returns null for a direction absent from the action's map. Throws NullPointerException
        // if actionType has no constants here, because the outer lookup then yields null before
        // the inner get.
        return BY_STATE_AND_DIRECTION.get(actionType).get(direction);
    }

    private final Direction direction;
    private final String key;
    private final ActionType state;

    /**
     * directionKey is used only to build the key string; direction is the value the lookup tables
     * index by.
     */
    AnimationKey(final ActionType state, final String directionKey, final Direction direction) {
        // For example, an action whose getLabel() returns "walk", combined with "left", gives the
        // key "walk_left".
        this.key = state.getLabel() + "_" + directionKey;
        this.state = state;
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public String getKey() {
        return key;
    }

    /**
     * Named state, but holds the ActionType passed first to the constructor.
     */
    public ActionType getState() {
        return state;
    }
}

/*
 * Configuration keys for the single-room generator: a size range and a chance to place the room,
 * each with a stored key name and a default string read by SingleRoomGenerator.storeParams.
 */
package dungeon.rooms.single;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum SingleRoomOption implements ConfigKey {
    MIN_ROOM_SIZE(
        "min_room_size",
        "3",
        "Single Room",
        AttributeType.INTEGER
    ),
    MAX_ROOM_SIZE(
        "max_room_size",
        "6",
        "Single Room",
        AttributeType.INTEGER
    ),
    CHANCE_TO_GENERATE_ROOM(
        "chance_to_generate_room",
        "1",
        "Single Room",
        AttributeType.PERCENT_CLAMPED
    );

    private final String key;
    private final String defaultValue;

    /**
     * Only key and default are kept; the group label and AttributeType are ignored.
     */
    private SingleRoomOption(String key, String defaultValue, String group, AttributeType attrInteger) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }
}

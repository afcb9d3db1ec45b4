/*
 * Configuration keys for the packed-rooms generator, each pairing a stored key name with a default
 * string. PackedRoomsGenerator.storeParams parses each entry from its config map and falls back to
 * getDefault() when a value is missing or fails to parse.
 */
package dungeon.rooms.packed;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum PackedRoomsOption implements ConfigKey {
    /**
     * Sections wider or taller than this many tiles are split again; at or below it in both
     * directions they become candidate rooms.
     */
    SPLIT_IF_OVER(
        "split_if_larger_than",
        "8",
        AttributeType.INTEGER
    ),
    SPLIT_PERCENT_MIN(
        "split_percent_min",
        "0.4",
        AttributeType.PERCENT_CLAMPED
    ),
    SPLIT_PERCENT_MAX(
        "split_percent_max",
        "0.6",
        AttributeType.PERCENT_CLAMPED
    ),
    DROP_IF_UNDER(
        "drop_if_under",
        "2",
        AttributeType.INTEGER
    ),
    DROP_CHANCE(
        "drop_chance",
        "1.0",
        AttributeType.PERCENT_CLAMPED
    ),
    EXTRA_CONNECTION_MULTIPLIER(
        "extra_connection_multi",
        "0.1",
        AttributeType.PERCENT_CLAMPED
    ),
    MAX_SECTION_DROP(
        "drop_max",
        "10",
        AttributeType.INTEGER
    );

    private final String key;
    private final String defaultValue;

    /**
     * The AttributeType argument is discarded, so each constant keeps only its key and default.
     */
    private PackedRoomsOption(String key, String defaultValue, AttributeType ignored) {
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

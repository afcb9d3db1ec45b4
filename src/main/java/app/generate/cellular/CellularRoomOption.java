/*
 * Lists the configuration keys the cellular rooms generator reads, each pairing a lookup key with
 * a default string. The constructor keeps only the key and the default; the category label and
 * attribute type it receives are dropped, so getKey and getDefault are all the enum exposes.
 */
package app.generate.cellular;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum CellularRoomOption implements ConfigKey {

    IS_ALLOW_ROOM_OVERLAP("is_allow_room_overlap", "true", "Room Count", AttributeType.BOOLEAN),
    /**
     * The default of -1 turns the overlap cap off, because pickRoom only enforces it when the
     * value is above zero.
     */
    MAX_OVERLAPS("max_overlaps_allowed", "-1", "Room Count", AttributeType.INTEGER),

    MIN_ROOM_SIZE("min_room_size", "4", "Overlaid", AttributeType.INTEGER),
    MAX_ROOM_SIZE("max_room_size", "8", "Overlaid", AttributeType.INTEGER),
    CONNECTION_DENSITY("extra_connection_multi", "0.1", "Overlaid", AttributeType.DOUBLE),
    ROOM_DENSITY("room_density", "2", "Overlaid", AttributeType.DOUBLE),;

    private final String key;
    private final String defaultValue;

    CellularRoomOption(final String key, final String defaultValue, final String _cat, final AttributeType type) {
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

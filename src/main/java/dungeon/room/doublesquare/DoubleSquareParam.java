/*
 * Defines the three integer settings of the double-square generator, each pairing a config key
 * with a default kept as a string; DoubleSquareRoom.storeParams parses those defaults as
 * fallbacks.
 */
package dungeon.room.doublesquare;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

public enum DoubleSquareParam implements ConfigKey {
    /**
     * Defaults in tiles: halls 4 wide, square sides limited to 8 and 16.
     */
    HALL_WIDTH("hall_width", "4", "Double Square", AttributeType.INTEGER),
    MIN_SQUARE_SIZE("min_square_size", "8", "Double Square", AttributeType.INTEGER),
    MAX_SQUARE_SIZE("max_square_size", "16", "Double Square", AttributeType.INTEGER);

    private final String key;
    private final String defaultValue;

    DoubleSquareParam(String key, String def, String category, AttributeType type) {
        this.key = key;
        this.defaultValue = def;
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

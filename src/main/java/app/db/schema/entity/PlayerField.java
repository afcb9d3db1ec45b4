/*
 * Enum holding player column names only, with no SQL type and no Column implementation; toString
 * returns the stored name, so joining a constant into a string gives the column name rather than
 * the constant's identifier.
 */
package app.db.schema.entity;

public enum PlayerField {
    PLAYER_STATE_NAME("player_state_name"),
    PLAYER_LAST_HANDLED_TURN("player_last_handled_turn"),
    PLAYER_WORLD_X("player_world_x"),
    PLAYER_WORLD_Y("player_world_y"),
    PLAYER_WORLD_Z("player_world_z"),
    PLAYER_ALT_DEATH_EFFECTS("player_alt_death_effects"),
    PLAYER_ALT_DEATH_EVENTS("player_alt_death_events"),
    ;

    private final String columnName;

    PlayerField(final String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public String toString() {
        return this.columnName;
    }
}

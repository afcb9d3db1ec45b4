/*
 * Column enum for projectile rows: source and target world coordinates, depth, and turn and time
 * markers for death and for checks. Its constructor takes a ColumnType and resolves getSqlName
 * once, so every constant's type text comes from ColumnType rather than from a literal.
 */
package app.db.schema.projectile;

import app.db.schema.Column;
import app.db.schema.ColumnType;

/**
 * Columns for tables that hold information about a projectile.
 */
public enum ProjectileColumn implements Column {
    GUID("guid", ColumnType.TEXT),
    SOURCE_WORLD_X("source_world_x", ColumnType.INTEGER),
    SOURCE_WORLD_Y("source_world_y", ColumnType.INTEGER),
    TARGET_WORLD_X("target_world_x", ColumnType.INTEGER),
    TARGET_WORLD_Y("target_world_y", ColumnType.INTEGER),
    DEPTH_Z("depth_z", ColumnType.INTEGER),
    DEAD_AT_TURN("dead_at_turn", ColumnType.INTEGER),
    /**
     * The constant ends in MS, but the column is stored as dead_at_time; CHECK_AT_MS is stored as
     * check_at_time in the same way.
     */
    DEAD_AT_MS("dead_at_time", ColumnType.INTEGER),
    CHECK_AT_TURN("check_at_turn", ColumnType.INTEGER),
    CHECK_AT_MS("check_at_time", ColumnType.INTEGER),
    ;

    private final String columnName;

    private final String sqlType;

    ProjectileColumn(final String columnName, final ColumnType columnType) {
        this.columnName = columnName;
        this.sqlType = columnType.getSqlName();
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public String getSqlType() {
        return sqlType;
    }
}

/*
 * Column enum for NPC rows: the coordinates are copied from CoreColumn and every other member is
 * defined here by name and ColumnType. SchemaSql.upgradeStatements adds several of these members
 * to the NPC_TYPE_LOCATION table with ALTER TABLE, one group per upgrade step, so the order of
 * declaration here is not the order in which columns reach an existing database.
 */
package app.db.schema.entity;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum NpcColumn implements Column {
    X_INDEX(CoreColumn.X_INDEX),
    Y_INDEX(CoreColumn.Y_INDEX),
    Z_INDEX(CoreColumn.Z_INDEX),
    /**
     * Defined directly rather than through CoreColumn.GUID, but with the same literal name guid
     * and the TEXT type.
     */
    GUID("guid", ColumnType.TEXT.getSqlName()),
    DEFINITION_GUID("definition_guid", ColumnType.TEXT.getSqlName()),
    CHARACTER_STATE("character_state", ColumnType.TEXT.getSqlName()),
    /**
     * Stored as chunk_local_x and chunk_local_y.
     */
    LOCAL_X("chunk_local_x", ColumnType.INTEGER.getSqlName()),
    LOCAL_Y("chunk_local_y", ColumnType.INTEGER.getSqlName()),
    /**
     * This is the only REAL column in this enum, so the values stored here may have a fractional
     * part.
     */
    LAST_HANDLED_TURN("last_handled_turn", ColumnType.REAL.getSqlName()),
    AI_FOCUS("ai_focus", ColumnType.TEXT.getSqlName()),
    IS_PLAYER_KNOWN("player_known", ColumnType.INTEGER.getSqlName()),
    LAST_PLAYER_X("last_player_x", ColumnType.INTEGER.getSqlName()),
    LAST_PLAYER_Y("last_player_y", ColumnType.INTEGER.getSqlName()),
    FIND_DECORATOR("find_decorator", ColumnType.TEXT.getSqlName()),
    FIND_ITEM("find_item", ColumnType.TEXT.getSqlName()),
    /**
     * HOME_X through FOCUS_Y are added by the case 1 upgrade step.
     */
    HOME_X("home_x", ColumnType.INTEGER.getSqlName()),
    HOME_Y("home_y", ColumnType.INTEGER.getSqlName()),
    FOCUS_X("focus_x", ColumnType.INTEGER.getSqlName()),
    FOCUS_Y("focus_y", ColumnType.INTEGER.getSqlName()),
    /**
     * IS_EFFECTS_CHANGED and IS_ITEMS_CHANGED are added by the case 2 step.
     */
    IS_EFFECTS_CHANGED("is_effects_changed", ColumnType.INTEGER.getSqlName()),
    IS_ITEMS_CHANGED("is_items_changed", ColumnType.INTEGER.getSqlName()),
    /**
     * IS_RUNT and IS_MONSTROUS come from the case 7 step, IS_ELITE from case 3 and
     * ELITE_DEFINITION_GUID from case 4.
     */
    IS_RUNT("is_runt", ColumnType.INTEGER.getSqlName()),
    IS_ELITE("is_elite", ColumnType.INTEGER.getSqlName()),
    IS_MONSTROUS("is_monstrous", ColumnType.INTEGER.getSqlName()),
    ELITE_DEFINITION_GUID("elite_def_guid", ColumnType.TEXT.getSqlName()),
    ;

    private final String columnName;

    private final String sqlType;

    NpcColumn(final CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    NpcColumn(final String columnName, final String sqlType) {
        this.columnName = columnName;
        this.sqlType = sqlType;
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

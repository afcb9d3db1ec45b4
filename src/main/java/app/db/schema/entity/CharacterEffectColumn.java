/*
 * Column enum for character-effect rows, whose owning character is keyed by the shared guid
 * column. The CoreColumn constructor copies that column's name and type into this enum's own
 * fields.
 */
package app.db.schema.entity;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum CharacterEffectColumn implements Column {
    OWNING_CHARACTER_GUID(CoreColumn.GUID),
    EFFECT_GUID("effect_guid", ColumnType.TEXT.getSqlName()),
    LIFE_TIME_TURN("life_time_turns", ColumnType.INTEGER.getSqlName()),
    /**
     * Existing databases get this column through the case 3 upgrade step in
     * SchemaSql.upgradeStatements.
     */
    IS_FOREVER("is_forever", ColumnType.INTEGER.getSqlName()),
    ;

    private final String columnName;

    private final String sqlType;

    CharacterEffectColumn(final CoreColumn column) {
        this(column.getColumnName(), column.getSqlType());
    }

    CharacterEffectColumn(final String columnName, final String sqlType) {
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

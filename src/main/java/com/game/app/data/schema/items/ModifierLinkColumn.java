/*
 * Columns of the stat link table, which ties an owning character guid to a stat guid and gives
 * each link its own unique text guid. The flag cleanup treats that unique guid column as still in
 * use.
 */
package com.game.app.data.schema.items;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;

public enum ModifierLinkColumn implements Column {
    UNIQUE_GUID("unique_mod_stat_guid", ColumnType.TEXT.getSqlName()),
    OWNING_CHARACTER_GUID(CoreColumn.GUID.getColumnName(), CoreColumn.GUID.getSqlType()),
    STAT_GUID("stat_guid", ColumnType.TEXT.getSqlName());

    private final String name;
    private final String type;

    ModifierLinkColumn(String name, String type){
        this.name = name;
        this.type = type;
    }

    @Override
    public String getColumnName() {
        return name;
    }

    @Override
    public String getSqlType() {
        return type;
    }
}

/*
 * Columns of the modifier value table: an owning guid copied from the core guid column, plus name,
 * category and value columns named by the value header keys.
 */
package com.game.app.data.schema.items;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;
import app.stat.key.ValueHeaderKey;

public enum ModifierValueColumn implements Column {
    OWNING_CONTAINER_GUID(CoreColumn.GUID.getColumnName(), CoreColumn.GUID.getSqlType()),
    NAME(ValueHeaderKey.NAME.getKey(), ColumnType.TEXT.getSqlName()),
    CATEGORY(ValueHeaderKey.CATEGORY.getKey(), ColumnType.TEXT.getSqlName()),
    /**
     * Unlike the stat columns, the value here is stored as TEXT.
     */
    VALUE(ValueHeaderKey.VALUE.getKey(), ColumnType.TEXT.getSqlName());

    private final String name;
    private final String type;

    ModifierValueColumn(String name, String type){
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

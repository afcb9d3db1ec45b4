/*
 * Columns of the modifier stat table: an owning guid copied from the core guid column, text name
 * and category, and integer current, decimal, minimum and maximum values, each named by its range
 * key.
 */
package com.game.app.data.schema.items;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;
import app.stat.key.RangeKey;

public enum ModifierStatColumn implements Column {
    OWNING_CONTAINER_GUID(CoreColumn.GUID.getColumnName(), CoreColumn.GUID.getSqlType()),
    NAME(RangeKey.NAME.getKey(), ColumnType.TEXT.getSqlName()),
    CATEGORY(RangeKey.CATEGORY.getKey(), ColumnType.TEXT.getSqlName()),
    /**
     * The current value and its decimal are both INTEGER columns, like the minimum and maximum.
     */
    CUR_VALUE(RangeKey.CUR_VALUE.getKey(), ColumnType.INTEGER.getSqlName()),
    CUR_DECIMAL(RangeKey.CUR_DECIMAL.getKey(), ColumnType.INTEGER.getSqlName()),
    MIN_VALUE(RangeKey.MIN_VALUE.getKey(), ColumnType.INTEGER.getSqlName()),
    MAX_VALUE(RangeKey.MAX_VALUE.getKey(), ColumnType.INTEGER.getSqlName());

    private final String name;
    private final String type;

    ModifierStatColumn(String name, String type){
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

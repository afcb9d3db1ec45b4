/*
 * Columns of the modifier definition table: an owning guid copied from the core guid column, then
 * name, category, base value and the modifier and multiplier limits, each named by its modifier
 * key.
 */
package com.game.app.data.schema.items;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;
import app.stat.key.ModifierKey;

public enum ModifierDefinitionColumn implements Column {
    OWNING_CONTAINER_GUID(CoreColumn.GUID.getColumnName(), CoreColumn.GUID.getSqlType()),
    NAME(ModifierKey.NAME.getKey(), ColumnType.TEXT.getSqlName()),
    CATEGORY(ModifierKey.CATEGORY.getKey(), ColumnType.TEXT.getSqlName()),
    /**
     * The base value and the multiplier limits are REAL columns, while the modifier limits are
     * INTEGER.
     */
    BASE_VALUE(ModifierKey.BASE_VALUE.getKey(), ColumnType.REAL.getSqlName()),
    MODIFIER_MINIMUM(ModifierKey.MODIFIER_MINIMUM.getKey(), ColumnType.INTEGER.getSqlName()),
    MODIFIER_MAXIMUM(ModifierKey.MODIFIER_MAXIMUM.getKey(), ColumnType.INTEGER.getSqlName()),
    MULTIPLIER_MINIMUM(ModifierKey.MULTIPLIER_MINIMUM.getKey(), ColumnType.REAL.getSqlName()),
    MULTIPLIER_MAXIMUM(ModifierKey.MULTIPLIER_MAXIMUM.getKey(), ColumnType.REAL.getSqlName());

    private final String name;
    private final String type;

    ModifierDefinitionColumn(String name, String type){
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

/*
 * Columns of the container item table. The owning container guid reuses the core guid column's
 * name and type, and the name and category columns take their SQL names from the header keys, both
 * as text.
 */
package com.game.app.data.schema.items;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import app.db.schema.CoreColumn;
import app.stat.key.HeaderKey;

public enum ContainerItemColumn implements Column {
    OWNING_CONTAINER_GUID(CoreColumn.GUID.getColumnName(), CoreColumn.GUID.getSqlType()),
    NAME(HeaderKey.NAME.getKey(), ColumnType.TEXT.getSqlName()),
    CATEGORY(HeaderKey.CATEGORY.getKey(), ColumnType.TEXT.getSqlName());

    private final String name;
    private final String type;

    ContainerItemColumn(String name, String type){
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

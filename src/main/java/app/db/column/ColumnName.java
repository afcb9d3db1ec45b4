/*
 * Defines a fixed set of database columns. Each constant pairs a column name with the SQL type
 * name of a ColumnType constant, and both are read back through the two Column interface getters.
 */
package app.db.column;

import app.db.schema.Column;
import app.db.schema.ColumnType;
import org.jetbrains.annotations.NotNull;

public enum ColumnName implements Column
{
    GUID("guid", ColumnType.TEXT.getSqlName()),
    IS_ACTIVE("is_active", ColumnType.INTEGER.getSqlName()),
    ORDINAL("ordinal", ColumnType.INTEGER.getSqlName());

    @NotNull
    private final String name;

    @NotNull
    private final String type;

    ColumnName(@NotNull String name, @NotNull String type)
    {
        this.name = name;
        this.type = type;
    }

    @NotNull
    @Override
    public String getColumnName()
    {
        return name;
    }

    @NotNull
    @Override
    public String getSqlType()
    {
        return type;
    }
}

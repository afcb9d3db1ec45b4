/*
 * Names a table column and gives the SQL type text used when building statements.
 */
package app.db.schema;

public interface Column {

    String getColumnName();

    String getSqlType();
}

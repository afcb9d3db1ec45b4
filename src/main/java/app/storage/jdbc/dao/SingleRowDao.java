/*
 * Holds one value spread over a whole table, behind the ValueStore interface. prepare builds an
 * unfiltered delete, a select with no key parameters, and an insert. get reads every row back
 * through readRows, put hands the insert to bindRow, and clear empties the table. prepare must run
 * before the other methods, and SQL errors are logged, not thrown.
 */
package app.storage.jdbc.dao;

import app.db.schema.GameTable;
import app.db.schema.SchemaSql;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.store.ValueStore;
import app.util.log.Log2;

import java.sql.SQLException;

public abstract class SingleRowDao<T> implements ValueStore<T> {
  private final SqlConnection connection;
  private final GameTable tableInfo;
  private SqlStatement deleteAllStatement;
  private SqlStatement selectAllStatement;
  private SqlStatement insertStatement;

  public SingleRowDao(SqlConnection connection, GameTable tableInfo) {
    this.connection = connection;
    this.tableInfo = tableInfo;
  }

  @Override
  public void clear() {
    try {
      deleteAllStatement.executeUpdate();
    } catch (SQLException e) {
      Log2.errorWithCause("Failed to delete " + tableInfo.getTableName(), this, e);
    }
  }

  @Override
  public void put(T value) {
    try {
      // put itself removes nothing, so earlier rows remain unless clear ran first.
      bindRow(insertStatement, value);
    } catch (SQLException e) {
      Log2.errorWithCause("Failed to insert " + tableInfo.getTableName(), this, e);
    }
  }

  @Override
  public T get() {
    // The catch covers both an Exception from closing the rows and the NullPointerException from a
    // failed prepare.
    try (SqlResultRows resultSet = selectAllStatement.executeQuery()) {
      return readRows(resultSet);
    } catch (Exception e) {
      Log2.errorWithCause("Failed to get all " + tableInfo.getTableName(), this, e);
      return null;
    }
  }

  protected abstract T readRows(SqlResultRows resultSet);

  protected abstract void bindRow(SqlStatement s, T value) throws SQLException;

  public void prepare() {
    // Cleared first so statements after a failure stay null instead of keeping earlier ones.
    deleteAllStatement = null;
    selectAllStatement = null;
    insertStatement = null;

    try {
      deleteAllStatement = connection.prepare("DELETE FROM " + tableInfo.getTableName());
      // Null key columns and a key-parameter count of 0 mean get binds nothing before executing.
      selectAllStatement =
          connection.prepareQuery(SchemaSql.selectSql(tableInfo, tableInfo.getColumns(), null), 0);
      insertStatement = connection.prepare(SchemaSql.insertSql(tableInfo, tableInfo.getColumns()));
    } catch (SQLException e) {
      Log2.errorWithCause("Failed to setup storage for " + tableInfo.getTableName(), this, e);
    }
  }
}

/*
 * Persists items in one table keyed by a GUID string column, behind the StringKeyedStore
 * interface. prepare builds the delete, select and insert statements from the table's name and
 * columns, and get, put, remove and replace then reuse them, binding the GUID at index 0.
 * Subclasses map rows through bindItem and readItem. SQL errors are logged, not thrown, so
 * failures show up only as a null from get.
 */
package app.storage.jdbc.dao;

import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import app.db.schema.SchemaSql;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.store.StringKeyedStore;
import app.util.log.Log2;

import java.sql.SQLException;

/**
 * Stores items by GUID string. prepare() creates the statements and must run before any other call.
 */
public abstract class KeyedDao<T> implements StringKeyedStore<T> {
  private final SqlConnection connection;
  private final GameTable tableInfo;
  private SqlStatement deleteByKeyStatement;
  private SqlStatement deleteAllStatement;
  private SqlStatement selectByKeyStatement;
  private SqlStatement insertStatement;

  public KeyedDao(SqlConnection connection, GameTable tableInfo) {
    this.connection = connection;
    this.tableInfo = tableInfo;
  }

  @Override
  public void clear() {
    try {
      deleteAllStatement.executeUpdate();
    } catch (SQLException e) {
      Log2.errorWithCause("Failed to delete all " + tableInfo.getTableName(), this, e);
    }
  }

  @Override
  public void prepare() {
    // Nulled first so a failed prepare leaves the remaining statements null; get turns the
    // resulting NullPointerException into a logged null, while the other methods let it propagate.
    deleteAllStatement = null;
    deleteByKeyStatement = null;
    selectByKeyStatement = null;
    insertStatement = null;

    try {
      deleteByKeyStatement =
          connection.prepare(
              "DELETE FROM "
                  + tableInfo.getTableName()
                  + " WHERE "
                  + CoreColumn.GUID.getColumnName()
                  + "=?");
      deleteAllStatement = connection.prepare("DELETE FROM " + tableInfo.getTableName());
      // The GUID columns form the filter and their count is passed as the number of key
      // parameters; get binds only index 0.
      selectByKeyStatement =
          connection.prepareQuery(
              SchemaSql.selectSql(tableInfo, tableInfo.getColumns(), SchemaSql.getGuidColumns()),
              SchemaSql.getGuidColumns().size());
      insertStatement = connection.prepare(SchemaSql.insertSql(tableInfo, tableInfo.getColumns()));
    } catch (SQLException e) {
      Log2.errorWithCause("Failed to setup storage for " + tableInfo.getTableName(), this, e);
    }
  }

  @Override
  public T get(String guid) {
    try {
      selectByKeyStatement.setString(0, guid);

      // Closing the rows may throw Exception, hence the broad catch below.
      try (SqlResultRows resultSet = selectByKeyStatement.executeQuery()) {

        return readItem(resultSet);
      }
    } catch (Exception e) {
      Log2.errorWithCause(
          "Failed to get item " + tableInfo.getTableName() + " for " + guid, this, e);
      return null;
    }
  }

  @Override
  public void put(String guid, T item) {
    try {
      // The insert runs only if bindItem executes the statement after binding it.
      bindItem(insertStatement, guid, item);
    } catch (SQLException e) {
      Log2.errorWithCause("Failed to insert " + tableInfo.getTableName(), this, e);
    }
  }

  @Override
  public void remove(String guid) {
    try {
      deleteByKeyStatement.setString(0, guid);
      deleteByKeyStatement.executeUpdate();
    } catch (SQLException e) {
      Log2.errorWithCause(
          "Failed to delete " + tableInfo.getTableName() + " for " + guid, this, e);
    }
  }

  @Override
  public void replace(String guid, T item) {
    // Removing first keeps the insert from adding a second row for the same GUID; nothing here
    // wraps the two steps in a transaction.
    remove(guid);
    put(guid, item);
  }

  protected abstract T readItem(SqlResultRows resultSet);

  /**
   * Gets the prepared insert statement and must both bind and execute it.
   */
  protected abstract void bindItem(SqlStatement stmt, String guid, T item) throws SQLException;
}

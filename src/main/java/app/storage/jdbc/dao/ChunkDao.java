/*
 * Persists items in one table keyed by the X, Y and Z index columns of a GridPoint, behind the
 * ObjectStore interface. prepare builds every SQL statement from the table's name and columns, and
 * each later call reuses one of them, binding the point's coordinates in X, Y, Z order. Subclasses
 * supply the row mapping: bindChunk fills the insert statement and readChunk turns query rows into
 * an item. SQL errors are logged instead of thrown, so callers see failure only as a null from
 * get.
 */
package app.storage.jdbc.dao;

import app.db.schema.CoreColumn;
import app.db.schema.GameTable;
import app.db.schema.SchemaSql;
import app.geometry.GridPoint;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;
import app.store.ObjectStore;
import app.util.log.Log2;

import java.sql.SQLException;

/**
 * Stores items keyed by grid position. prepare() creates every statement and must run before any
 * other call.
 */
public abstract class ChunkDao<T> implements ObjectStore<T> {
  /**
   * Only used to prepare statements here; this class never opens or closes it.
   */
  private final SqlConnection connection;
  /**
   * Supplies the table name and column list that every SQL string here is built from.
   */
  private final GameTable tableInfo;
  private SqlStatement deleteByKeyStatement;
  private SqlStatement deleteByDepthStatement;
  private SqlStatement selectChunkStatement;
  private SqlStatement insertChunkStatement;
  private SqlStatement deleteAllStatement;

  public ChunkDao(SqlConnection connection, GameTable tableInfo) {
    this.connection = connection;
    this.tableInfo = tableInfo;
  }

  @Override
  public void clear() {
    try {
      deleteAllStatement.executeUpdate();
    } catch (SQLException e) {
      Log2.errorWithCause("Failed to delete all from " + tableInfo.getTableName(), this, e);
    }
  }

  @Override
  public void prepare() {
    // Nulling everything first means a failure partway leaves the later statements null rather
    // than holding ones from an earlier prepare; a method whose statement is null throws
    // NullPointerException, and only get catches it.
    deleteByKeyStatement = null;
    deleteByDepthStatement = null;
    selectChunkStatement = null;
    insertChunkStatement = null;
    deleteAllStatement = null;

    try {
      deleteByKeyStatement =
          connection.prepare(
              "DELETE FROM "
                  + tableInfo.getTableName()
                  + " WHERE "
                  + CoreColumn.X_INDEX.getColumnName()
                  + "=? AND "
                  + CoreColumn.Y_INDEX.getColumnName()
                  + "=? AND "
                  + CoreColumn.Z_INDEX.getColumnName()
                  + "=?");
      deleteByDepthStatement =
          connection.prepare(
              "DELETE FROM "
                  + tableInfo.getTableName()
                  + " WHERE "
                  + CoreColumn.Z_INDEX.getColumnName()
                  + "=?");
      deleteAllStatement = connection.prepare("DELETE FROM " + tableInfo.getTableName());
      // The point columns form the filter, and their count is passed as the number of bound key
      // parameters; get binds them at indices 0, 1 and 2.
      selectChunkStatement =
          connection.prepareQuery(
              SchemaSql.selectSql(tableInfo, tableInfo.getColumns(), SchemaSql.getPointColumns()),
              SchemaSql.getPointColumns().size());
      insertChunkStatement =
          connection.prepare(SchemaSql.insertSql(tableInfo, tableInfo.getColumns()));
    } catch (SQLException e) {
      Log2.errorWithCause("Failed to setup storage for " + tableInfo.getTableName(), this, e);
    }
  }

  @Override
  public void remove(GridPoint position) {
    try {
      // Parameter indices start at 0 here, in the same X, Y, Z order as the WHERE clause built in
      // prepare.
      deleteByKeyStatement.setLong(0, position.getX());
      deleteByKeyStatement.setLong(1, position.getY());
      deleteByKeyStatement.setLong(2, position.getZ());
      deleteByKeyStatement.executeUpdate();
    } catch (SQLException e) {
      Log2.errorWithCause(
          "Failed to delete " + tableInfo.getTableName() + " at " + position, this, e);
    }
  }

  @Override
  public void put(GridPoint position, T item) {
    try {
      // put executes nothing itself, so the row is written only if bindChunk both binds and runs
      // the insert statement.
      bindChunk(insertChunkStatement, position, item);
    } catch (SQLException e) {
      Log2.errorWithCause("Failed to insert " + tableInfo.getTableName(), this, e);
    }
  }

  @Override
  public T get(GridPoint position) {
    try {
      selectChunkStatement.setLong(0, position.getX());
      selectChunkStatement.setLong(1, position.getY());
      selectChunkStatement.setLong(2, position.getZ());
      // try-with-resources closes the rows even when readChunk throws; closing may throw
      // Exception, which is why the catch is broader than SQLException.
      try (SqlResultRows resultSet = selectChunkStatement.executeQuery()) {
        return readChunk(resultSet);
      }
    } catch (Exception e) {
      Log2.errorWithCause(
          "Failed to get chunk " + tableInfo.getTableName() + " at " + position, this, e);
      // Any failure, including a null statement, is logged and reported as null.
      return null;
    }
  }

  @Override
  public void replace(GridPoint position, T item) {
    // Deleting first keeps put's insert from adding a second row at the same position; the two
    // steps are not wrapped in a transaction here, so a failed put leaves the position empty.
    remove(position);
    put(position, item);
  }

  @Override
  public void removeDepth(long depth) {
    try {
      // Deletes every row whose Z index equals depth, whatever its X and Y.
      deleteByDepthStatement.setLong(0, depth);
      deleteByDepthStatement.executeUpdate();
    } catch (SQLException e) {
      Log2.errorWithCause(
          "Failed to delete " + tableInfo.getTableName() + " at depth " + depth, this, e);
    }
  }

  /**
   * Receives the prepared insert statement; it must bind the position and the item's columns and
   * then execute it.
   */
  protected abstract void bindChunk(SqlStatement property, GridPoint position, T item)
      throws SQLException;

  /**
   * Gets the open query rows, which get closes after this returns; it decides what no matching row
   * yields.
   */
  protected abstract T readChunk(SqlResultRows resultSet);
}

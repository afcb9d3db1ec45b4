/*
 * Prepared SQL statement: bind typed values by parameter index, then run it as an update, or as a
 * query that returns closable rows.
 */
package app.storage.jdbc.api;

import java.sql.SQLException;

public interface SqlStatement {
  void setDouble(int i, double v);

  void setInt(int i, int v);

  void setString(int i, String v) throws SQLException;

  SqlResultRows executeQuery();

  void setLong(int i, long v) throws SQLException;

  void setBytes(int i, byte[] v);

  void setFloat(int i, float v);

  void executeUpdate() throws SQLException;
}

package app.storage.jdbc.api;

import app.storage.paths.SaveSlot;

import java.sql.SQLException;
import java.util.List;

public interface SqlConnection {

  boolean isOpen();

  void close();

  void beginTransaction();

  void commitTransaction();

  void openAccountDatabase(boolean forceRecreate, List<String> pragmas);

  /**
   * The daos pass the number of bound key parameters as argCount, or 0 when there are none.
   */
  SqlStatement prepareQuery(String sql, int argCount) throws SQLException;

  void openSlotDatabase(SaveSlot saveSlot, boolean forceRecreate, List<String> pragmas);

  SqlStatement prepare(String sql) throws SQLException;
}

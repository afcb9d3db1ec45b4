/*
 * Closable cursor over query rows: move between rows, then read column values by index.
 */
package app.storage.jdbc.api;

public interface SqlResultRows extends AutoCloseable {
  byte[] getBytes(int i);

  boolean moveToFirst();

  double getDouble(int i);

  boolean moveToNext();

  float getFloat(int i);

  String getString(int i);

  int getInt(int i);

  long getLong(int i);
}

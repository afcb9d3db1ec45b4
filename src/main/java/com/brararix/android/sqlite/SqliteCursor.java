/*
 * Adapts an Android Cursor to the engine's result-row interface by forwarding each call unchanged,
 * with 0-based column indexes as in Cursor. Callers move to a row before reading, and close()
 * closes the underlying Cursor.
 */
package com.brararix.android.sqlite;

import android.database.Cursor;

import app.storage.jdbc.api.SqlResultRows;

public class SqliteCursor implements SqlResultRows {
    private final Cursor cursor;

    /**
     * Package-private; instances come from SqliteSelectStatement.executeQuery.
     */
    SqliteCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override public byte[] getBytes(int columnIndex) {
        return cursor.getBlob(columnIndex);
    }

    @Override
    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override public void close() {
        cursor.close();
    }

    @Override
    public double getDouble(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public float getFloat(int columnIndex) {
        return cursor.getFloat(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }
}

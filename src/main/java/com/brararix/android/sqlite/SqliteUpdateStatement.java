/*
 * Wraps a compiled SQLiteStatement for writes. The engine's 0-based indexes are shifted to
 * SQLite's 1-based parameter positions, and values are bound with their native types instead of as
 * text. executeUpdate runs the statement, and executeQuery throws.
 */
package com.brararix.android.sqlite;

import android.database.sqlite.SQLiteStatement;

import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;

public class SqliteUpdateStatement implements SqlStatement {

    private final SQLiteStatement statement;

    public SqliteUpdateStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    /**
     * Index 0 binds the first "?", because SQLite positions start at 1.
     */
    @Override
    public void setDouble(int index, double x) {
        statement.bindDouble(index + 1, x);
    }

    /**
     * SQLiteStatement binds integers only as long, so ints are widened.
     */
    @Override
    public void setInt(int index, int x) {
        statement.bindLong(index + 1, x);
    }

    @Override
    public void setString(int index, String x) {
        // bindString rejects null, so a null string is bound as SQL NULL instead.
        if (x == null) {
            statement.bindNull(index + 1);
        } else {
            statement.bindString(index + 1, x);
        }
    }

    @Override
    public SqlResultRows executeQuery() {
        throw new UnsupportedOperationException("Attempt to execute Query on Update/Delete wrapped statement");
    }

    @Override
    public void setLong(int index, long x) {
        statement.bindLong(index + 1, x);
    }

    @Override
    public void setBytes(int index, byte[] data) {
        if (data == null) {
            statement.bindNull(index + 1);
        } else {
            statement.bindBlob(index + 1, data);
        }
    }

    /**
     * Widened to double, so 0.1f is stored as 0.10000000149011612.
     */
    @Override
    public void setFloat(int index, float x) {
        statement.bindDouble(index + 1, x);
    }

    /**
     * Runs the statement without returning a result or a changed-row count.
     */
    @Override
    public void executeUpdate() {
        statement.execute();
    }
}

/*
 * Holds SELECT text and string arguments until executeQuery runs them through rawQuery, so every
 * bound value reaches SQLite as text. Setters store into an array sized at construction. With a
 * size of zero or less there is no array, and every setter throws. Blob binding and executeUpdate
 * throw unconditionally.
 */
package com.brararix.android.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.jdbc.api.SqlResultRows;
import app.storage.jdbc.api.SqlStatement;

public class SqliteSelectStatement implements SqlStatement {
    private final SQLiteDatabase database;

    /**SQL query text*/
    private final String sql;

    /**Positional arguments to bind into the select query*/
    private final String[] bindArgs;

    SqliteSelectStatement(SQLiteDatabase database, String query, int numArgs) {
        this.database = database;
        this.sql = query;
        if (numArgs <= 0) {
            bindArgs = null;
        } else {
            bindArgs = new String[numArgs];
        }
    }

    @Override public void setDouble(int index, double x) {
        if (bindArgs == null) {
            throw new UnsupportedOperationException("Attempt to set argument on no-arg select statement");
        }
        // Numbers become their decimal text, so 1.5 is bound as "1.5".
        bindArgs[index] = String.valueOf(x);
    }

    @Override public void setInt(int index, int x) {
        if (bindArgs == null) {
            throw new UnsupportedOperationException("Attempt to set argument on no-arg select statement");
        }
        bindArgs[index] = String.valueOf(x);
    }

    @Override public void setString(int index, String x) {
        if (bindArgs == null) {
            throw new UnsupportedOperationException("Attempt to set argument on no-arg select statement");
        }
        bindArgs[index] = x;
    }

    /**
     * Each call runs the query again with the current arguments, so the statement can be reused;
     * the caller closes the returned rows.
     */
    @Override
    public SqlResultRows executeQuery() {
        Cursor cursor = database.rawQuery(sql, bindArgs);
        return new SqliteCursor(cursor);
    }

    @Override public void setLong(int index, long x) {
        if (bindArgs == null) {
            throw new UnsupportedOperationException("Attempt to set argument on no-arg select statement");
        }
        bindArgs[index] = String.valueOf(x);
    }

    @Override public void setBytes(int index, byte[] data) {
        throw new UnsupportedOperationException("Attempt to set bytes in a select prepared statement");
    }

    @Override public void setFloat(int index, float x) {
        if (bindArgs == null) {
            throw new UnsupportedOperationException("Attempt to set argument on no-arg select statement");
        }
        bindArgs[index] = String.valueOf(x);
    }

    @Override
    public void executeUpdate() {
        throw new UnsupportedOperationException("Attempt to set execute update with a select prepared statement");
    }
}

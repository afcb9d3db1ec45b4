package com.brararix.android.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.util.log.Log2;
import app.storage.paths.SaveSlot;
import app.storage.jdbc.api.SqlConnection;
import app.storage.jdbc.api.SqlStatement;
import app.db.schema.ColumnIndex;
import app.db.schema.GameTable;
import app.db.schema.SchemaSql;

import com.brararix.android.database.GameDatabaseHelper;
import com.brararix.android.platform.AndroidGameState;

import java.util.ArrayList;
import java.util.List;

public class SqliteConnection implements SqlConnection {

    /**Reference to the holder of the resources needed to access the android-specific content*/
    private final AndroidGameState contextHolder;
    /**
     * Both are null while closed; isOpen checks only database.
     */
    private GameDatabaseHelper helper;
    private SQLiteDatabase database;
    private final List<SQLiteStatement> statements;

    public SqliteConnection(AndroidGameState contextHolder) {
        this.contextHolder = contextHolder;
        this.statements = new ArrayList<>();
    }

    @Override
    public boolean isOpen() {
        return this.database != null;
    }

    /**
     * Closes statements before the database they were compiled on. The fields are then nulled, so
     * a second call does nothing more.
     */
    @Override
    public void close() {
        for (SQLiteStatement statement : statements) {
            statement.close();
        }
        statements.clear();
        if (database != null) {
            database.close();
            database = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Marks the transaction successful before ending it, so the work since beginTransaction is
     * committed; both calls need an open database.
     */
    @Override
    public void commitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    @Override
    public void openAccountDatabase(boolean forceRecreate, List<String> pragmas) {
        if (database != null) {
            close();
        }
        if (forceRecreate) {
            Log2.infoWith("Deleting previous account database", this);
            contextHolder.getActivity().getApplicationContext().deleteDatabase(GameDatabaseHelper.accountDatabaseName());
        }
        helper = new GameDatabaseHelper(contextHolder.getActivity().getApplicationContext());
        database = helper.getWritableDatabase();
        for (String pragma : pragmas) {
            if (!"".equals(pragma)) {
                Log2.infoWith("Running pragma: '" + pragma + "'", this);
                boolean isQueryPragma = pragma.contains("journal_mode");
                if (isQueryPragma || pragma.contains("locking_mode")) {
                    if (isQueryPragma) {
                        database.disableWriteAheadLogging();
                    }
                    // These pragmas return a row, so they are run as a query
                    Cursor cursor = null;
                    try {
                        cursor = database.rawQuery(pragma, new String[0]);
                        // Stepping to the first row makes the query run; the returned value is
                        // read and then dropped.
                        cursor.moveToNext();
                        cursor.getString(0);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    database.execSQL(pragma);
                }
            }
        }
        // Only keyed tables are created in the account database, unlike a slot database, which
        // creates every GameTable.
        for (GameTable table : GameTable.getKeyedTables()) {
            database.execSQL(SchemaSql.createTableSql(table));
            // Spatial tables also get a coordinate index, with the table's world scoping passed to
            // the index SQL.
            if (table.isSpatial()) {
                String indexDef = SchemaSql.createCoordinateIndexSql(table, table.isWorldScoped());
                database.execSQL(indexDef);
            }
            for (ColumnIndex index : table.getIndexes()) {
                String indexDef = SchemaSql.createIndexSql(table, index);
                database.execSQL(indexDef);
            }
        }
    }

    /**
     * The statement is not added to the tracked list. optionalValueArgs sets how many bind
     * arguments it accepts, and 0 or less means none.
     */
    @Override
    public SqlStatement prepareQuery(String sql, int optionalValueArgs) {
        return new SqliteSelectStatement(database, sql, optionalValueArgs);
    }

    @Override
    public void openSlotDatabase(SaveSlot slot, boolean forceRecreate, List<String> pragmas) {
        if (this.database != null) {
            close();
        }
        if (forceRecreate) {
            Log2.infoWith("Deleting previous game in " + slot, this);
            contextHolder.getActivity().getApplicationContext().deleteDatabase(GameDatabaseHelper.databaseName(slot));
        }
        this.helper = new GameDatabaseHelper(contextHolder.getActivity().getApplicationContext(), slot);
        this.database = helper.getWritableDatabase();
        for (String pragma : pragmas) {
            if (!"".equals(pragma)) {
                Log2.infoWith("Running pragma: '" + pragma + "'", this);
                boolean isQueryPragma = pragma.contains("journal_mode");
                if (isQueryPragma || pragma.contains("locking_mode")) {
                    if (isQueryPragma) {
                        database.disableWriteAheadLogging();
                    }
                    // These pragmas return a row, so they are run as a query
                    Cursor cursor = null;
                    try {
                        cursor = database.rawQuery(pragma, new String[0]);
                        cursor.moveToNext();
                        cursor.getString(0);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    database.execSQL(pragma);
                }
            }
        }

        GameTable[] tables = GameTable.values();
        for (GameTable table : tables) {
            database.execSQL(SchemaSql.createTableSql(table));
            if (table.isSpatial()) {
                String indexDef = SchemaSql.createCoordinateIndexSql(table, table.isWorldScoped());
                database.execSQL(indexDef);
            }
            for (ColumnIndex index : table.getIndexes()) {
                String indexDef = SchemaSql.createIndexSql(table, index);
                database.execSQL(indexDef);
            }
        }
    }

    /**
     * Each compiled statement is kept until close(), so the list grows with every call in between.
     */
    @Override
    public SqlStatement prepare(String sql) {
        SQLiteStatement statement = database.compileStatement(sql);
        statements.add(statement);
        return new SqliteUpdateStatement(statement);
    }
}

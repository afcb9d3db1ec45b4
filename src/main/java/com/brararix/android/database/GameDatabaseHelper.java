/*
 * Opens one SQLite database per save slot, plus one shared account database, and builds or
 * rebuilds their schema from SchemaSql. The constructor used decides which kind of database this
 * is, and that choice fixes which tables are built: only the keyed tables for the account
 * database, or every GameTable for a world database. Both kinds share one schema version, so
 * raising it sends every database through onUpgrade. onUpgrade runs the same table and index
 * statements as onCreate, then appends the version-specific upgrade statements.
 */
package com.brararix.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.schema.ColumnIndex;
import app.db.schema.GameTable;
import app.db.schema.SchemaSql;
import app.storage.paths.SaveSlot;
import app.util.log.Log2;

import java.util.List;

public class GameDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set once by whichever constructor ran. It drives every branch in onCreate and onUpgrade and
     * is passed to SchemaSql.upgradeStatements.
     */
    private final boolean isAccountDatabase;

    /**
     * World database for one save slot. Each slot index maps to its own file name, so slots never
     * share tables.
     */
    public GameDatabaseHelper(final Context context, final SaveSlot saveSlot) {
        super(
                context,
                databaseName(saveSlot),
                null,
                SchemaSql.schemaVersion()
        );

        isAccountDatabase = false;
    }

    /**
     * For example, a slot whose getIndex() is 3 gives "MuchDungeon_3". A change here makes
     * existing saves open as new, empty databases.
     */
    public static String databaseName(final SaveSlot saveSlot) {
        return "MuchDungeon_" + saveSlot.getIndex();
    }

    /**
     * Account database, shared across all save slots under the fixed name below.
     */
    public GameDatabaseHelper(final Context context) {
        super(context, accountDatabaseName(), null, SchemaSql.schemaVersion());
        isAccountDatabase = true;
    }

    public static String accountDatabaseName() {
        return "MuchDungeon_Account";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (isAccountDatabase) {

            // Account database only holds the keyed tables
            Log2.info("Building account database");
            for (final GameTable table : GameTable.getKeyedTables()) {
                db.execSQL(SchemaSql.createTableSql(table));

                // The second argument tells SchemaSql whether the table is world scoped, which it
                // uses to build the coordinate index.
                if (table.isSpatial()) {

                    // Create an index on the coordinate columns for tables that
                    // contain these columns
                    db.execSQL(SchemaSql.createCoordinateIndexSql(
                            table,
                            table.isWorldScoped()
                    ));
                }

                // Each table's own column indexes are created after the table itself, since an
                // index needs its table to exist.
                for (final ColumnIndex index : table.getIndexes())
                    db.execSQL(SchemaSql.createIndexSql(table, index));
            }
        } else {
            Log2.info("Building world database");
            // A world database gets every table, keyed ones included, so it is a superset of the
            // account schema.
            for (final GameTable table : GameTable.values()) {
                db.execSQL(SchemaSql.createTableSql(table));

                if (table.isSpatial()) {

                    // Create an index on the coordinate columns for tables that
                    // contain these columns
                    db.execSQL(SchemaSql.createCoordinateIndexSql(
                            table,
                            table.isWorldScoped()
                    ));
                }

                for (final ColumnIndex index : table.getIndexes())
                    db.execSQL(SchemaSql.createIndexSql(table, index));
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (isAccountDatabase) {

            // Rebuild the schema.
            Log2.info("Upgrading account database");
            // Re-issues the full create sequence on an existing database. Whether that is harmless
            // for tables that already exist depends on the SQL that SchemaSql produces.
            for (final GameTable table : GameTable.getKeyedTables()) {
                db.execSQL(SchemaSql.createTableSql(table));

                if (table.isSpatial()) {

                    // Create an index on the coordinate columns for tables that
                    // contain these columns
                    db.execSQL(SchemaSql.createCoordinateIndexSql(
                            table,
                            table.isWorldScoped()
                    ));
                }

                for (final ColumnIndex index : table.getIndexes())
                    db.execSQL(SchemaSql.createIndexSql(table, index));
            }
        } else {
            Log2.info("Upgrading world database");
            for (final GameTable table : GameTable.values()) {
                db.execSQL(SchemaSql.createTableSql(table));

                if (table.isSpatial()) {

                    // Create an index on the coordinate columns for tables that
                    // contain these columns
                    db.execSQL(SchemaSql.createCoordinateIndexSql(
                            table,
                            table.isWorldScoped()
                    ));
                }

                for (final ColumnIndex index : table.getIndexes())
                    db.execSQL(SchemaSql.createIndexSql(table, index));
            }
        }

        // Apply the upgrade statements for the old version
        final List<String> upgradeList = SchemaSql.upgradeStatements(
                oldVersion,
                isAccountDatabase
        );

        // Upgrade statements run strictly in list order, after the schema pass above, so later
        // statements can rely on earlier ones.
        final int count = upgradeList.size();
        for (int i=0; i < count; i++) {
            db.execSQL(upgradeList.get(i));
        }
    }

}
